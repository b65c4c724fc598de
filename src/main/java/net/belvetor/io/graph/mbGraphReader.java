package net.belvetor.io.graph;

import java.util.Collection;

import net.belvetor.mbat.core.datatypes.mbGraphNode;

/**
 * A reader of a hierarchy or ontology file into graph nodes.
 */
public interface mbGraphReader
{
    /**
     * Both readers return their own node collection, not a copy.
     */
    public Collection<mbGraphNode> getGraphNodes();
}

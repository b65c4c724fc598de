package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.ShapeComponent;

/**
 * Base class of the edge sets derived from other structures, whose edges cannot be added.
 */
public abstract class ImmutableEdgeSet extends ShapeComponent implements IEdgeSet
    {
    /**
     * @return the indices of the edges at the point.
     */
    public abstract int[] getEdges(int pointIndex);

    /**
     * These edges come from another structure, so every call fails, even for valid indices.
     */
    public void connect(int index1, int index2)
        {
        throw new UnsupportedOperationException("The edges of this set cannot be changed.");
        }
    }

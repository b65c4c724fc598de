package net.belvetor.hierarchyEditor.ontology;

import java.awt.Event;
import java.util.EventListener;

/**
 * Interface for listeners for OBOModelEvents.
 */
public interface OBOModelListener extends EventListener {
    /**
     * Called after any change to files, terms or the search index.
     */
    public void OBODataChanged(Event event);
}

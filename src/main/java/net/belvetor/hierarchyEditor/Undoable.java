package net.belvetor.hierarchyEditor;

import java.util.EventObject;

/**
 * Interface implemented by EventObject that may be undone.
 */
public interface Undoable {
	/**
	 * Undo the effects of an event. 
	 * @return reverse event for the change made
	 */
	public EventObject undo ();
}

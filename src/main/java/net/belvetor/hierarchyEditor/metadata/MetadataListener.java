/*
 * Receives each MetadataEvent that MetadataModel fires, including ones passed through
 * fireUndoEvent.
 */
package net.belvetor.hierarchyEditor.metadata;

public interface MetadataListener {
	public void metadataChanged(MetadataEvent event);
}

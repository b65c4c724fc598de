/*
 * A single callback that receives a NodeEditEvent for each node edit.
 */
package net.belvetor.hierarchyEditor;

public interface NodeEditObserver {
   public void nodeEdited(NodeEditEvent event);
}

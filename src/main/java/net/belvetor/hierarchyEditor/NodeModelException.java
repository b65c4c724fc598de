/*
 * Checked exception carrying only a message, which NodeModel throws when a node list or edit is
 * invalid.
 */
package net.belvetor.hierarchyEditor;

public class NodeModelException extends Exception {

	public NodeModelException(String msg) {
		super(msg);
	}
}

/*
 * Immutable value holder for one node ID, the code of the field copied, and the new and old values
 * of that field.
 */
package net.belvetor.hierarchyEditor.util;

public class FieldCopyInfo {

	private int nodeID;
	private int copyField;
	private Object newValue;
	private Object oldValue;
	
	public FieldCopyInfo(int nodeID, int copyField, Object newValue, Object oldValue) {
		this.nodeID = nodeID;
		this.copyField = copyField;
		this.newValue = newValue;
		this.oldValue = oldValue;
	}
	
	public int getNodeID() { return nodeID;	}
	public int getCopyField() { return copyField; }	
	public Object getNewValue() { return newValue; }
	public Object getOldValue() { return oldValue; }
}

package net.belvetor.hierarchyEditor;

import java.util.Collection;
import java.util.EventObject;
import java.util.Vector;

import net.belvetor.hierarchyEditor.util.FieldCopyInfo;

/**
 * Models the action of copying a specific field to one or more selected nodes.
 * @see FieldCopyInfo
 */
public class FieldCopyEvent extends EventObject implements Undoable {
	
	/** Field to be copied. */
	private int field;
	
	/** List of copying info objects. */
	private Collection<FieldCopyInfo> copyNodeList;
	
	/**
	 * The collection is kept as given, not copied, so later changes by the caller show through
	 * this event.
	 */
	public FieldCopyEvent(Object source, int field,
						  Collection<FieldCopyInfo> copyNodeList) {
		super(source);
		this.field = field;
		this.copyNodeList = copyNodeList;
	}
	
	public int getField() {
		return field;
	}

	/**
	 * Returns list of copying info objects that models a one-to-one mapping
	 * between original (old) values for each node and their new copied values.
	 * @return List of copying info objects.  Element order is implementation dependent.
	 */
	public Collection<FieldCopyInfo> getCopyNodeList() {
		return copyNodeList;
	}

	/**
	 * Creates an undo event from this one by making a list of new FieldCopyInfo
	 * objects from the to-be-undone event's copy info.
	 */
	public FieldCopyEvent undo() {
		// Builds a fresh list so the undo event does not share the collection of the event being
		// undone.
		Vector<FieldCopyInfo> newCopyInfoList = new Vector<FieldCopyInfo>();
		for (FieldCopyInfo oldInfo : copyNodeList) {
			// The old and new values are passed in swapped positions, so applying the result
			// writes the old values back.
			FieldCopyInfo newInfo = new FieldCopyInfo(oldInfo.getNodeID(),
					oldInfo.getCopyField(), oldInfo.getOldValue(),
					oldInfo.getNewValue());
			newCopyInfoList.add(newInfo);
		}
		// The undo event keeps the original source and field.
		return new FieldCopyEvent(getSource(), field, newCopyInfoList);
	}
}

package net.belvetor.hierarchyEditor;

import java.util.EventObject;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.belvetor.hierarchyEditor.metadata.MetadataEvent;
import net.belvetor.hierarchyEditor.metadata.MetadataModel;
import net.belvetor.hierarchyEditor.metadata.MetadataModelException;
import net.belvetor.hierarchyEditor.util.EventStack;
import net.belvetor.hierarchyEditor.util.Settings;

/**
 * Stores EventObjects pushed on the event stack and handles undo of 
 * the events.
 */
public class UndoHandler {
	private EventStack undoStack;
	private NodeModel nodeModel = null;
	private MetadataModel metadataModel = null;

	private static final String ERROR_TITLE = "Undo Error";
	
	/**
	 * Constructor.
	 */
	public UndoHandler () {
		// The stack is sized from Settings once, at construction; setMaxSize can change the limit
		// later.
		undoStack = new EventStack (Settings.getUndoStackSize());
	}
	
	/**
	 * Set the NodeModel to perform undo operations on. May be
	 * called multiple times but only one NodeModel will be active
	 * at a time.
	 * @param nodeModel
	 */
	public void setNodeModel (NodeModel nodeModel) {
		this.nodeModel = nodeModel;
	}
	
	/**
	 * Set the MetadataModel to perform undo operations on. May be
	 * called multiple times but only one MetadataModel will be active
	 * at a time.
	 * @param metadataModel
	 */
	public void setMetadataModel (MetadataModel metadataModel) {
		this.metadataModel = metadataModel;
	}

	/**
	 * Perform an "undo" of the last change made to the hierarchy.
	 */
	public void undo () {
		// Callers should check canUndo first, since the result of popping an empty EventStack is
		// not handled here.
		Object event = undoStack.pop ();
		if (event instanceof NodeEditEvent) {
			// undo() returns the reverse event, so its node ID, field and object describe the
			// state to restore, not the change that was made.
			NodeEditEvent editEvent = ((NodeEditEvent)event).undo();
			int eventType = editEvent.getEditType();
			// only field edits are expected on the undo stack
			if (eventType != NodeEditEvent.EDIT_FIELD) {
				System.err.println ("Ignoring unexpected NodeEditEvent " +
						" type (" +eventType + ") on undo stack.");
			} else {
				try {
					// The original event, not the reverse one, is passed as the source of the
					// edit.
					nodeModel.editNode (event,editEvent.getNodeID(), 
										editEvent.getField(),
										editEvent.getObject());
				} catch (NodeModelException ex) {
					String msg = "Error undoing field edit of node " +
						editEvent.getNodeID() + ": " + ex.getMessage();
					JOptionPane.showMessageDialog (Main.getMainFrame(),
							msg, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
					// On failure the event has already been popped, so it cannot be retried and no
					// undo event is fired.
					return;
				}
				nodeModel.fireUndoEvent (editEvent);
			}
		} else if (event instanceof MetadataEvent) {
			// The reverse event's type decides the action: type 2 is handled by removing the
			// metadata, and type 1 by adding it back with getNewStr as the value.
			MetadataEvent metaEvent = ((MetadataEvent)event).undo();
			int eventType = metaEvent.getEventType();
			switch (eventType) {
			case MetadataEvent.EVENT_TYPE_REMOVE:
				try {
					metadataModel.removeMetadata (metaEvent, 
												  metaEvent.getName());
				} catch (MetadataModelException ex) {
					String msg = "Error undoing add metadata for term " +
						metaEvent.getName() + ": " + ex.getMessage();
					JOptionPane.showMessageDialog (Main.getMainFrame(),
							msg, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
					return;
				}
				break;
				
			case MetadataEvent.EVENT_TYPE_ADD:
				try {
					metadataModel.addMetadata (metaEvent, metaEvent.getName(),
											   metaEvent.getNewStr());
				} catch (MetadataModelException ex) {
					String msg = "Error undoing remove metadata for term " +
						metaEvent.getName() + ": " + ex.getMessage();
					JOptionPane.showMessageDialog (Main.getMainFrame(),
							msg, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
					return;	
				}
				break;
				
			case MetadataEvent.EVENT_TYPE_REPLACE_VALUE:
				try {
					metadataModel.replaceMetadataValue (
							metaEvent, metaEvent.getName(),
							metaEvent.getNewStr());
				} catch (MetadataModelException ex) {
					String msg = "Error undoing metadata value change for " +
						metaEvent.getName() + ": " + ex.getMessage();
					JOptionPane.showMessageDialog (Main.getMainFrame(),
							msg, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
					return;
				}
				break;
				
			case MetadataEvent.EVENT_TYPE_REPLACE_NAME:
				try {
					metadataModel.replaceMetadataName (metaEvent,
							metaEvent.getName(),
							metaEvent.getNewStr());
				} catch (MetadataModelException ex) {
					String msg = "Error undoing metadata name change for " +
						metaEvent.getName() + ": " + ex.getMessage();
					JOptionPane.showMessageDialog (Main.getMainFrame(),
							msg, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
					return;
				}
				break;
							
			case MetadataEvent.EVENT_TYPE_SELECT:
			case MetadataEvent.EVENT_TYPE_LOAD:
				// These events are merely "markers"; there is nothing
				// to undo for them
				return;
				
			default:
				String msg = "Undo unrecognized metadata event type: " +
				eventType;
				System.err.println (msg);
				return;
			}
			
			// Notify any metadata listeners of the undo event
			metadataModel.fireUndoEvent (metaEvent);
		} else if (event instanceof HierarchyChangeEvent) {
			HierarchyChangeEvent undoEvent =
				((HierarchyChangeEvent)event).undo ();
			switch (undoEvent.getType()) {	
			case HierarchyChangeEvent.REMOVE_NODES:
				// removal of one of more added nodes
				try {
					nodeModel.removeNodes (undoEvent, undoEvent.getNodeIDs());
				} catch (NodeModelException ex) {
					String msg =
						"Error removing previously added node  on undo: " +
						ex.getMessage();
					JOptionPane.showMessageDialog (Main.getMainFrame(), msg,
								ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
					return;	
				}
				break;
				
			case HierarchyChangeEvent.MOVE_SUBTREES:
				// Each node is moved back on its own, under the parent ID stored in its InfoNode,
				// so one failure stops the loop and leaves the earlier moves in place.
				for (InfoNode infoNode : undoEvent.getInfoNodes()) {
					Vector<Integer> tmpVec = new Vector<Integer> ();
					tmpVec.add (infoNode.getID());
					try {
						nodeModel.moveSubtrees (undoEvent, tmpVec,
								                infoNode.getParentID());
					} catch (NodeModelException ex) {
						String msg =
							"Error restoring previously moved node " +
							infoNode.getID() + " on undo: " + ex.getMessage();
						JOptionPane.showMessageDialog(Main.getMainFrame(),
								              msg, ERROR_TITLE,
								              JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				break;
				
			case HierarchyChangeEvent.ADD_NODES:
				// Nodes are restored in list order, so a parent must come before any node that
				// names it as parent. A failure partway through leaves the earlier nodes added.
				Vector<InfoNode> infoNodes = undoEvent.getInfoNodes();
				for (InfoNode infoNode : infoNodes) {
					try {
						// A node with a child list is rebuilt with its whole removed subtree. A
						// node with only child IDs is re-added alone, and its surviving children
						// are then moved back under it.
						if (infoNode.getChildList().size() > 0) { // add subtree
							addSubtree (undoEvent, infoNode);
						} else {
							// add single node
							nodeModel.addNode (undoEvent, infoNode.getParentID(),
								   infoNode.getID(),
								   infoNode.getName(),
								   infoNode.getAbbreviation(),
								   infoNode.getDescription(),
								   infoNode.getColor(),
								   infoNode.getOBOID());
							Vector<Integer> childIDs =
								infoNode.getChildIDList();
							if (childIDs.size() > 0) {
								// restore child parent relationships
								nodeModel.moveSubtrees (undoEvent, childIDs,
										            infoNode.getID());
							}
						}
					} catch (NodeModelException ex) {
						String msg =
							"Error adding previously removed node " +
							infoNode.getID() + " on undo: " + ex.getMessage();
						JOptionPane.showMessageDialog (Main.getMainFrame(),
								msg, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
						return;
					}
				}
				break;
				
			case HierarchyChangeEvent.NODE_ID_CHANGE:
				// Only the first node ID is used. The ID change is reversed by editing field 1 of
				// the current node back to the value from getNewNodeID.
				Integer currentID =
					(Integer)undoEvent.getNodeIDs().elementAt(0);
				try {
					// field 1 is the node ID
					nodeModel.editNode (undoEvent, currentID,
										1,
										undoEvent.getNewNodeID());
				} catch (NodeModelException ex) {
					String msg = "Error undoing ID change of node " + currentID
					    + ": " + ex.getMessage() + ".\nUnable to restore old ID.";
					JOptionPane.showMessageDialog (Main.getMainFrame(),
							                       msg, ERROR_TITLE,
							                       JOptionPane.ERROR_MESSAGE);
					return;
				}
				break;
				
			case HierarchyChangeEvent.NODE_DISPLAY_CHANGE:
				// Undo of display changes ignored
				System.err.println ("Ignoring unexpected " +
						            "display change event");
				return;
				
			default:
				String msg = "Undo unrecognized hiearchy change event type: " +
					undoEvent.getType();
				System.err.println (msg);
				return;
			}
			
			// Notify listeners of the undo event
			nodeModel.fireUndoEvent (undoEvent);
		} else if (event instanceof FieldCopyEvent) {
			FieldCopyEvent undoEvent = ((FieldCopyEvent)event).undo();
			try {
				nodeModel.copyNodeFields (undoEvent, undoEvent.getField(),
										  undoEvent.getCopyNodeList());
			} catch (NodeModelException ex) {
				// Unlike the other branches, this one does not return after the error dialog, so
				// the undo event is still fired after a failed copy.
				String msg = "Error undoing node field copy:" + ex.getMessage();
				JOptionPane.showMessageDialog (Main.getMainFrame(),
						                       msg, ERROR_TITLE, 
											   JOptionPane.ERROR_MESSAGE);
			}
			nodeModel.fireUndoEvent (undoEvent);
		}
	}
	
	/**
	 * Add a previously removed node or all previously removed child nodes
	 * of a node. This method recursively adds all previously removed 
	 * children in the case of a subtree removal.
	 * @param event - The HierarchyChangeEvent that triggered the undo
	 * @param infoNode - The InfoNode to add
	 */
	private void addSubtree (EventObject event, InfoNode infoNode) 
			throws NodeModelException {
		nodeModel.addNode (event, infoNode.getParentID(), infoNode.getID(),
				infoNode.getName(), infoNode.getAbbreviation(),
				infoNode.getDescription(), infoNode.getColor(),
				infoNode.getOBOID());
		for (InfoNode childNode : infoNode.getChildList()) {
			addSubtree (event, childNode);
		}
	}
	
	/**
	 * Add an event to the undo stack.
	 * @param event - the EventObject to add
	 */
	public void push (EventObject event) {
		undoStack.push (event);
	}
	
	/**
	 * Determine if the undo stack contains events that can be undone.
	 * @return true if there are events on the stack or false otherwise 
	 */
	public boolean canUndo () {
		if (undoStack.size() > 0) {
			return true;
		} else {
			return false;
		}	
	}
	
	/**
	 * Set the maximum size of the undo stack.
	 * @param size - new size for the stack
	 */
	public void setMaxSize (int size) {
		undoStack.setMaxSize(size);
	}
	
	/**
	 * Clear all events from the event stack.
	 */
	public void clearEventStack () {
		undoStack.clear();
	}
}

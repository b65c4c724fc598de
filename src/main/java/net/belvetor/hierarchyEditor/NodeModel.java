package net.belvetor.hierarchyEditor;

import java.awt.Color;
import java.util.Collection;
import java.util.EventObject;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.util.FieldCopyInfo;

/**
 * Owns the map of all nodes keyed by ID. Every child ID listed by a node and every non-null parent
 * ID is expected to be a key in this map, and exactly one node has a null parent: the root.
 */
public class NodeModel {
	private TreeMap<Integer,GraphNode> nodeMap;				// Map containing all graph nodes
	private GraphNode rootNode;								// Root node
	private Vector<HierarchyObserver> hierarchyObservers;		// Observers of hierarchy changes
	private Vector<NodeEditObserver> nodeEditObservers;		// Observers of a single node
	private Integer currentSelectedNodeID;					// Currently selected node ID
	public boolean isModified;								// Model modified (unsaved) flag
	private UndoHandler undoHandler;

	/************************************************************************
		Create a node model containing a single root node.
	************************************************************************/
	public NodeModel(UndoHandler undoHandler) {
		this.undoHandler = undoHandler;
		// The undo handler is given this model before any state exists, so it must not query the
		// model while setNodeModel runs.
		undoHandler.setNodeModel(this);
		
		nodeMap = new TreeMap<Integer,GraphNode>();

		hierarchyObservers = new Vector<HierarchyObserver>();
		nodeEditObservers = new Vector<NodeEditObserver>();
		
		// setNewModel fires events, but no observers are registered yet, so this first call
		// notifies nobody.
		setNewModel();	// Create a new model with one (root) node
		
		currentSelectedNodeID = null;
		
		isModified = false;
	}

	/************************************************************************
		Add a hierarchy observer
	************************************************************************/
	public void addHierarchyListener(HierarchyObserver observer) {
		hierarchyObservers.add(observer);
	}

	/************************************************************************
		Add a node edit observer
	************************************************************************/
	public void addNodeEditObserver(NodeEditObserver observer) {
		nodeEditObservers.add(observer);
	}

	/************************************************************************
		Create a new model
	************************************************************************/
	public void setNewModel() {
		// The root always gets ID 0, so getLowestUnusedID starts returning 1 after a reset.
		rootNode = new GraphNode(null, 
								 Integer.valueOf(0), 
								 "Root", 
								 new Color(Constants.DEFAULT_NODE_COLOR));
		
		currentSelectedNodeID = rootNode.getID();
		// Clearing the map discards all prior nodes. The selection is moved to the new root first,
		// so it never points at a removed ID.
		nodeMap.clear();
		nodeMap.put(rootNode.getID(), rootNode);
		fireEvent(new HierarchyChangeEvent(this, HierarchyChangeEvent.NEW_MODEL));
		fireEvent(new NodeEditEvent(this, rootNode.getID()));
		
		isModified = false;
	}

	/************************************************************************
		Create a new model using an input list of nodes.  An exception is
		thrown if the node list is invalid
	************************************************************************/
	public void setNewModel(Collection<GraphNode> nodeList) throws NodeModelException {
		
		// Duplicate IDs in the list are not rejected. A later node with the same ID silently
		// replaces the earlier one in the map.
		rootNode = null;	// Set the root node member
		nodeMap.clear();
		for (GraphNode node : nodeList) {
			if (node.getParentID() == null) {
				if (rootNode != null) {
					throw new NodeModelException("Node list contains more than one root node");
				}
				else {
					rootNode = node;
				}
			}
			nodeMap.put(node.getID(), node);
		}
		if (rootNode == null) {
			// The model is reset to a single root before throwing, so observers and callers never
			// see a model without a root. The multiple-root error and the checkModel error instead
			// leave the map partly loaded.
			setNewModel();
			throw new NodeModelException("Node list contains no root node");
		}
		// This throws on any dangling parent or child link. In that case the selection and
		// observers are not updated, but the map already holds the new nodes.
		checkModel();

		currentSelectedNodeID = rootNode.getID();
		fireEvent(new HierarchyChangeEvent(this, HierarchyChangeEvent.NEW_MODEL));
		fireEvent(new NodeEditEvent(this, rootNode.getID()));
		
		isModified = false;
	}

	/************************************************************************
		Set the field of the node label
	************************************************************************/
	public void setNodeLabelField(Object source, int nodeLabelField) {
		// The label field and length are static on GraphNode, so changing them affects every model
		// in the process.
		GraphNode.setNodeLabelField(nodeLabelField);
		HierarchyChangeEvent event = new HierarchyChangeEvent(source,
															  nodeLabelField,
															  GraphNode.getMaxNodeLabelLength());
		fireEvent(event);
	}

	public void setMaxNodeLabelLength(Object source, int length) {
		GraphNode.setMaxNodeLabelLength(length);
		HierarchyChangeEvent event = new HierarchyChangeEvent(source,
															  GraphNode.getNodeLabelField(),
															  length);
		fireEvent(event);
	}
	
	/************************************************************************
		Return isModified flag
	************************************************************************/
	public boolean isModified() {
		return isModified;
	}

	/************************************************************************
		Set isModified flag
	************************************************************************/
	public void setModified(boolean modified) {
		this.isModified = modified;
	}

	/************************************************************************
		Return the root node of the hierarchy
	************************************************************************/
	public GraphNode getRootNode() {
		return rootNode;
	}

	/************************************************************************
		Return a reference to the currently selected node ID
	************************************************************************/
	public Integer getCurrentSelectedNodeID() {
		return currentSelectedNodeID;
	}

	/************************************************************************
		Return a reference to the node specified by node id
	************************************************************************/
	public GraphNode getNode(Integer nodeID) {
		return nodeMap.get(nodeID);
	}

	/************************************************************************
		Return an array of nodes along the path between the root node and a
		specified node
	************************************************************************/
	public GraphNode[] getNodePath(Integer nodeID) {
		// Nodes are prepended while walking up, so the result runs from the root at index 0 to the
		// requested node last. An unknown nodeID gives a null node and a NullPointerException on
		// the next line.
		Vector<GraphNode> path = new Vector<GraphNode>();
		
		GraphNode node = nodeMap.get(nodeID);
		path.add(node);
		while (node.getParentID() != null) {
			node = nodeMap.get(node.getParentID());
			path.insertElementAt(node, 0);
		}
		
		return path.toArray(new GraphNode[path.size()]);
	}

	/************************************************************************
		Add a node to the model.
	************************************************************************/
	public GraphNode addNode(Object source, 
							 Integer parentID, 
							 Integer nodeID, 
							 String name, 
							 String abbrev, 
							 String desc,
							 Color color,
							 OBOID oboid) throws NodeModelException {
		if (nodeMap.containsKey(nodeID)) {
			throw new NodeModelException("Add node error:  node (" + nodeID
										 + ") already exists");
		}

		if (!nodeMap.containsKey(parentID)) {
			throw new NodeModelException("Add node error:  parent (" + parentID
										   + ") does not exist");
		}
		GraphNode parentNode = nodeMap.get(parentID);
		// The parent gets the child link before the node itself is put in the map.
		parentNode.addChild(nodeID);

		GraphNode node = new GraphNode(parentID, nodeID, name, color);
		node.setAbbreviation(abbrev);
		node.setDescription(desc);
		node.setOBOID(oboid);
		nodeMap.put(nodeID, node);

		HierarchyChangeEvent event;
		// Sources that are Undoable are replaying an undo or redo. Such calls are neither pushed
		// onto the undo stack nor fired to observers, and this applies to every mutator here.
		if (!(source instanceof Undoable)) {
			Vector<Integer> nodeIDs = new Vector<Integer>();
			nodeIDs.add(nodeID);
			event = new HierarchyChangeEvent(source, HierarchyChangeEvent.ADD_NODES, nodeIDs);
			undoHandler.push(event);
			fireEvent(event);
		}
		isModified = true;

		return node;
	}

	/************************************************************************
		Add a node to the model with blank abbreviation, description, and
		OBOID.
	************************************************************************/
	public GraphNode addNode(Object source, 
							 Integer parentID, 
							 Integer nodeID, 
							 String name, 
							 Color color) throws NodeModelException {
		return addNode(source, parentID, nodeID, name, null, null, color, null);
	}
	
	/************************************************************************
		Add a node to the model using the lowest unused node ID.
	************************************************************************/
	public GraphNode addNode(Object source, 
							 Integer parentID, 
							 String name, 
							 Color color) throws NodeModelException {
		// The ID is computed before validation, so it is only reserved once the node is actually
		// added.
		return addNode(source, parentID, getLowestUnusedID(), name, color);
	}
	
	/************************************************************************
		Remove multiple nodes from the model.
	************************************************************************/
	public void removeNodes(Object source, Vector<Integer> nodeIDs) throws NodeModelException {
		removeNodes(source, nodeIDs, false);
	}
	
	/************************************************************************
		Remove a node from the model.  If the node has children, move them
		up to the parent of the deleted node.
	************************************************************************/
	public void removeNode(Object source, Integer nodeID) throws NodeModelException {
		Vector<Integer> tempVector = new Vector<Integer>();
		tempVector.add(nodeID);
		removeNodes(source, tempVector, false);
	}

	/************************************************************************
		Remove a subtree from the model starting at the node specified by
		nodeID.
	************************************************************************/
	public void removeSubtree(Object source, Integer nodeID) throws NodeModelException {
		Vector<Integer> tempVector = new Vector<Integer>();
		tempVector.add(nodeID);
		removeNodes(source, tempVector, true);
	}

	/************************************************************************
		Remove multiple nodes from the model and delete these subtrees if
		removeSubtrees is true.
	************************************************************************/
	private void removeNodes(Object source, 
							 Vector<Integer> nodeIDs, 
							 boolean removeSubtrees) throws NodeModelException {	
		HierarchyChangeEvent event = null;
		// The event is built before anything is removed, because the InfoNode snapshots must
		// capture each node and, for subtrees, its descendants while they are still in the map.
		if (!(source instanceof Undoable)) {
			event = new HierarchyChangeEvent(source, HierarchyChangeEvent.REMOVE_NODES, nodeIDs);
		}
			
		for (Integer nodeID : nodeIDs) {
			GraphNode node = nodeMap.get(nodeID);
			if (node == null) {
				throw new NodeModelException("Delete node error:  node (" 
											 + nodeID	 
								 			 + ") does not exist");
			}
			Integer parentID = node.getParentID();
			// The root can never be removed. Nodes earlier in the list have already been deleted
			// when this throws, and no undo event is pushed for them.
			if (parentID == null) {
				throw new NodeModelException("Can't delete root node");
			}
			if (event != null) {
				if (removeSubtrees) {
					event.addInfoNode(new InfoNode(node, this, true));
				}
				else {
					event.addInfoNode(new InfoNode(node));
				}
			}
			
			if (!removeSubtrees) {
				// Move children of the node to be deleted up to the parent of the node
				Vector childIDs = (Vector)node.getChildIDList().clone();
				for (Object childID : childIDs) {
					moveSubtree((Integer)childID, node.getParentID());
				}
				// Delete the node to be deleted
				nodeMap.remove(nodeID);
			}
			else {
				deleteSubtree(nodeID);
			}
			// Remove link between parent and child
			GraphNode parentNode = nodeMap.get(parentID);
			parentNode.removeChild(nodeID);
		}
		// Notify observers of change in hierarchy
		if (!(source instanceof Undoable)) {
			undoHandler.push(event);
			fireEvent(event);
		}
		isModified = true;
	}

	/************************************************************************
		Delete the subtree starting at node specified by subtreeRootID.
		This method is called recursively by removeNodes.
	************************************************************************/
	private void deleteSubtree(Integer subtreeRootID) {
		// Recursively delete the children of the root of the subTree
		GraphNode subtreeRoot = nodeMap.get(subtreeRootID);
		// This iterates the child list without modifying it, since only map entries are removed.
		// Recursion depth equals the subtree depth.
		Vector<Integer> childIDList = subtreeRoot.getChildIDList();
		for (Integer childID : childIDList) {
			deleteSubtree(childID);
		}
		// Now delete the root of the subtree
		nodeMap.remove(subtreeRootID);
	}

	/************************************************************************
		Move a subtree to another location in the model.
		Two types of exception can be thrown:
			1.  A node can't be moved to one of its descendents
			2.  A node can't be moved to a collection of subtrees that includes
				the new parent node as a decendent
	************************************************************************/
	public void moveSubtrees(Object source, 
							 Vector<Integer> subtreeRootIDs, 
							 Integer newParentID) throws NodeModelException {
		// Check for legal subtree relocation - first no subtrees can be 
		// moved to one of their own descendants
		for (Integer subRootID : subtreeRootIDs) {
			// A node cannot be moved under itself or any descendant. Moving it there would detach
			// a cycle from the root.
			if (containsDescendant(subRootID, newParentID)) {
				throw new NodeModelException("Move subtree error: new parent node ("
										     + newParentID
											 + ") cannot be a descendant of the subtree root ("
										 	 + subRootID
											 + ")");
				
			}
		}
		
		HierarchyChangeEvent event = null;
		if (!(source instanceof Undoable)) {
			event = new HierarchyChangeEvent(source, HierarchyChangeEvent.MOVE_SUBTREES, subtreeRootIDs);
		}
		// Move all the subtrees
		for (Integer subtreeRootID : subtreeRootIDs) {
			GraphNode subRootNode = nodeMap.get(subtreeRootID);
			if (event != null) {
				// The snapshot is taken before moving, so it records the old parent for undo.
				event.addInfoNode(new InfoNode(subRootNode));
			}
			moveSubtree(subtreeRootID, newParentID);
		}
		if (!(source instanceof Undoable)) {
			undoHandler.push(event);
			fireEvent(event);
		}
		isModified = true;
	}

	/************************************************************************
		Move one subtree to the child list of its new parent.
	************************************************************************/
	private void moveSubtree(Integer subtreeRootID, Integer newParentID) {
		// This must not be called on the root: its null parent ID would look up a null old parent.
		GraphNode subtreeNode = nodeMap.get(subtreeRootID);

		// Remove the subtree from the child list of its current parent
		GraphNode oldParentNode = nodeMap.get(subtreeNode.getParentID());
		oldParentNode.removeChild(subtreeRootID);

		// Add the subtree to the child list of its new parent
		GraphNode newParentNode = nodeMap.get(newParentID);
		newParentNode.addChild(subtreeRootID);

		// Change the parent ID of the subtree
		subtreeNode.setParentID(newParentID);
	}

	/************************************************************************
		Edit the node specified by nodeID.  Only one field of the node is
		edited per call.
	************************************************************************/
	public void editNode(Object sourceEditor, 
						 Integer nodeID, 
						 int field,
						 Object object) throws NodeModelException {
		GraphNode node = nodeMap.get(nodeID);
		
		if (node == null) {
			throw new NodeModelException("Edit node ID ("
										 + nodeID
										 + ") does not exist");
		}

		Object oldObject;
		
		try {
			switch(field) {
				case GraphNode.FIELD_ID:		// ID
					// IDs are changed by replacing the node with a clone under the new key.
					// Children, the parent's child list and the root reference are then all
					// re-pointed to the new ID.
					Integer newNodeID = (Integer)object;
					if (nodeMap.containsKey(newNodeID)) {
						throw new NodeModelException("Node ID \"" 
													 + newNodeID
													 + "\" ("
													 + nodeMap.get(newNodeID).getName()
													 + ") already exists");
					}
					HierarchyChangeEvent event = null;
					if (!(sourceEditor instanceof Undoable)) {
						Vector<Integer> idVector = new Vector<Integer>();
						idVector.add(nodeID);
						// The source is this model, not sourceEditor. Only the Undoable check uses
						// the caller's object.
						event = new HierarchyChangeEvent(this, HierarchyChangeEvent.NODE_ID_CHANGE, idVector);
						event.setNewNodeID(newNodeID);
					}
					// Create a new node
					GraphNode newNode = node.clone(newNodeID);
					// Point all the children to the new node
					for (Integer childID : node.getChildIDList()) {
						GraphNode childNode = nodeMap.get(childID);
						childNode.setParentID(newNodeID);
					}
					// Remove the old one
					nodeMap.remove(node.getID());
					nodeMap.put(newNodeID, newNode);
					if (node.getID().equals(rootNode.getID())) {
						rootNode = newNode;
					}
					if (node.getID().equals(currentSelectedNodeID)) {
						currentSelectedNodeID = newNodeID;
					}
					// Point the parent to the new node
					if (newNode.getParentID() != null) {
						// changeChild receives the new ID first and the old ID second.
						nodeMap.get(newNode.getParentID()).changeChild(newNodeID, node.getID());
					}
					if (!(sourceEditor instanceof Undoable)) {
						undoHandler.push(event);
						fireEvent(event);
					}
					isModified = true;
					// This returns early so the ID change is not also reported as a NodeEditEvent
					// below.
					return;
				case GraphNode.FIELD_NAME:		// name
					oldObject = node.getName();
					node.setName((String)object);
					break;
				case GraphNode.FIELD_COLOR:	// color
					oldObject = node.getColor();
					node.setColor((Color)object);
					break;
				case GraphNode.FIELD_ABBREV:		// abbreviation
					oldObject = node.getAbbreviation();
					node.setAbbreviation((String)object);
					break;
				case GraphNode.FIELD_DESC:	// description
					oldObject = node.getDescription();
					node.setDescription((String)object);
					break;
				case GraphNode.FIELD_OBOID:		// OBO ID
					oldObject = node.getOBOID();
					node.setOBOID((OBOID)object);
					break;
				default:
					throw new NodeModelException("Unrecognized edit field: " + field);
			}
		}
		catch (ClassCastException ex) {
			String msg = "Class of edit object does not correspond to field class";
			throw new NodeModelException(msg);
		}
		
		NodeEditEvent event;
		if (!(sourceEditor instanceof Undoable)) {
			event = new NodeEditEvent(sourceEditor, node.getID(), Integer.valueOf(field), object, oldObject, NodeEditEvent.EDIT_FIELD);
			undoHandler.push(event);
			fireEvent(event);
		}
		isModified = true;
	}

	/************************************************************************
		Copy the value of a field from one node to multiple nodes.
	************************************************************************/
	public void copyNodeFields(Object sourceEditor, 
							   int field,
							   Collection<FieldCopyInfo> copyInfoNodes) throws NodeModelException {
		// Fields other than the ID field can be copied to many nodes
		if ((field & GraphNode.FIELD_ID) == 0) {
			
			// If a node ID is missing or a set fails partway, earlier nodes keep their new values
			// and no undo event is pushed.
			for (FieldCopyInfo copyNode : copyInfoNodes) {
				GraphNode graphNode = nodeMap.get(copyNode.getNodeID());
				if (graphNode == null) {
					throw new NodeModelException("Node ID " 
												 + copyNode.getNodeID()
												 + " does not exist.  Ignoring edit command");
				}
				else {
					try {
						graphNode.setValue(field, copyNode.getNewValue());
					}
					catch (NodeException ex) {
						String msg = "Unable to set graph node value: " + ex.getMessage();
						throw new NodeModelException(msg);
					}
				}
			}
			FieldCopyEvent event;
			if (!(sourceEditor instanceof Undoable)) {
				event = new FieldCopyEvent(sourceEditor, field, copyInfoNodes);
				undoHandler.push(event);
				fireEvent(event);
			}
			isModified = true;
		}
		// Single node edits of the ID field can be passed straight to
		// editNode
		else {
			// An empty collection makes it.next() throw NoSuchElementException rather than a
			// NodeModelException.
			if (copyInfoNodes.size() > 1) {
				throw new NodeModelException("Only one node ID can be edited at a time.");
			}
			else {
				Iterator it = copyInfoNodes.iterator();
				FieldCopyInfo copyNode = (FieldCopyInfo)it.next();
				editNode(sourceEditor,
						 copyNode.getNodeID(),
						 field,
						 copyNode.getNewValue());
			}
			
		}
	}

	/************************************************************************
		Set the current selected node ID
	************************************************************************/
	public void setSelectedNode(Object source, Integer nodeID) throws NodeModelException {
		// Selecting a node marks nothing as modified and is not undoable.
		if (!nodeMap.containsKey(nodeID)) {
			throw new NodeModelException("Node ID (" + nodeID + ") does not exist");
		}
		currentSelectedNodeID = nodeID;
		NodeEditEvent selectEvent = new NodeEditEvent(source, nodeID);
		fireEvent(selectEvent);
	}

	/************************************************************************
		Check whether the node identified by queryNodeID is contained in the
		subtree whose root is subtreeRootID.
	************************************************************************/
	public boolean containsDescendant(Integer subtreeRootID,Integer queryNodeID) {
		// A node counts as its own descendant, so moving a node onto itself is rejected.
		if (subtreeRootID.equals(queryNodeID)) {
			return true;
		}
		GraphNode subtreeRoot = nodeMap.get(subtreeRootID);
		Vector<Integer> childIDList = subtreeRoot.getChildIDList();
		if (childIDList.size() == 0) {
			return false;
		}
		for (Integer childID : childIDList) {
			if (containsDescendant(childID, queryNodeID)) {
				return true;
			}
		}
		return false;
	}

	/************************************************************************
		Get the lowest unused node ID
	************************************************************************/
	public Integer getLowestUnusedID() {
		// This scans upward from 0 and returns the first gap. For example, with IDs {0, 1, 3}
		// present it returns 2, so freed IDs are reused.
		Integer lowestID = 0;
		
		while (nodeMap.containsKey(lowestID)) {
			lowestID++;
		}
		
		return lowestID;
	}

	/************************************************************************
		Return a reference to the collection of nodes in the hierarchy
	************************************************************************/
	public Collection<GraphNode> getNodeList() {
		// This returns null, not an empty collection, when the map is empty. The result is a live
		// view of the map.
		if (nodeMap.size() > 0) {
			return nodeMap.values();
		}
		else {
			return null;
		}
	}

	/************************************************************************
		Return the size of the hierarchy (node count)
	************************************************************************/
	public int size() {
		return nodeMap.size();
	}

	/************************************************************************
		Check for dangling parent or child links in nodes.
	************************************************************************/
	private void checkModel() throws NodeModelException {
		int badParentCount = 0;
		int badChildCount  = 0;
		for (GraphNode node : nodeMap.values()) {
			Integer parentID = node.getParentID();
			if (parentID != null) {
				if (!nodeMap.containsKey(parentID)) {
					System.err.println("Parent ID ( "
									   + node.getParentID()
									   + ") does not exist");
					badParentCount++;
				}
			}
			for (Integer childID : node.getChildIDList()) {
				if (!nodeMap.containsKey(childID)) {
					System.err.println("Child ID ( "
									   + childID
									   + ") does not exist");
					badChildCount++;
					// Count each node only once
					break;
				}
			}
		}
		if ((badParentCount > 0) || (badChildCount > 0)) {
			String msg = "Invalid node model:\n"
						 + "nodes with non-existent parent ID: "
						 + badParentCount
						 + "\n"
						 + "nodes with one or more non-existent child IDs: "
						 + badChildCount;
			throw new NodeModelException(msg);
		}
	}

	/************************************************************************
		Fire a HierarchyChangeEvent
	 ************************************************************************/
	private void fireEvent(HierarchyChangeEvent event) {
		for (HierarchyObserver observer : hierarchyObservers) {
			observer.hierarchyChanged(event);
		}
	}

	/***********************************************************************
		Fire a NodeEditEvent
	 ************************************************************************/
	private void fireEvent(NodeEditEvent event) {
		for (NodeEditObserver observer: nodeEditObservers) {
			observer.nodeEdited(event);
		}
	}

	/***********************************************************************
		Fire a FieldCopyEvent
	 ************************************************************************/
	private void fireEvent(FieldCopyEvent copyEvent) {
		NodeEditEvent editEvent;
		
		// Each copied field is reported to node edit observers as its own NodeEditEvent. Hierarchy
		// observers are not told.
		for (FieldCopyInfo copyNode : copyEvent.getCopyNodeList()) {
			editEvent = new NodeEditEvent(copyEvent.getSource(),
										  Integer.valueOf(copyNode.getNodeID()),
										  Integer.valueOf(copyNode.getCopyField()),
										  copyNode.getNewValue(),
										  copyNode.getOldValue(),
										  1);
			for (NodeEditObserver observer: nodeEditObservers) {
				observer.nodeEdited(editEvent);
			}
		}
	}

	/***********************************************************************
		Fire an undo event.  This method just traps one of three
		event types then calls a specific fireEvent method
	 ************************************************************************/
	public void fireUndoEvent(EventObject event) {
		// Undo replays call hierarchy observers directly, because the private fireEvent overloads
		// would otherwise be chosen for every event type. Unknown event types are ignored.
		if (event instanceof HierarchyChangeEvent) {
			for (HierarchyObserver observer : hierarchyObservers) {
				observer.hierarchyChanged((HierarchyChangeEvent)event);
			}
		}
		else if (event instanceof NodeEditEvent) {
			fireEvent((NodeEditEvent)event);
		}
		else if (event instanceof FieldCopyEvent) {
			fireEvent((FieldCopyEvent)event);
		}
	}

	/***********************************************************************
		Returns true if node model has no node with a parentID != null
		that has one or more children.
	 ***********************************************************************/
	public boolean isFlat() {
		// The root is ignored, so a model where only the root has children is flat.
		for (GraphNode node : nodeMap.values()) {
			if (node.getParentID() != null) {
				if (node.getChildCount() > 0) {
					return false;
				}
			}
		}
		return true;
	}
}

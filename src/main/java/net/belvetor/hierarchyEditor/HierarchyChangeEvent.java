package net.belvetor.hierarchyEditor;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 *  HierarchyChangeEvent is posted when something changes the contents or display
 *  characteristics of a hierarchy.
 */
public class HierarchyChangeEvent extends EventObject implements Undoable {
	/**
	 *  Identifies the event as an add-nodes event.
	 */
	public final static int ADD_NODES = 1;

	/**
	 *  Identifies the event as an remove-nodes event.
	 */
	public final static int REMOVE_NODES = 2;

	/**
	 *  Identifies the event as an move-subtree event.
	 */
	public final static int MOVE_SUBTREES = 3;
	
	/**
	 * The old ID is the single entry in the node ID list and the new ID is set through
	 * setNewNodeID.
	 */
	public final static int NODE_ID_CHANGE = 4;
	
	public final static int NEW_MODEL = 5;
	
	public final static int NODE_DISPLAY_CHANGE = 6;

	/**
	 *  Type of change event (ADD, REMOVE, CHANGE).
	 */
	private int type;

	/**
	 * List of nodes to be added, removed, etc
	 */
	private Vector<Integer> nodeIDs;
	
	/** 
	 * Field used for node ID change event.  This is the new node ID value
	 * of the target node.
	 */
	private Integer newNodeID;

	/**
	 *  For an add-nodes event, contains info about the new nodes.
	 */
	private LinkedHashMap<Integer, InfoNode> infoNodeMap;
	
	/**
	 * For a node display change event, this holds the 
	 * new node label field.
	 */
	private int labelField;
	
	/**
	 * For a node display change event, this holds the 
	 * new node label max length.
	 */
	private int maxLabelLength;

	/**
	 *  Constructor that creates the event without any further refinement on the
	 *  type of event.  This is appropriate for events where there is no further
	 *  additional information relating to the nodes being added or removed.
	 *
	 *@param  source  Object which originated the event.
	 *@param  type    The type of change event (ADD, REMOVE).
	 */
	public HierarchyChangeEvent(Object source, int type) {
		// Node list and info map start as null, so callers must check before use.
		super(source);
		this.type = type;
		nodeIDs = null;
		infoNodeMap = null;
	}


	/**
	 *  Constructor for an event that registers a change to one or more nodes.
	 *@param  source   Object which originated the event.
	 *@param  type     The type of change event (ADD, REMOVE).
	 *@param  nodeIDs  IDs of the nodes affected.
	 */
	public HierarchyChangeEvent(Object source, int type, 
								Vector<Integer> nodeIDs) {
		this(source, type);
		this.nodeIDs = nodeIDs;
	}

	/**
	 *  Constructor for an event that registers a change to just one node.
	 *@param  source   Object which originated the event.
	 *@param  type     The type of change event (ADD, REMOVE).
	 */
	public HierarchyChangeEvent(Object source, int type, Integer nodeID) {
		this(source, type);
		nodeIDs = new Vector<Integer>();
		nodeIDs.add(nodeID);
	}

	/**
	 * Constructor that creates a new node label size/field event.
	 * @param source Object initiating the change.
	 * @param newLabelField New field to use for labeling nodes (name, description, etc).
	 * @param newLabelLength New length of node labels.
	 */
	public HierarchyChangeEvent(Object source, int newLabelField, int newLabelLength) {
		// Here the int arguments are label field and length, not a type and a node ID, so this
		// constructor must not be confused with the one taking an Integer node ID.
		this(source, NODE_DISPLAY_CHANGE);
		labelField = newLabelField;
		maxLabelLength = newLabelLength;
		newNodeID = null;
	}

	/**
	 *  Returns the event's source
	 *
	 *@return    The source object.
	 */
	public Object getSource() {
		return source;
	}


	/**
	 *  Returns the type of event: ADD to indicate new nodes have been added to
	 *  the NodeModel, REMOVE to indicate existing nodes have been removed.
	 *
	 *@return    The event's type (ADD, REMOVE).
	 */
	public int getType() {
		return type;
	}


	/**
	 *  Returns the list of node ID's for this event.
	 * @return Nodes affected by this event. 
	 */
	public Vector<Integer> getNodeIDs() {
		return nodeIDs;
	}
	
	/**
	 * For a NODE_ID_CHANGE event, sets the new ID value.
	 * @param newID new ID value.
	 */
	public void setNewNodeID(Integer newID) {
		this.newNodeID = newID;
	}
	
	/**
	 * For a NODE_ID_CHANGE event, holds the new ID value.
	 * @return new ID value.
	 */
	public Integer getNewNodeID() {
		return newNodeID;
	}
	
	/**
	 * For a NODE_DISPLAY_CHANGE event, holds the node label field
	 * being set.  The field is one of ID_FIELD, NAME_FIELD, etc.
	 * @return Node label field.
	 */
	public int getNodeLabelField() {
		return labelField;
	}
	
	/**
	 * For a NODE_DISPLAY_CHANGE event, holds the max node label
	 * length -- also the new length.  
	 * @return Max node label length.
	 */
	public int getNodeLabelLength() {
		return maxLabelLength;
	}
	
	
	/**
	 * Info nodes are keyed by ID; adding a second node with the same ID replaces the first while
	 * keeping the original insertion position.
	 */
	public void addInfoNode(InfoNode infoNode) {
		if (infoNodeMap == null)
			infoNodeMap = new LinkedHashMap<Integer, InfoNode>();
		infoNodeMap.put(infoNode.getID(), infoNode);
	}


	public Vector<InfoNode> getInfoNodes() {
		// An empty map and an absent map both give null rather than an empty list.
		if (infoNodeMap == null || infoNodeMap.size() <= 0)
			return null;
		Vector<InfoNode> infoNodeList = new Vector<InfoNode>();
		for (InfoNode infoNode : infoNodeMap.values())
			infoNodeList.add(infoNode);
		return infoNodeList;
	}
	
	
	/**
	 * The undo event takes this event as its source. Types that have no case here, such as
	 * NEW_MODEL and NODE_DISPLAY_CHANGE, give null.
	 */
	public HierarchyChangeEvent undo() {
		HierarchyChangeEvent undoEvent = null;
		switch (type) {
			case ADD_NODES :
				undoEvent = new HierarchyChangeEvent(this, REMOVE_NODES, nodeIDs);
				break;
			case REMOVE_NODES :
				undoEvent = new HierarchyChangeEvent(this, ADD_NODES, nodeIDs);
				// Requires the info map to hold an entry for every removed ID; a missing entry
				// throws a NullPointerException from addInfoNode.
				for (Integer nodeID: nodeIDs) 
					undoEvent.addInfoNode(infoNodeMap.get(nodeID));
				break;
			case MOVE_SUBTREES :
				undoEvent = new HierarchyChangeEvent(this, MOVE_SUBTREES, nodeIDs);
				for (Integer nodeID: nodeIDs) 
					undoEvent.addInfoNode(infoNodeMap.get(nodeID));
				break;
			case NODE_ID_CHANGE :
				// Swaps the old and new IDs, so applying the undo renames the node back.
				Integer origID = nodeIDs.get(0);
				Vector<Integer> currentIDs = new Vector<Integer>();
				currentIDs.add(newNodeID);
				undoEvent = new HierarchyChangeEvent(this, NODE_ID_CHANGE, 
						                             currentIDs);
				undoEvent.setNewNodeID(origID);
				break;
		}
		return undoEvent;
	}
}

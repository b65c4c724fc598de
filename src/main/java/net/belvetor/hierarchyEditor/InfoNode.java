package net.belvetor.hierarchyEditor;

import java.util.Vector;

/**
 * A simple data class to contain data from a GraphNode, along with the
 * original node's children as a list of InfoNode objects.  InfoNodes 
 * are used by NodeModel and InfoModel objects to communicate on the
 * model events.
 * <br>
 * InfoNodes are used to communicate  between various components of the Hierarchy 
 * Editor application, providing the user at the user interface level an object
 * with all node information, including child relationships.  The latter is 
 * important for a useful optional population (controlled via a constructor 
 * parameter) of an associated subtree rooted at the node being represented.  
 * <br>
 * For example, some methods of the model components use InfoNode objects 
 * to pass info about a subtree from one part of the model to another part, 
 * such as from the information model to the display model.
 */
public class InfoNode extends GraphNode {

	/**
	 * Holds full child nodes, whereas the inherited child ID list holds only IDs.
	 */
	public Vector<InfoNode> childList;

	/**
	 * InfoNodes can be constructed directly from a GraphNode, using the
	 * GraphNode's parent ID.
	 */
	public InfoNode(GraphNode originalNode) {
		// Copies the node's fields and child IDs; the child node list starts empty.
		super(originalNode.getParentID(), originalNode);
		this.childList = new Vector<InfoNode>();
	}
	
	/**
	 *  Constructor that uses a GraphNode to create an infonode, optionally
	 *  including the subtree rooted at the specified node.
	 *
	 *@param  graphNode      Node for which to create info (info object)
	 *@param  nodeModel      Node model containing graphNode
	 *@param  populateSubtree  Populate subtree rooted at this node
	 */
	public InfoNode(GraphNode graphNode, NodeModel nodeModel, 
			boolean populateSubtree) {
		this(graphNode);
		if (populateSubtree) {
			for (Integer childID : graphNode.getChildIDList()) {
				// Each child and its whole subtree is fetched recursively from the node model.
				this.addChild(createSubTree(childID, nodeModel));
			}
		}
	}
	
	private InfoNode createSubTree(Integer nodeID, NodeModel nodeModel) {
		// Every child ID must resolve in the model; an unknown ID gives a null node and the next
		// line throws a NullPointerException.
		GraphNode graphNode = nodeModel.getNode(nodeID);
		InfoNode infoNode = new InfoNode(graphNode);
		for (Integer childID : graphNode.getChildIDList()) {
			infoNode.addChild(createSubTree(childID, nodeModel));
		}
		return infoNode;
	}

	public Vector<InfoNode> getChildList() {
		return childList;
	}
	
	protected void addChild(InfoNode childNode) {
		this.childList.add(childNode);
	}
}

package net.belvetor.hierarchyEditor.gui.graph.jtree;

import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeEditEvent;
import net.belvetor.hierarchyEditor.NodeEditObserver;
import net.belvetor.hierarchyEditor.NodeModel;

/**
 * JTreeModel provides the JTree data model to support two way mapping 
 * between the JTree view to its model (the NodeModel).
 */
public class JTreeModel implements TreeModel, NodeEditObserver {
         
	/**
	 * @param nodeModel The {@link NodeModel} model to be viewed.
	 */
    public JTreeModel(NodeModel nodeModel) {
		this.nodeModel = nodeModel;
		listeners = new Vector<TreeModelListener>();
    }

	/**
	 * Returns the node model.
	 * @return The node model.
	 */
    public NodeModel getNodeModel() {
		return nodeModel;
    }
    
    /* TreeModel methods */
	/**
	 * @return Returns the root node.
	 */
    public Object getRoot() {
		return nodeModel.getRootNode();
    }
    
	/** Returns the child of "parent" at index number "ithChild".
	 * @param parent The parent node.
	 * @param ithChild The index position.
	 * @return Returns the child of "parent" at index number "ithChild".
	 */
    public Object getChild(Object parent, int ithChild) {
		GraphNode node = (GraphNode)parent;
		// Maps the JTree index to a child ID through the parent's child list, then resolves that
		// ID in the node model. Sibling order therefore follows the list order.
		return nodeModel.getNode(node.getChildID(ithChild));
    }
    
	/**
	 * Returns the index position of the child within the parent.
	 * @param parent
	 * @param child
	 * @return the index position of the child.
	 */
    public int getIndexOfChild(Object parent, Object child) {
		GraphNode parentNode = (GraphNode)parent;
		// Looks the child up by ID, so the answer depends on the parent's child list and not on
		// object identity.
		return parentNode.getIndexOfChild(((GraphNode)child).getID());
    }
    
	/**
	 * Returns the number of children.
	 * @param node
	 * @return the number of children.
	 */
    public int getChildCount(Object node) {
		return ((GraphNode)node).getChildCount();
    }
   
	/**
	 * Tests whether or not this node is a leaf node.
	 * @param node 
	 * @return true if the node is a leaf node.
	 */
    public boolean isLeaf(Object node) {
		// A node with zero children shows as a leaf even if it could later take children.
		if (getChildCount(node) == 0) {
		    return true;
		}
		else {
		    return false;
		}
    }

	/**
	 * Adds the tree model listener.
	 * @param listener
	 */
    public void addTreeModelListener(TreeModelListener listener) {
		listeners.add(listener);
    }

	/**
	 * Removes the tree model listener.
	 * @param listener
	 */
    public void removeTreeModelListener(TreeModelListener listener) {
		listeners.remove(listener);
    }
    
	/**
	 * Responds to "valueForPathChanged" notices by firing a 
	 * treeNodesChange event.
	 */
    public void valueForPathChanged(TreePath path, Object newValue) {
		// A new event is built per listener, all carrying the same path and this model as the
		// source.
		for (TreeModelListener listener : listeners) {
		    listener.treeNodesChanged(new TreeModelEvent(this, path));
		}
    }
 
    /* Non-TreeModel methods */
    /**
     * Notifies the view to make a view update.  The update is initiated by 
     * "source" based on a change to the node model that was causely related to 
     * the edit to the node designated by "lcaNodeID".
     *
     * @param source The object that is the source of this update.
     * @param lcaNodeID The node that is the LCA (lowest common ancestor) to 
     * change the changed edit nodes.  For a truly global edit--such as loading 
     * a new hierarchy using the "file|Open" menu option--the designated 
     * lcaNodeID would be the root node.
     */
    public void updateView(Object source, Integer lcaNodeID) {
		// Fires treeStructureChanged at the LCA's path, so JTree rebuilds that whole subtree and
		// drops its expansion state. Callers re-expand afterwards.
		GraphNode[] nodePath = nodeModel.getNodePath(lcaNodeID);
		// The event source is the caller's source, not this model, so listeners can tell which
		// viewer started the update.
		TreeModelEvent event = new TreeModelEvent(source, nodePath); 
		for (TreeModelListener listener : listeners) {
			listener.treeStructureChanged(event);
		}
    }
    
	/**
	 * Notifies the view that a node was edited. Causes
	 * a nodes changed event to be fired with the path to the edited node.
	 * 
	 * @param nodeID The node in the view/model that was edited.
	 */
    public void nodeEdited(Integer nodeID) {
		// Only a nodes-changed event is sent. It repaints the node's label but does not change the
		// structure below it.
		TreePath treePath = new TreePath(nodeModel.getNodePath(nodeID));
		for (TreeModelListener listener : listeners) {
		    listener.treeNodesChanged(new TreeModelEvent(this, treePath));
		}
    }

	/**
	 * Notifies the view to update the tree view for a specific node.
	 * @param e Update the graph indicated by this event 
	 */
    public void nodeEdited(NodeEditEvent e) {
    	// edit type 1: a node was edited
    	if (e.getEditType() == NodeEditEvent.EDIT_FIELD) {
    		nodeEdited(e.getNodeID());
  		}
    }

    /* private values */
    private NodeModel nodeModel;
    private Vector<TreeModelListener> listeners;
}

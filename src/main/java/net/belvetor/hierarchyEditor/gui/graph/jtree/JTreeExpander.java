/*
 * Expands or collapses every node of a JTree by walking the NodeModel from the root, building each
 * TreePath as an array of GraphNodes. The collapse flag, set by setNodeCollapse, picks the mode
 * each time updateView runs. In collapse mode, only the path to the model's selected node is
 * opened again.
 */
package net.belvetor.hierarchyEditor.gui.graph.jtree;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeModel;

public class JTreeExpander {
	
    public JTreeExpander(JTree tree, NodeModel nodeModel) { 
	this.tree = tree;
	this.nodeModel = nodeModel;
	collapse = false;
    }

    public void setNodeCollapse(boolean b) {
	collapse = b;
	updateView();
    }
	
    public void updateView() {
	GraphNode[] rootPath = nodeModel.getNodePath(nodeModel.getRootNode().getID());
	if (collapse) {
	    /* collapse the nodes then expand down to the 
	     * selected node.
	     */
	    collapsePath(rootPath);
	    Integer selectedNodeID = nodeModel.getCurrentSelectedNodeID();
	    if (selectedNodeID != null) {
		GraphNode[] selPath = nodeModel.getNodePath(selectedNodeID);
		// makeVisible opens the ancestors, and expandPath then opens the selected node itself so
		// its children show.
		tree.makeVisible(new TreePath(selPath));
		tree.expandPath(new TreePath(selPath));
	    }
	}
	else {
	    // expand the nodes
	    expandPath(rootPath);
	}
    }

    private void expandPath(GraphNode[] path) {
	GraphNode node = path[path.length-1];
	Vector<Integer> childIDList = node.getChildIDList();
	if (childIDList != null) {
	    TreePath treePath = new TreePath(path);
	    try {
		// Parents are expanded before their children. A failure is reported in a warning dialog,
		// and the walk still goes on into the children.
		tree.expandPath(treePath);
	    }
	    catch(Exception ex) {
		String msg = new StringBuilder("Warning.  The following error ")
							.append("ocurred: \"").append(ex.getMessage())
							.append("\".\n").append("The hierarchy model may be corrupt so ")
							.append("back up the original hierarchy file before ")
							.append("attempting any save operation.").toString();
				JOptionPane.showMessageDialog(tree, msg, "Node Model Warning",
	                                    JOptionPane.WARNING_MESSAGE);
				ex.printStackTrace();
	    }
	    for (Integer childID : childIDList) {
		// Each child gets its own copy of the path, one element longer, so sibling walks never
		// share an array.
		GraphNode[] newPath = Arrays.copyOf(path, path.length+1);
		newPath[path.length] = nodeModel.getNode(childID);
		expandPath(newPath);
	    }
	}
    }

	private void collapsePath(GraphNode[] path) {
		GraphNode node = path[path.length - 1];
		Vector<Integer> childIDList = node.getChildIDList();
		if (childIDList != null) {
			for (Integer childID : childIDList) {
				GraphNode[] newPath = Arrays.copyOf(path, path.length + 1);
				newPath[path.length] = nodeModel.getNode(childID);
				collapsePath(newPath);
			}
			// Descendants are collapsed before their parent. JTree keeps the expanded state of
			// hidden descendants, so collapsing the parent first would leave them to reopen with
			// it.
			tree.collapsePath(new TreePath(path));
		}
	}

	private JTree tree;
    private NodeModel nodeModel;
    private boolean collapse;
}

/*
 * Moves subtrees of the hierarchy by drag and drop within JTrees backed by a JTreeModel.
 * createTransferable packs the ID of the last node of each selected path into a JTreeTransferable.
 * importData unpacks them, takes the node under the drop point as the new parent, and rejects the
 * drop if that parent lies inside any moved subtree. Otherwise it asks the NodeModel to move the
 * subtrees. The flavor tested throughout is fetched from the viewer once, at construction.
 */
package net.belvetor.hierarchyEditor.gui.graph.jtree;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;

/**
 * Implements the drag-and-drop operation for the GraphNode JTree view.  
 * Most methods are callback methods implemented for JTree based on JTree's 
 * base class TransferHandler.
 *
 */
public class JTreeTransferHandler extends TransferHandler {

    public JTreeTransferHandler(JTreeViewer sourceViewer) {
        this.sourceViewer = sourceViewer;
        this.dataFlavor = sourceViewer.getDataFlavor();
    }
    
    /**
     * Only MOVE is offered, so the drag never proposes a copy or link.
     */
    public int getSourceActions(JComponent c) {
        return MOVE;
    }

    public Transferable createTransferable(JComponent c) {
        JTree jtree = (JTree)c;
        TreePath[] paths = jtree.getSelectionPaths();
        Vector<Integer> subtreeRootIDs = new Vector<Integer>();
        // Each selected path contributes its last node only. With A and its child B both selected,
        // both IDs are sent.
        for (TreePath path : paths) {
            GraphNode node = (GraphNode)path.getLastPathComponent();
            subtreeRootIDs.add(node.getID());
        }
        return new JTreeTransferable(subtreeRootIDs);
    }

    public boolean canImport(TransferHandler.TransferSupport support) {
        // canImport checks only the flavor; the drop point and the descendant check are left to
        // importData.
        return support.isDataFlavorSupported(dataFlavor);
    }
    
    @SuppressWarnings("unchecked")
	public boolean importData(TransferHandler.TransferSupport support) {
        // A paste from the clipboard is not a drop and is refused here as well.
        if (!support.isDrop() || 
                !support.isDataFlavorSupported(dataFlavor)) {
            System.err.println("Unsupported data flavor");
            return false;
        }
        // The tree receiving the drop is also the parent of every dialog below.
        JTree jtree = (JTree)support.getComponent(); 
        Transferable transferable = support.getTransferable();
        // This stays null if extracting the IDs throws. The dialogs below report the failure, and
        // the move block further down is then skipped.
        Vector<Integer> subtreeRootIDs = null;
        try {
            subtreeRootIDs = (Vector<Integer>)transferable.getTransferData(
                                                                                    dataFlavor);
        }
        catch (IOException ex) {
            String msg = new StringBuilder("IOException: ")
                                                                        .append(ex.getMessage()).toString();
                        JOptionPane.showMessageDialog(jtree, msg, 
                                                          "Drag and Drop Error", JOptionPane.ERROR_MESSAGE);
        }
        catch (UnsupportedFlavorException ex) {
            String msg = new StringBuilder("UnsupportedFlavorException: ")
                                                                        .append(" ").append(ex.getMessage()).toString();
            JOptionPane.showMessageDialog(jtree, msg, 
                                                          "Drag and Drop Data Type Error", 
                                                          JOptionPane.ERROR_MESSAGE);
        }
        TransferHandler.DropLocation loc = support.getDropLocation();
        Point p = loc.getDropPoint();
        // This is null when the point is not on any node row.
        TreePath newParentPath = jtree.getPathForLocation(p.x, p.y);
        // dropped outside of any node
        if (newParentPath == null) {
            return false;
        }
        Integer newParentID = 
            ((GraphNode)newParentPath.getLastPathComponent()).getID();
        

        // The cast assumes the tree's model is a JTreeModel.
        NodeModel nodeModel = ((JTreeModel)jtree.getModel()).getNodeModel();
       
        // don't allow descendant of subtreeID to be the target of 
        // the transfer handler
        if (subtreeRootIDs != null) {
            // All IDs are checked before any move, so one bad subtree refuses the whole drop.
            // Dragging A onto its grandchild C makes containsDescendant(A, C) true, and nothing
            // moves.
            for (Object subtreeRootID : subtreeRootIDs) {
                if (nodeModel.containsDescendant((Integer)subtreeRootID, 
                        newParentID)) {
                    String childName = 
                        nodeModel.getNode((Integer)subtreeRootID).toString();
                    String parentName = nodeModel.getNode(newParentID).toString();
                    String msg = new StringBuilder("The subtree \"").append(childName)
                                                                                .append("\" cannot be moved onto \"").append(parentName)
                                                                                .append("\"\n because a subtree cannot be moved ")
                                                                                .append("onto a child of itself").toString();
                    
                    JOptionPane.showMessageDialog(jtree, msg, "Drag and Drop Error",
                                                                          JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
            try {
                // The viewer is passed as the source of the change. A NodeModelException aborts
                // the drop with a dialog and returns false.
                nodeModel.moveSubtrees(sourceViewer, subtreeRootIDs, newParentID);
            }
            catch (NodeModelException ex) {
                JOptionPane.showMessageDialog(jtree, ex.getMessage(), 
                                                              "Hierarchy Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }
        }
        return true;
    }

    /**
     * Nothing is removed from the source tree here; the whole move is done by moveSubtrees in
     * importData.
     */
    public void exportDone(JComponent c, Transferable t, int action) {
    }
    
    /**
     * This is the single flavor that canImport and importData accept, copied from the viewer when
     * the handler is built.
     */
    private DataFlavor dataFlavor;
    private JTreeViewer sourceViewer;
}

package net.belvetor.hierarchyEditor.gui.graph.jtree;

import java.awt.Insets;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.Autoscroll;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.HierarchyChangeEvent;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.gui.HierarchyPopup;
import net.belvetor.hierarchyEditor.gui.graph.HierarchyViewer;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.util.IlfUtil;

/**
 * JTreeViewer implements the {@link HierarchyViewer} semantics for JTree.
 * Specifically, JTreeViewer selects the tree node given by a nodeID, updates a
 * node in response to a {@link NodeEditEvent}, and an updates the whole tree in
 * response to a {@link HierarchyChangeEvent}.
 * 
 * It also defines the interface between the graph node transfer data and
 * JTreeTransferable. A single node or a collection of nodes (which are transfer
 * by Integer nodeIDs) may be transferred between JTree viewers via mouse drag
 * and drop interaction.
 * 
 */

public class JTreeViewer implements CellEditorListener, HierarchyViewer, Autoscroll {
    public static final String DATA_FLAVOR_NAME = "GraphNodeID";
    /**
     * Shared by the handler and the transferable. Matching is done by the name, so renaming it
     * breaks drag and drop between viewers.
     */
    public static final DataFlavor DATA_FLAVOR = new DataFlavor(Collection.class, DATA_FLAVOR_NAME); 
               
	/**
	 * @param nodeModel
	 *            The {@link NodeModel} to be viewed.
	 * @param oboModel
	 *            The {@link OBOModel} that is the heart of the GUI menus.
	 * @param tooltipFields
	 *            The {@link GraphNode} mouse tooltip fields to display.
	 */
	public JTreeViewer(NodeModel nodeModel, OBOModel oboModel, int tooltipFields) {
		this.nodeModel = nodeModel;
		treeModel = new JTreeModel(nodeModel);
		cellRenderer = new CellRenderer(tooltipFields);
		popupMenu = new HierarchyPopup(nodeModel, oboModel);
		jtree = new ScrollableJTree(treeModel);
		jtree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		jtree.setCellRenderer(cellRenderer);

		// The tooltip manager must be registered for the renderer's per-row tooltip text to be
		// shown.
		ToolTipManager.sharedInstance().registerComponent(jtree);

		jtree.addTreeSelectionListener(new TreeSelectionListener() {

			/** Implements TreeSelectionListener */
			public void valueChanged(TreeSelectionEvent e) {
				TreePath[] paths = jtree.getSelectionPaths();
				if (paths != null) {
					// Reports only the last path in the selection array as the selected node in
					// the model.
					GraphNode node = (GraphNode) paths[paths.length - 1]
							.getLastPathComponent();
					if (node != null) {
						fireNodeSelectEvent(node.getID());
					}
				}
			}

		});

		jtree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					JTree tree = (JTree) e.getSource();
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (path != null) {
						GraphNode node = (GraphNode) path.getLastPathComponent();
						// A right-click first selects the clicked row, which also fires a select
						// event, before the popup opens for that node.
						tree.setSelectionPath(path);
						popupMenu.show(jtree, e.getX(), e.getY(), node.getID(),
								true);
					}
				}
			}
		});

		jtree.setExpandsSelectedPaths(true);
		/* Allow tree editing of the nodes */
		jtree.setEditable(true);
		// A click elsewhere ends an edit by stopping it, so the typed value is kept; only a cancel
		// (Escape) discards it.
		jtree.setInvokesStopCellEditing(true);
		// Relies on setEditable(true) having installed a default cell editor, or getCellEditor
		// would return null here.
		jtree.getCellEditor().addCellEditorListener(this);

		/* Allow node drag and drop for hierarchy editing */
		jtree.setDragEnabled(true);
		// The drop location is shown by moving the selection, which fires selection events during
		// a drag.
		jtree.setDropMode(DropMode.USE_SELECTION);
		jtree.setTransferHandler(new JTreeTransferHandler(this));
		expander = new JTreeExpander(jtree, nodeModel);
	}

    /* HierarchyViewer methods. */
    /**
     * Notification that node represented by "nodeID" was edited (in place).
     * HierarchyViewer interface method.
     * 
     * @param nodeID
     *            The edited nodeID.
     * @param fields
     *            A bit string representing modified fields. The bit mask for
     *            each field is given in {@link GraphNode}.
     */
    public void updateNode(Integer nodeID, int fields) {
        int currentLabelField = GraphNode.getNodeLabelField();
        // Only when every bit of the label field is among the changed fields does this refresh the
        // label; other field changes are ignored.
        if ((fields & currentLabelField) == currentLabelField) {
            GraphNode node = nodeModel.getNode(nodeID);
            treeModel.nodeEdited(node.getID());
        }
    }

    /**
     * Select a node from the model as the current selected node. It represents
     * the most recent user interaction within the viewer.
     * 
     * @param nodeID
     */
    public void selectNode(Integer nodeID) {
		TreePath path = new TreePath(nodeModel.getNodePath(nodeID));
		jtree.setSelectionPath(path);
    }
    
    public Insets getAutoscrollInsets() {
        return jtree.getAutoscrollInsets();
    }
    
    public void autoscroll(Point p) {
        jtree.autoscroll(p);
    }
    
    /**
     * Change the node fields that are visible when mouse hovering over a node.
     * 
     * @param ttAttributes
     * A bit mask defined in {@link GraphNode} specifying node attributes.  
     */
    
    public void setNodeTooltipFields(int ttAttributes) {
        // defined in cellRenderer
        cellRenderer.setNodeTooltipAttributes(ttAttributes);
        // Rebuilds from the root so rows are re-rendered with the new tooltip fields. The 6 is an
        // edit-type code for HierarchyChangeEvent.
        updateView(new HierarchyChangeEvent(nodeModel, HierarchyChangeEvent.NODE_DISPLAY_CHANGE, nodeModel.getRootNode().getID()));
    }
    
    public void setNodeLabelType(int nodeLabelType, int nodeLabelLength) {
    }
    
    public boolean canNodeCollapse() {
        return true;
    }
    
    public void setNodeCollapse(boolean b) {
        expander.setNodeCollapse(b);
    }

    /**
     * For embedding in some container.  Implements HierarchyViewer.
     * 
     * @return
     * The view's graphical component.
     */
    public JComponent getComponent() {
        return jtree;
    }
    
    /**
     * Notification that the model changed based on a Tree edit and that the
     * view should update accordingly.
     * 
     * @param event
     * Update the graph indicated by this event
     */
    public void updateView(HierarchyChangeEvent event) {
    	// The whole tree is rebuilt from the root whatever the event's scope, then expansion is
    	// restored, since a structure change collapses everything.
    	treeModel.updateView(event.getSource(), nodeModel.getRootNode().getID());
    	expander.updateView();
    }

    /**
     * Updates the model when a tree selection is made.
     * 
     * @param nodeID
     */
    private void fireNodeSelectEvent(Integer nodeID) {
    	try {
            nodeModel.setSelectedNode(this, nodeID);
        }
        catch (NodeModelException ex) {
            JOptionPane.showMessageDialog(jtree, ex.getMessage(), 
                                                          "Node Model Selection Error", 
                                                          JOptionPane.ERROR_MESSAGE);    
        }
    }
    
    /* CellEditorListener implementation methods. */
    /**
     * Called after a successful edit. Here, the node model is updated with
     * the edited value.
     */
    public void editingStopped(ChangeEvent e) {
    	updateNodeModel(e);
    }

    /**
     * Called when an edit is canceled. The node model keeps its value.
     */
    public void editingCanceled(ChangeEvent e) {
    }

    /**
     * Updates the underlying node model to reflect the edits made to the tree
     * model.
     * 
     * @param e
     */
    private void updateNodeModel(ChangeEvent e) {
        TreeCellEditor editor = (TreeCellEditor)e.getSource();
        // The edited node is taken to be the last selected one, which setSelectionPath in a click
        // or drop keeps in step.
        GraphNode node = (GraphNode)jtree.getLastSelectedPathComponent();
        String editStr = editor.getCellEditorValue().toString();
        
        // convert edit string back to its appropriate type so that nodeEdit 
        // gets the correct object type
        int field = GraphNode.getNodeLabelField(); 
        Object newValue;
        // field 1 is the node ID
        if (field == 1) {
            if (!IlfUtil.isValidIDString(editStr)) {
                JOptionPane.showMessageDialog(jtree, "Invalid ID string");
                return;
            }
            newValue = Integer.parseInt(editStr);
        }
        else {
            newValue = editStr;
        }
        try {
            nodeModel.editNode(this, node.getID(), field, newValue);
        }
        catch (NodeModelException ex) {
            JOptionPane.showMessageDialog(jtree, ex.getMessage(),
                                                         "Tree Edit Error", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    public DataFlavor getDataFlavor() {
        return DATA_FLAVOR;
    }
    /* private values */
    private ScrollableJTree jtree;
    private JTreeExpander expander;
    private NodeModel nodeModel;
    private JTreeModel treeModel;
    private CellRenderer cellRenderer;
    private final HierarchyPopup popupMenu;
}

package net.belvetor.hierarchyEditor.gui.graph;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.belvetor.hierarchyEditor.HierarchyChangeEvent;
import net.belvetor.hierarchyEditor.HierarchyObserver;
import net.belvetor.hierarchyEditor.NodeEditEvent;
import net.belvetor.hierarchyEditor.NodeEditObserver;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.gui.graph.jtree.JTreeViewer;
import net.belvetor.hierarchyEditor.gui.graph.prefuse.PrefuseViewer;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.util.Settings;

public class ViewPanel extends JPanel implements HierarchyObserver,
		HierarchyViewer, NodeEditObserver {
	public static final String LAYOUT_NODE_LINK_TREE = "Node Link Tree";

	public static final String LAYOUT_RADIAL_TREE = "Radial Tree";

	public static final String LAYOUT_JTREE = "JTree";

	private HierarchyViewer viewer;

	private String layoutType;

	private NodeModel nodeModel;

	private OBOModel oboModel;

	private boolean nodeCollapse;

	public ViewPanel(NodeModel nodeModel, OBOModel model) {
		super(new BorderLayout());
		this.nodeModel = nodeModel;
		this.oboModel = model;
		this.layoutType = Settings.getLayoutType();
		this.nodeCollapse = false;

		// add as an observer
		nodeModel.addHierarchyListener(this);
		nodeModel.addNodeEditObserver(this);
		viewer = null;
	}

	/**
	 * Until setLayoutType has been called, viewer is null, so the delegating methods here cannot
	 * be used yet.
	 */
	public void hierarchyChanged(HierarchyChangeEvent e) {
		viewer.updateView(e);
	}

	public void selectNode(Integer nodeID) {
		viewer.selectNode(nodeID);
	}

	/**
	 * Ask the viewer to update the node.
	 */
	public void updateNode(Integer nodeID, int fields) {
		viewer.updateNode(nodeID, fields);
	}

	/**
	 * Implements NodeEditObserver to handle node updates in the hierarchy.
	 */
	public void nodeEdited(NodeEditEvent e) {
		// Do not pass along the event to the viewer if it originated it.
		if (e.getSource() == viewer) {
			return;
		}
		switch (e.getEditType()) {
		// Edit type 1 refreshes the given fields of a node and type 2 selects the node.
		case NodeEditEvent.EDIT_FIELD:
			viewer.updateNode(e.getNodeID(), e.getField());
			break;
		case NodeEditEvent.EDIT_SELECT:
			viewer.selectNode(e.getNodeID());
			break;
		default:
			System.err.println("ViewPanel unrecognized node edit type: "
					+ e.getEditType());
			break;
		}
	}

	public static String[] getLayoutTypes() {
		return new String[] { LAYOUT_JTREE, LAYOUT_NODE_LINK_TREE,
				LAYOUT_RADIAL_TREE };
	}

	/**
	 * Sets the type of view which is rendered, abstracting the actual
	 * implementation of HierarchyViewer to the rest of HierarchyEditor.
	 * 
	 * <p>
	 * The valid values for newType are ViewPanel.LAYOUT_NODE_LINK_TREE,
	 * ViewPanel.LAYOUT_RADIAL_TREE and ViewPanel.LAYOUT_JTREE.
	 * <p>
	 * Note that this method is <u>not </u> related to
	 * <code>setVisible(boolean)</code>, which shows or hides this View.
	 * 
	 * @param newType -
	 *            See above for valid values
	 */
	public void setLayoutType(String newType) {
		// Rebuilding is skipped only when a viewer already exists and the type is unchanged; the
		// first call always builds one.
		if (viewer != null && layoutType.equals(newType)) {
			return;
		}
		layoutType = newType;
		removeAll();

		// An unrecognised type builds no viewer, and the calls below then run on whatever viewer
		// was there before, or on null.
		if (layoutType.equals(LAYOUT_JTREE)) {
			// create a new JTree display based on the model
			viewer = new JTreeViewer(nodeModel, oboModel, Settings
					.getNodeTooltipFields());
		} else if (layoutType.equals(LAYOUT_NODE_LINK_TREE)
				|| layoutType.equals(LAYOUT_RADIAL_TREE)) {
			viewer = new PrefuseViewer("hGraph", newType, nodeModel, oboModel,
					Settings.getNodeLabelField(), Settings.getMaxNodeLength());
			viewer.setNodeTooltipFields(Settings.getNodeTooltipFields());
		}
		
		// The stored collapse flag is handed to each new viewer. setNodeCollapse does not update
		// this flag, so it stays false.
		viewer.setNodeCollapse(nodeCollapse);
		JComponent component = viewer.getComponent();
		component.setBorder(BorderFactory.createEmptyBorder());
		component.setBackground(this.getBackground());

		// Resize to fit this panel.
		component.setSize(this.getSize());

		// The JTree view is wrapped in a scroll pane; the other views go straight into the center
		// area.
		if (layoutType.equals(LAYOUT_JTREE)) {
			add(new JScrollPane(component));
		} else {
			add(BorderLayout.CENTER, component);
		}
		this.updateUI();
	}

	public void setNodeLabelType(int type, int length) {
		viewer.setNodeLabelType(type, length);
	}

	public void setNodeTooltipFields(int tooltipFields) {
		viewer.setNodeTooltipFields(tooltipFields);
	}

	public void setNodeCollapse(boolean b) {
		viewer.setNodeCollapse(b);

	}

	public boolean canNodeCollapse() {
		return viewer.canNodeCollapse();
	}

	@Override
	public void updateView(HierarchyChangeEvent e) {
		
		viewer.updateView(e);
		
	}

	@Override
	public JComponent getComponent() {
		// The panel returns null here; callers use the panel itself as the component.
		return null;
	}


}

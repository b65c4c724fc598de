package net.belvetor.hierarchyEditor.gui.graph.prefuse;

import java.awt.Color;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.JComponent;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.HierarchyChangeEvent;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.gui.graph.HierarchyViewer;
import net.belvetor.hierarchyEditor.gui.graph.prefuse.control.ClearControl;
import net.belvetor.hierarchyEditor.gui.graph.prefuse.control.LeftClickControl;
import net.belvetor.hierarchyEditor.gui.graph.prefuse.control.RightClickControl;
import net.belvetor.hierarchyEditor.gui.graph.prefuse.control.SelectableToolTipControl;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.util.IlfUtil;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.controls.PanControl;
import prefuse.controls.ZoomControl;
import prefuse.data.Graph;
import prefuse.data.Schema;
import prefuse.data.Table;
import prefuse.data.Tuple;
import prefuse.visual.VisualItem;

/**
 * The main class used to interact with the prefuse graph viewer.
 * 
 * Data model used for storing a hierarchy in the Prefuse visualization package.
 */

public class PrefuseViewer implements HierarchyViewer {

	/**
	 * Reusing prefuse's default edge column names lets the Graph constructor find the source and
	 * target columns in the edge table.
	 */
	public static final String SRC = Graph.DEFAULT_SOURCE_KEY;
	public static final String TRG = Graph.DEFAULT_TARGET_KEY;
	public static final String SELECT_ITEMS = "_select_items_";
	
	private Graph graph;
	private String graphName;
	protected String nodesName;

	protected Integer rootID;
	
	String layoutType;
	private Visualization vis;
	private Display display;
	private NodeModel nodeModel;

	private int nodeLabelType;
	private int nodeLabelLength;
	
	private TreeLayoutManager layoutManager;
	private Schema edgeSchema = new Schema();
	private Schema nodeSchema = new Schema();
	
	private SelectableToolTipControl tipControl;
	
	public PrefuseViewer( String graphName, 
									String layoutType, 
									NodeModel nodeModel, 
									OBOModel oboModel,
									int nodeLabelType,
									int nodeLabelLength) {
		
		// periods in the graph name are replaced with dashes
		this.graphName = graphName.replace('.', '-');
		
		// Prefuse names the node subgroup of a graph group "<group>.nodes", so this string has to
		// track graphName exactly; the edge group is built the same way as "<group>.edges".
		nodesName = this.graphName + ".nodes";
		this.layoutType = layoutType;
		this.nodeModel = nodeModel;
		this.nodeLabelType = nodeLabelType;
		this.nodeLabelLength = nodeLabelLength;
		
		// prefuse graph is (at least pretty closely) modeled on the graphML model
		
		// Each 'edge' has a start point and an end point, but no common ID
		// such as used in many text representations.  In a visualization
		// we can just take the edge item as a shorthand for its source and
		// target points, but when we map to the view model we need to create
		// the source and target indices accordingly.
		edgeSchema = new Schema();
		// Edge endpoints hold node "id" values, not row indices; the Graph built in setNewGraph
		// resolves them through the "id" key column.
		edgeSchema.addColumn(SRC, int.class);
		edgeSchema.addColumn(TRG, int.class);

		nodeSchema = new Schema();
		// This is the key column for edges, so two nodes with the same ID would make edge
		// resolution ambiguous.
		nodeSchema.addColumn("id", int.class);
		nodeSchema.addColumn("color", int.class);
		nodeSchema.addColumn("name", String.class);
		nodeSchema.addColumn("abbreviation", String.class);
		nodeSchema.addColumn("description", String.class);
		
		vis = new Visualization();
		

		// this is the actual visualization component.
		display = new Display(vis);

		// The tooltip starts with the name field only, until setNodeTooltipFields replaces the
		// field list.
		tipControl = new SelectableToolTipControl("name");
		display.addControlListener(new PanControl());
		display.addControlListener(new ZoomControl());
		display.addControlListener(tipControl);

		// Mouse listeners are added directly to the display.
		RightClickControl c2 = new RightClickControl(nodeModel, oboModel);
		display.addControlListener(c2);

		// Add a left click listener bound to the layout action.
		LeftClickControl l2 = new LeftClickControl(nodeModel, TreeLayoutManager.LAYOUT_ACTION);
		display.addControlListener(l2);
		
		// Add a mouse listener that will return to the null selection mode
		ClearControl c = new ClearControl(nodeModel);
		display.addControlListener(c);
		
		// This must be created before setNewGraph runs below, because setNewGraph calls
		// createLayout and run on it.
		layoutManager = new TreeLayoutManager(vis,
												   this.graphName,
												   nodesName,
								                   IlfUtil.getLabelAttribute(nodeLabelType), 
								                   nodeLabelLength);
		
		// Any string other than "Node Link Tree" falls to radial here, unlike setLayoutType, which
		// falls back to node-link.
		if( this.layoutType.equals("Node Link Tree")) {
			layoutManager.setLayoutType(TreeLayoutManager.TREE_LAYOUT_NODELINK);
		}
		else {
			layoutManager.setLayoutType(TreeLayoutManager.TREE_LAYOUT_RADIAL);
		}

		// This builds the first graph, so graph is non-null for every later call that looks up
		// node indices.
		setNewGraph(nodeModel.getNodeList());
	}

	/**
	 * Update the view for a hierarchy change.  Node label changes only refresh
	 * the labels and rerun the layout; any other change replaces the current
	 * graph with one rebuilt from the nodes cached in the NodeModel.
	 */
	@Override
	public void updateView(HierarchyChangeEvent event) {
		
		// The type is read as a bit mask, so one event can carry several flags.
		int type = event.getType();

		// Node label changes only need new labels and a fresh layout run.
		if ( (type & 6 ) != 0 ) {
			this.nodeLabelType = event.getNodeLabelField();
			this.nodeLabelLength = event.getNodeLabelLength();

			layoutManager.setNodeLabelAttribute(IlfUtil.getLabelAttribute(nodeLabelType), nodeLabelLength);
			// The renderer factory was replaced, so run refreshes colors and layout with the new
			// label attribute.
			layoutManager.run();
		}
		else {
			// Every other change discards and rebuilds the whole graph, so visual state such as
			// highlighting is recreated from scratch.
			setNewGraph(nodeModel.getNodeList());
		}
	}

	@Override
	public void updateNode(Integer nodeID, int fields) {

		// nodeID is the value in the "id" key column; it is converted to a row index before the
		// tuple is fetched.
		int index = graph.getNodeIndex(nodeID.intValue());
		GraphNode node = nodeModel.getNode(nodeID);
		// This writes to the backing data tuple, and the visual items pick up the new values on
		// repaint.
		Tuple item = graph.getNode(index);
		
		// name
		if( (fields & GraphNode.FIELD_NAME) != 0 ) {
			item.setString("name", node.getName());
		}

		// abbreviation
		if( (fields & GraphNode.FIELD_ABBREV) != 0 ) {
			item.setString("abbreviation", node.getAbbreviation());
		}

		// description
		if( (fields & GraphNode.FIELD_DESC) != 0 ) {
			item.setString("description", node.getDescription());
		}

		// color
		if( (fields & GraphNode.FIELD_COLOR) != 0 ) {
			// Only a color change reruns the color actions, because the fill color comes from this
			// column.
			item.setInt("color", node.getColor().getRGB());
			layoutManager.runColor();
		}

		display.repaint();

		return;
	}
	
	@Override
	public void selectNode(Integer nodeID) {
		// Every visible node is cleared first, so only one node stays highlighted at a time.
		Iterator items = vis.visibleItems(nodesName);
		while(items.hasNext()) {
			VisualItem item = (VisualItem) items.next();
			item.setHighlighted(false);
		}
		
		int index = graph.getNodeIndex(nodeID.intValue());
		Tuple node = graph.getNode(index);
		// The visual item is looked up in the graph group from the data tuple, not from the row
		// index.
		VisualItem item = vis.getVisualItem(graphName,node);
		item.setHighlighted(true);
		// The focus action redraws borders from the highlight flags, and the color action runs
		// after it.
		layoutManager.runFocus();
		display.repaint();
	}

	@Override
	public void setNodeLabelType(int type, int length) {
		this.nodeLabelType = type;
		this.nodeLabelLength = length;
		
		// The renderer changes, but no layout is run here, so the caller must rerun or repaint to
		// see it.
		layoutManager.setNodeLabelAttribute(IlfUtil.getLabelAttribute(nodeLabelType), nodeLabelLength);
	}
	
	@Override
	public void setNodeTooltipFields(int tooltipFields) {
		String[] fieldAttributes = IlfUtil.getAttributeArray(tooltipFields);
		tipControl.setFieldNames(fieldAttributes);
		return;
	}

	@Override
	public boolean canNodeCollapse() {
		return false;
	}
	
	@Override
	public void setNodeCollapse(boolean isCollapse) {
		System.out.println("Node collapse not implemented for prefuse viewers");
	}
	
	@Override
	public JComponent getComponent() {
		return display;
	}

	public void setOrientation(int orientation) {
		// Orientation changes are not supported by this viewer.
		return;
	}
	
	public void setLayoutType(String layoutType) {
		
		this.layoutType = layoutType;
		
		if( layoutType.equals("Node Link Tree")) {
			layoutManager.setLayoutType(TreeLayoutManager.TREE_LAYOUT_NODELINK);
		}
		else if( layoutType.equals("Radial Tree")) {
			layoutManager.setLayoutType(TreeLayoutManager.TREE_LAYOUT_RADIAL);
		}
		else {
			System.err.println("PrefuseViewer.setLayoutType() unrecognized layout type: "+layoutType);
			System.err.println("Setting layout to type Node Link Tree");
			layoutManager.setLayoutType(TreeLayoutManager.TREE_LAYOUT_NODELINK);
		}
	}
	
	protected String getGraphName() {
		return graphName;
	}

	public Graph getGraph() {
		return graph;
	}
	
	public void setNewGraph(Collection<GraphNode> nodeList) {

		// The old group is removed before the new graph is added under the same name; adding an
		// existing group name would fail.
		vis.removeGroup(graphName);
		
		Table edges = edgeSchema.instantiate();
		Table nodes = nodeSchema.instantiate();
		
		for (GraphNode node : nodeList) {
			
			// Rows are added in collection order, so the node row index can differ from the node
			// ID.
			int index = nodes.addRow();
			Tuple node1 = nodes.getTuple(index);
			
			int ID = node.getID();
			node1.setInt("id", ID);
			
			String abbrev = node.getAbbreviation();
			if( abbrev == null ) {
				// A missing abbreviation is stored as an empty string, so label and tooltip code
				// never sees null in this column.
				abbrev = "";
			}
			node1.setString("abbreviation", abbrev);
			node1.setString("name", node.getName());
			node1.setString("description", node.getDescription());
			
			Color color = node.getColor();
			if( color == null ) {
				// A node without a color is drawn light gray instead of failing on getRGB.
				color = Color.LIGHT_GRAY;
			}
			node1.setInt("color", color.getRGB());

			Integer parentID = node.getParentID();
			// Only nodes with a parent get an edge, parent to child, so a node with no parent has
			// no incoming edge.
			if( parentID != null ) {
				int edgeIndex = edges.addRow();
				Tuple edge = edges.getTuple(edgeIndex);
				
				edge.setInt(SRC, parentID);
				edge.setInt(TRG, ID);
			}
		}

		// The graph is directed, and edges are resolved through the "id" column. An edge whose
		// parent ID is not among the nodes cannot be resolved.
		graph = new Graph(nodes, edges, true, "id", SRC, TRG);
		vis.add(graphName, graph);

		// distribute the graph layout
		layoutManager.createLayout(graphName,graph);
		layoutManager.run();
	}

}

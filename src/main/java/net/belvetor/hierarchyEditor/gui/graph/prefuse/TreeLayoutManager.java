package net.belvetor.hierarchyEditor.gui.graph.prefuse;

import net.belvetor.hierarchyEditor.gui.graph.prefuse.action.BorderColorAction;
import net.belvetor.hierarchyEditor.gui.graph.prefuse.action.FillColorAction;

import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.animate.ColorAnimator;
import prefuse.action.animate.QualityControlAnimator;
import prefuse.action.animate.VisibilityAnimator;
import prefuse.action.assignment.ColorAction;
import prefuse.action.layout.Layout;
import prefuse.action.layout.graph.NodeLinkTreeLayout;
import prefuse.action.layout.graph.RadialTreeLayout;
import prefuse.activity.SlowInSlowOutPacer;
import prefuse.data.Graph;
import prefuse.data.tuple.DefaultTupleSet;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.visual.VisualItem;

/**
 * 
 * Manager class used for creating a tree layout using Prefuse.
 * Includes the prefuse classes necessary to manage the layout.
 */
public class TreeLayoutManager {

	/**
	 * This is rebuilt by setLayoutType; createLayout captures the current instance in the layout
	 * action list.
	 */
	private Layout layout;
	private int layoutType = TREE_LAYOUT_NODELINK;
	// top-to-bottom orientation
	private int orientation = 2;
	private Graph graph;
	private String graphName;
	private String nodesName;	
	private Visualization vis;
	private String labelAttribute;
	private int maxLabelLength;

	public static final int TREE_LAYOUT_NODELINK = 1;
	public static final int TREE_LAYOUT_RADIAL = 2;
	
	public static final String LAYOUT_ACTION = "_layoutAction_";
	protected static final String COLOR_ACTION = "_colorAction_";
	public static final String FOCUS_ACTION = "_focusAction_";
	
	protected static final String ANIMATE_ACTION = "_animateAction_";
	protected static final String ANIMATED_REPAINT_ACTION = "_animatedRepaintAction_";

	/**
	 * Constructor.  Initialize with the necessary duplicate information from
	 * the main viewer object.
	 * 
	 * @param vis
	 * @param graphName
	 * @param nodesName
	 * @param labelAttribute
	 * @param maxLabelLength
	 */
	public TreeLayoutManager(Visualization vis, String graphName, String nodesName, String labelAttribute, int maxLabelLength) {

		this.vis = vis;
		this.graphName = graphName;
		this.nodesName = nodesName;
		this.labelAttribute = labelAttribute;
		this.maxLabelLength = maxLabelLength;

		// graph is still null at this point, so this only builds the node-link layout and does not
		// create any actions.
		setLayoutType(layoutType);
	}
	
	/**
	 * Create a layout on the given graph.  This method should be called whenever
	 * the graph itself changes.
	 * 
	 * @param graphName
	 * @param graph
	 */
	public void createLayout(String graphName, Graph graph) {
		
		this.graph = graph;
		
		// Remove the old focus group and create a new one that will be used for
		// highlighting selected nodes.
		vis.removeGroup(PrefuseViewer.SELECT_ITEMS);
		// The focus group is recreated for each graph, so highlighted tuples from an old graph do
		// not carry over.
		vis.addFocusGroup(PrefuseViewer.SELECT_ITEMS, new DefaultTupleSet());
		
		// create a label renderer to place the proper label on each node
		DefaultRendererFactory rendererFactory = createNodeRendererFactory(labelAttribute,maxLabelLength);
		vis.setRendererFactory(rendererFactory);
		
		// This matches prefuse's naming of the edge subgroup of graphName.
		String edgesName = graphName + ".edges";

		// create an action list containing all color assignments
		
		FillColorAction fill = new FillColorAction(nodesName,labelAttribute);
		ColorAction text = new ColorAction(nodesName, VisualItem.TEXTCOLOR, ColorLib.gray(0));
		ColorAction edges = new ColorAction(edgesName, VisualItem.STROKECOLOR, ColorLib.gray(0));

		ActionList colorActionList = new ActionList();
		colorActionList.add(fill);
		colorActionList.add(text);
		colorActionList.add(edges);

		vis.removeAction(COLOR_ACTION);
		vis.putAction(COLOR_ACTION, colorActionList);
		
		// create the prefuse action list for running the node layout
		ActionList layoutActionList = new ActionList();
		// The layout is captured by reference. After a later setLayoutType, the new layout only
		// takes effect through another createLayout call, which setLayoutType makes only when a
		// graph with nodes exists.
		layoutActionList.add(layout);
		layoutActionList.add(new RepaintAction());

		// replace the old layout action
		vis.removeAction(LAYOUT_ACTION);
		vis.putAction(LAYOUT_ACTION, layoutActionList);

		// Create an action to react to changes in the highlighted nodes by
		// setting the node border (stroke) color.
		BorderColorAction bca = new BorderColorAction(nodesName, VisualItem.STROKECOLOR);

		ActionList focusActionList = new ActionList();
		focusActionList.add(bca);
		
		vis.removeAction(FOCUS_ACTION);
		vis.putAction(FOCUS_ACTION, focusActionList);
		
		
		// create an action list with an animated layout
		ActionList animationList = new ActionList(1000);
		animationList.setPacingFunction(new SlowInSlowOutPacer());
		
		animationList.add(new QualityControlAnimator());
		animationList.add(new VisibilityAnimator(graphName));
		animationList.add(new ColorAnimator(graphName));
		animationList.add(new RepaintAction());
		vis.removeAction(ANIMATE_ACTION);
		vis.putAction(ANIMATE_ACTION, animationList);

		// Specify that as soon as the layout action is run,
		// the animation will be performed
		vis.alwaysRunAfter(LAYOUT_ACTION, ANIMATE_ACTION);
	}
	
	public void setNodeLabelAttribute(String labelAttribute, int maxLabelLength) {
		
		System.out.println("TreeLayoutManager setting attribute: "+labelAttribute+", length: "+maxLabelLength);
		
		this.labelAttribute = labelAttribute;
		this.maxLabelLength = maxLabelLength;
		DefaultRendererFactory rendererFactory = createNodeRendererFactory(labelAttribute,maxLabelLength);
		vis.setRendererFactory(rendererFactory);
		
		return;
	}

	public void setLayoutType(int newlayoutType ) {
		
		switch( newlayoutType ) {
		case TREE_LAYOUT_NODELINK:
			// Node-link layout uses the stored orientation, and 15 is used for each of the three
			// spacing values.
			layout = new NodeLinkTreeLayout(graphName, orientation, 15, 15, 15);
			break;
		case TREE_LAYOUT_RADIAL:
			layout = new RadialTreeLayout(graphName);
			break;
		default:
			String msg = "Attempted to set TreeLayoutManager to unknown layout type.  Setting default type.";
			System.err.println(msg);
			layout = new NodeLinkTreeLayout(graphName, 2, 15, 15, 15);
			break;
		}
		layoutType = newlayoutType;
		
		// The actions are rebuilt only when a graph with nodes exists; otherwise the new layout is
		// used at the next createLayout.
		if( graph != null && graph.getNodeCount() > 0) {
			createLayout(graphName, graph);
		}
	}
	
	public void setOrientation(int orientation ) {
		
		this.orientation = orientation;
		
		// Orientation only affects node-link layouts, and is stored so later node-link layouts
		// pick it up.
		if( layout instanceof NodeLinkTreeLayout ) {
			((NodeLinkTreeLayout) layout).setOrientation(orientation);
		}
	}

	public void runColor() {
		vis.run(COLOR_ACTION);
		return;
	}
	
	public void runFocus() {
		vis.run(FOCUS_ACTION);
		vis.run(COLOR_ACTION);
		return;
	}
	
	public void run() {
		
		// This requires createLayout to have set graph, otherwise the call fails on null.
		System.out.println("Running layout.  Root: "+graph.getSpanningTree().getRoot());
		
		// Focus and color run before the layout, so borders and fills are set before positions
		// animate.
		vis.run(FOCUS_ACTION);
		vis.run(COLOR_ACTION);
		vis.run(LAYOUT_ACTION);
	}
	
    private DefaultRendererFactory createNodeRendererFactory(String attribute, int maxLength) {

    	System.out.println("TreeLayoutManager creating renderer with attribute: "+attribute+", length: "+maxLength);

    	LabelRenderer nr = new LabelRenderer(attribute);
        // The maximum label length is passed as the maximum text width in pixels, so longer text
        // is clipped.
        nr.setMaxTextWidth(maxLength);
        // draw and fill
        nr.setRenderType(LabelRenderer.RENDER_TYPE_DRAW_AND_FILL);
        nr.setHorizontalAlignment(2);
        
        // The default behavior is to have total padding 0, and this causes
        // the nodes to overwrite edges that terminate on the edge of a letter.
        // Increase the padding by 1
        int paddingSize = nr.getHorizontalPadding()+1;
        nr.setHorizontalPadding(paddingSize);
        nr.setVerticalPadding(paddingSize);
        
        DefaultRendererFactory rf = new DefaultRendererFactory(nr);
        EdgeRenderer line = new EdgeRenderer();
        rf.setDefaultEdgeRenderer(line);
        
        return rf;
    }


}

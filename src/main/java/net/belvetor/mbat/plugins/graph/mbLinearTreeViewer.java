/*
 * Shows a hierarchy loaded from a URL as a left-to-right prefuse tree and keeps its highlight
 * state in step with other graph viewers. initializeFromURL reads the graph and installs
 * renderers, named action lists, controls, focus groups and the search box. getLayoutPanel has a
 * search box and groups to work with only after that succeeds. LinearTreeFocusControl receives the
 * click, double-click and reset action names along with the same listener Vector this class
 * notifies. onEvent applies selections that come from outside. Each handling list is chained to a
 * timed animation list, so running one action name also animates its result.
 */
package net.belvetor.mbat.plugins.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.plaf.ColorUIResource;

import net.belvetor.mbat.graphViewer.mbGraph;
import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.graphViewer.mbGraphListener;
import net.belvetor.mbat.graphViewer.mbGraphViewerPluginBase;
import net.belvetor.mbat.plugins.graph.LinearTreeViewer.action.DoubleClickFilter;
import net.belvetor.mbat.plugins.graph.LinearTreeViewer.action.DoubleClickPanAction;
import net.belvetor.mbat.plugins.graph.LinearTreeViewer.action.ResetAction;
import net.belvetor.mbat.plugins.graph.LinearTreeViewer.action.SingleClickColorAction;
import net.belvetor.mbat.plugins.graph.LinearTreeViewer.action.SingleClickFilter;
import net.belvetor.mbat.plugins.graph.LinearTreeViewer.action.SingleClickPanAction;
import net.belvetor.mbat.plugins.graph.LinearTreeViewer.action.ViewerAction;
import net.belvetor.mbat.plugins.prefusecommon.actions.BorderSelectedNodes;
import net.belvetor.mbat.plugins.prefusecommon.actions.ClearNodesAction;
import net.belvetor.mbat.plugins.prefusecommon.actions.ColorSelectedEdges;
import net.belvetor.mbat.plugins.prefusecommon.actions.ColorSelectedNodes;
import net.belvetor.mbat.plugins.prefusecommon.controllers.mbWheelZoomControl;
import net.belvetor.mbat.plugins.prefusecommon.io.PrefuseReader;
import net.belvetor.mbat.plugins.prefusecommon.search.ComboBoxQueryBinding;
import net.belvetor.mbat.plugins.prefusecommon.search.JSearchComboBox;
import net.belvetor.mbat.plugins.prefusecommon.search.mbPrefixSearchTupleSet;
import net.belvetor.swing.CheckBoxGradient;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.animate.ColorAnimator;
import prefuse.action.animate.LocationAnimator;
import prefuse.action.animate.QualityControlAnimator;
import prefuse.action.animate.VisibilityAnimator;
import prefuse.action.assignment.ColorAction;
import prefuse.action.filter.FisheyeTreeFilter;
import prefuse.action.layout.CollapsedSubtreeLayout;
import prefuse.action.layout.graph.NodeLinkTreeLayout;
import prefuse.activity.SlowInSlowOutPacer;
import prefuse.controls.Control;
import prefuse.controls.ControlAdapter;
import prefuse.controls.DragControl;
import prefuse.controls.PanControl;
import prefuse.controls.ToolTipControl;
import prefuse.data.Graph;
import prefuse.data.Tuple;
import prefuse.data.search.SearchTupleSet;
import prefuse.data.tuple.TupleSet;
import prefuse.render.DefaultRendererFactory;
import prefuse.render.EdgeRenderer;
import prefuse.render.LabelRenderer;
import prefuse.util.ColorLib;
import prefuse.util.FontLib;
import prefuse.util.ui.JFastLabel;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;
import prefuse.visual.expression.InGroupPredicate;

/**
 * Acts both as the viewer plug-in and as the ActionListener for the search drop-down, whose
 * choices arrive in actionPerformed.
 */
public class mbLinearTreeViewer implements mbGraphViewerPluginBase,
		ActionListener {
	/**
	 * Listeners told about search selections; this same Vector instance is handed to
	 * LinearTreeFocusControl.
	 */
	private Vector<mbGraphListener> m_vGraphListeners = new Vector<mbGraphListener>();

	/**
	 * Starts as the empty Graph from the constructor and is replaced by the one read in
	 * initializeFromURL; getVisualizationItem and outgoing events both use it.
	 */
	private Graph graph;

	private JPanel layoutPanel;

	/**
	 * Owns the Visualization that holds every action, group and renderer named below.
	 */
	private Display display = new Display(new Visualization());

	/**
	 * Group name the graph is registered under; prefuse derives the node and edge groups
	 * "tree.nodes" and "tree.edges" from it.
	 */
	private static final String tree = "tree";

	private static final String treeNodes = "tree.nodes";

	private static final String treeEdges = "tree.edges";

	private static final String NAME_ATTRIBUTE = "name";

	private static final String ABBREV_ATTRIBUTE = "abbreviation";

	private static final String COLOR_ATTRIBUTE = "color";

	/**
	 * Keys under which setupLayoutActions registers action lists in the Visualization; each
	 * run(...) call looks its list up by one of these strings.
	 */
	private static final String LAYOUT_ACTION = "_layout_";

	private static final String COLLAPSED_LAYOUT_ACTION = "_collpased_layout_";

	private static final String SINGLE_CLICK_ACTION = "_singleClickAction_";

	private static final String DOUBLE_CLICK_ACTION = "_doubleClickAction_";

	private static final String ANIMATION_ACTION = "_animationAction_";

	private static final String RESET_ACTION = "_clearAction_";

	private static final String VIEWER_ACTION = "_viewerAction_";

	private static final String SEARCH_ACTION = "_searchAction_";

	private static final String SC_ANIMATION_ACTION = "_singleClickAnimationAction_";

	private static final String DC_ANIMATION_ACTION = "_doubleClickAnimationAction_";

	private static final String HIGHLIGHT_ANIMATION_ACTION = "_higlightAnimationAction_";

	private static final String SEARCH_ANIMATION_ACTION = "_searchAnimationAction_";

	/**
	 * The names from SC_NODES to VIEWER_HIGHLIGHTED_NODES are focus group names shared with the
	 * action classes that take them as arguments. SEARCH_NODES is registered in setupSearch and
	 * the rest in setupFocusGroups, while REPAINT_NODE_TEXT is an action key.
	 */
	public static String SC_NODES = "_singleClickedNodes_";

	public static String DC_NODES = "_doubleClickedNodes_";

	public static String DC_EXPANDED_NODES = "_doubleClickExpandedNodes_";

	public static String HIGHLIGHTED_NODES = "_highlightedNodes_";

	public static String VIEWER_SELECTED_NODES = "_viewerSelectedNodes_";

	public static String SEARCH_NODES = "_dropdownNodes_";

	public static String SEARCH_HIGHLIGHT_NODE = "_searchHighlightNode_";

	public static String VIEWER_HIGHLIGHTED_NODES = "_viewerHighlightedNodes_";

	public static String REPAINT_NODE_TEXT = "_RepaintNodeText_";

	/**
	 * Replaced whenever the label check box changes; the renderer factory is rebuilt each time
	 * because it was built around the previous instance.
	 */
	private LabelRenderer m_nodeRenderer;

	/**
	 * Created once in initializeFromURL and reused by every renderer factory built afterwards.
	 */
	private EdgeRenderer m_edgeRenderer;

	private CheckBoxGradient m_buttonDisplayLabels;

	private JSearchComboBox searchComboBox;

	/**
	 * Creates only the container and a placeholder graph; the visualization stays empty until
	 * initializeFromURL.
	 */
	public mbLinearTreeViewer() {
		layoutPanel = new JPanel(new BorderLayout());
		graph = new Graph();
	}

	public String displayName() {
		return "Linear tree view";
	}

	/**
	 * Rebuilds the panel on each call: it clears it, resets groups and view, then adds the search
	 * box, the display and a new label check box. It depends on initializeFromURL having run,
	 * since the search box, focus groups and LAYOUT_ACTION are all created there.
	 */
	public JPanel getLayoutPanel(Dimension d) {
		layoutPanel.removeAll();
		// Clear the selection groups and re-center the display
		resetDisplay();
		layoutPanel.add(searchComboBox, BorderLayout.NORTH);
		layoutPanel.add(display, BorderLayout.CENTER);

		m_buttonDisplayLabels = new CheckBoxGradient();
		m_buttonDisplayLabels.setBackground(new Color(0x00aa00));
		m_buttonDisplayLabels.setMaximumSize(new java.awt.Dimension(18, 18));
		m_buttonDisplayLabels.setMinimumSize(new java.awt.Dimension(18, 18));
		m_buttonDisplayLabels.setPreferredSize(new java.awt.Dimension(18, 18));
		m_buttonDisplayLabels.setText("Show labels");
		m_buttonDisplayLabels.setSelected(true);
		m_buttonDisplayLabels.setOpaque(false);
		// Swaps the node renderer: unchecked gives a renderer built with false and padding 8,
		// while checked repeats the setup in initializeFromURL, so the two places must be kept in
		// step.
		m_buttonDisplayLabels.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				boolean displayLabels = ((JCheckBox) event.getSource())
						.isSelected();
				if (displayLabels == false) {
					m_nodeRenderer = new mbLabelRenderer(false,
							ABBREV_ATTRIBUTE);
					m_nodeRenderer.setHorizontalPadding(8);
				} else {
					m_nodeRenderer = new mbLabelRenderer(true, ABBREV_ATTRIBUTE);
					m_nodeRenderer.setRenderType(LabelRenderer.RENDER_TYPE_DRAW_AND_FILL);
					m_nodeRenderer
							.setHorizontalAlignment(2);
					// a little extra padding around the label
					int padding = m_nodeRenderer.getHorizontalPadding() + 1;
					// Padding is one more than the new renderer's default horizontal padding and
					// is applied in both directions; a default of 2, for example, gives 3.
					m_nodeRenderer.setHorizontalPadding(padding);
					m_nodeRenderer.setVerticalPadding(padding);
				}
				m_nodeRenderer.setRoundedCorner(8, 8); // round the corners

				// The factory is rebuilt around the new node renderer, while edges keep
				// m_edgeRenderer.
				DefaultRendererFactory rf = new DefaultRendererFactory(m_nodeRenderer);
				rf.add(new InGroupPredicate(treeEdges), m_edgeRenderer);
				display.getVisualization().setRendererFactory(rf);
				// Layout runs first, and through alwaysRunAfter ANIMATION_ACTION after it, so
				// positions are recomputed with the new renderer; REPAINT_NODE_TEXT then sets text
				// back to black and repaints.
				display.getVisualization().run(LAYOUT_ACTION);
				display.getVisualization().run(REPAINT_NODE_TEXT);

				layoutPanel.validate();
			}
		});

		layoutPanel.add(m_buttonDisplayLabels, BorderLayout.SOUTH);
		return layoutPanel;
	}

	/**
	 * Applies a selection from another viewer using bit flags: 0x100 clears both viewer groups
	 * first, 0x1 adds the node, and 0x10 removes it only when 0x1 is absent. For example, 0x101
	 * leaves the node as the sole selection, while 0x110 clears and then removes. A node id of 0
	 * runs RESET_ACTION instead and ignores the flags.
	 */
	public void onEvent(mbGraphEvent event) {
		int eventId = event.getID();
		int nodeId = event.getNodeID();
		if (nodeId == 0) {
			// Reset all highlighed nodes
			display.getVisualization().run(RESET_ACTION);
			return;
		}

		if ((eventId & 0x100) == 0x100) {
			display.getVisualization().getGroup(VIEWER_SELECTED_NODES).clear();
			display.getVisualization().getGroup(VIEWER_HIGHLIGHTED_NODES)
					.clear();
		}

		if ((eventId & 0x1) == 0x1) {
			NodeItem visItem = getVisualizationItem(nodeId);
			// An unknown node ends the event here, after any 0x100 clear has already taken place.
			if (visItem == null) {
				return;
			}
			display.getVisualization().getGroup(VIEWER_SELECTED_NODES)
					.addTuple(visItem);
			display.getVisualization().getGroup(VIEWER_HIGHLIGHTED_NODES)
					.addTuple(visItem);
			// HIGHLIGHT_ANIMATION_ACTION follows automatically; it is built by getAnimationAction
			// with VIEWER_SELECTED_NODES as its pan group.
			display.getVisualization().run(VIEWER_ACTION);
		} else if ((eventId & 0x10) == 0x10) {
			NodeItem visItem = getVisualizationItem(nodeId);
			if (visItem == null) {
				return;
			}
			display.getVisualization().getGroup(VIEWER_SELECTED_NODES)
					.removeTuple(visItem);
			display.getVisualization().getGroup(VIEWER_HIGHLIGHTED_NODES)
					.removeTuple(visItem);
			display.getVisualization().run(VIEWER_ACTION);
		}

	}

	/**
	 * Maps an event node id to its node row in graph and then to its visual item in the "tree"
	 * group; when no visual item exists it logs and returns null.
	 */
	private NodeItem getVisualizationItem(int nodeId) {
		int nodeIndex = graph.getNodeIndex(nodeId);
		Tuple nodeTuple = graph.getNode(nodeIndex);
		NodeItem visItem = (NodeItem) display.getVisualization().getVisualItem(
				tree, nodeTuple);
		if (visItem == null) {
			System.err.println("Node item is null! : node_id= " + nodeId);
			return null;
		}
		return visItem;
	}

	/**
	 * Only logs its argument and returns false; a view is built only through initializeFromURL.
	 */
	public boolean initializeFromDataStructure(mbGraph dataStructure) {
		System.out.println("Initializing LR tree using internal datastructure");
		System.out.println("datastructure: " + dataStructure);
		return false;
	}

	/**
	 * Reads the graph with PrefuseReader and builds the whole visualization around it. An
	 * IOException returns false before graph is reassigned or anything is registered.
	 */
	public boolean initializeFromURL(URL sourceUrl) {
		try {
			PrefuseReader reader = new PrefuseReader();
			graph = reader.openGraph(sourceUrl);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		display.getVisualization().addGraph(tree, graph);
		// Edges ignore the mouse and nodes receive it, so controls see only node items.
		display.getVisualization().setInteractive(treeEdges, null, false);
		display.getVisualization().setInteractive(treeNodes, null, true);

		m_nodeRenderer = new mbLabelRenderer(true, ABBREV_ATTRIBUTE);
		m_nodeRenderer.setRenderType(LabelRenderer.RENDER_TYPE_DRAW_AND_FILL);
		m_nodeRenderer.setHorizontalAlignment(2);
		// a little extra padding around the label
		int paddingSize = m_nodeRenderer.getHorizontalPadding() + 1;
		m_nodeRenderer.setHorizontalPadding(paddingSize);
		m_nodeRenderer.setVerticalPadding(paddingSize);
		m_nodeRenderer.setRoundedCorner(8, 8); // round the corners

		m_edgeRenderer = new EdgeRenderer(1);

		// Nodes get the label renderer by default; items in tree.edges match the predicate and get
		// the edge renderer.
		DefaultRendererFactory rf = new DefaultRendererFactory(m_nodeRenderer);
		rf.add(new InGroupPredicate(treeEdges), m_edgeRenderer);
		display.getVisualization().setRendererFactory(rf);

		// Actions, focus groups and the search column all exist before the first LAYOUT_ACTION
		// run, which lays out the tree and then animates it through ANIMATION_ACTION.
		setupLayoutActions();
		setupDisplayControllers();
		setupFocusGroups();
		setupSearch();
		display.getVisualization().run(LAYOUT_ACTION);// generates the layout

		return true;
	}

	/**
	 * Builds shared action instances once and assembles them into lists: each handling list
	 * refilters, lays out and recolors, and alwaysRunAfter chains it to a 300 ms animation list.
	 * Because layout, subLayout, textColorAction and the color actions are shared, a change to one
	 * of them affects every list holding it.
	 */
	private void setupLayoutActions() {
		// left-to-right tree layout
		NodeLinkTreeLayout layout = new NodeLinkTreeLayout(tree,
				0, 60, 5, 8);
		// The layout numbers give 60 between depth levels, 5 between siblings and 8 between
		// subtrees. CollapsedSubtreeLayout places nodes of collapsed subtrees at their visible
		// ancestor, so they animate in and out from there.
		CollapsedSubtreeLayout subLayout = new CollapsedSubtreeLayout(tree,
				0);
		ColorAction textColorAction = new ColorAction(treeNodes,
				VisualItem.TEXTCOLOR, ColorLib.gray(0));
		// Node fill comes from each node's color column (see NodeColorAction).
		ColorAction fill = new NodeColorAction(treeNodes);
		ColorAction strokeColor = new ColorAction(treeNodes,
				VisualItem.STROKECOLOR, ColorLib.gray(0));
		ColorAction edges = new ColorAction(treeEdges, VisualItem.STROKECOLOR,
				Color.LIGHT_GRAY.getRGB());

		// storing different types of actions
		ActionList layoutActionList = new ActionList();
		// The fisheye filter decides which nodes are visible, keeping those within distance 2 of
		// the focus items.
		layoutActionList.add(new FisheyeTreeFilter(tree, 2));
		// Magnification,then Node/Edge look, then animation
		layoutActionList.add(layout);
		layoutActionList.add(subLayout);
		layoutActionList.add(textColorAction);
		layoutActionList.add(fill);
		layoutActionList.add(strokeColor);
		layoutActionList.add(edges);

		// ACTION LIST FOR THE ANIMATION OF LAYOUT/FILTER CHANGE
		ActionList animationAction = new ActionList(300);
		// 300 ms with slow-in/slow-out pacing; QualityControlAnimator lowers render quality while
		// it runs, and the visibility, location and color animators interpolate from start to end
		// values.
		animationAction.setPacingFunction(new SlowInSlowOutPacer());
		animationAction.add(new QualityControlAnimator());
		animationAction.add(new VisibilityAnimator(tree));
		animationAction.add(new LocationAnimator(treeNodes));
		animationAction.add(new ColorAnimator(treeNodes));
		animationAction.add(new RepaintAction());

		// ACTION LIST FOR SINGLE CLICK ACTION HANDLING
		ActionList singleClickHandling = new ActionList();
		singleClickHandling.add(new SingleClickFilter(SC_NODES)); // SCFilter
		singleClickHandling.add(layout);
		singleClickHandling.add(subLayout);
		singleClickHandling.add(textColorAction);
		// SingleClickColorAction needs the visualization instance
		SingleClickColorAction singleClickColorAction = new SingleClickColorAction(
				display.getVisualization(), treeNodes,
				mbLinearTreeViewer.VIEWER_HIGHLIGHTED_NODES);
		singleClickHandling.add(singleClickColorAction);

		singleClickHandling.add(strokeColor);
		singleClickHandling.add(edges);

		// ACTION LIST FOR SINGLE CLICK ANIMATION
		ActionList singleClickAnimation = new ActionList(300);
		singleClickAnimation.setPacingFunction(new SlowInSlowOutPacer());
		singleClickAnimation.add(new SingleClickPanAction(display, display
				.getVisualization(), mbLinearTreeViewer.SC_NODES));
		singleClickAnimation.add(new QualityControlAnimator());
		singleClickAnimation.add(new VisibilityAnimator(tree));
		singleClickAnimation.add(new LocationAnimator(treeNodes));
		singleClickAnimation.add(new ColorAnimator(treeNodes));
		singleClickAnimation.add(new RepaintAction());

		// ACTION LIST FOR DOUBLE CLICK ACTION HANDLING
		ActionList doubleClickHandling = new ActionList();
		// The double-click filter works from the shared EventInformation singleton, which
		// LinearTreeFocusControl also receives.
		doubleClickHandling.add(new DoubleClickFilter(EventInformation
				.getInstance()));
		// Need Post-Filter processing of fish eye transform and pan
		doubleClickHandling.add(layout);
		doubleClickHandling.add(subLayout);
		doubleClickHandling.add(textColorAction);
		// Double-click results are colored and bordered from HIGHLIGHTED_NODES, not from DC_NODES.
		doubleClickHandling.add(new ColorSelectedNodes(HIGHLIGHTED_NODES,
				treeNodes));
		doubleClickHandling.add(new BorderSelectedNodes(HIGHLIGHTED_NODES));
		doubleClickHandling.add(new ColorSelectedEdges(HIGHLIGHTED_NODES,
				treeEdges));
		doubleClickHandling.add(new RepaintAction());

		// ACTION LIST FOR DOUBLE CLICK ANIMATION
		ActionList doubleClickAnimation = new ActionList(300);
		doubleClickAnimation.setPacingFunction(new SlowInSlowOutPacer());
		doubleClickAnimation.add(new DoubleClickPanAction(display, display
				.getVisualization(),
				mbLinearTreeViewer.HIGHLIGHTED_NODES));
		doubleClickAnimation.add(new QualityControlAnimator());
		doubleClickAnimation.add(new VisibilityAnimator(tree));
		doubleClickAnimation.add(new LocationAnimator(treeNodes));
		doubleClickAnimation.add(new ColorAnimator(treeNodes));
		doubleClickAnimation.add(new RepaintAction());

		// ACTION LIST FOR RESET ACTION HANDLING
		ActionList resetHandling = new ActionList();
		ClearNodesAction clearNodesAction = new ClearNodesAction(treeNodes);
		// Reset has no animation list chained to it; it runs ResetAction, then ClearNodesAction on
		// tree.nodes, then a repaint.
		resetHandling.add(new ResetAction());
		resetHandling.add(clearNodesAction);
		resetHandling.add(new RepaintAction());

		// ACTION LIST FOR VIEWER
		ActionList viewerHandling = new ActionList();
		// The viewer and search lists have the same shape as the double-click list but read
		// VIEWER_SELECTED_NODES and SEARCH_HIGHLIGHT_NODE. The viewer list has no RepaintAction of
		// its own and relies on the one in its animation list.
		viewerHandling.add(new ViewerAction(VIEWER_SELECTED_NODES));
		viewerHandling.add(layout);
		viewerHandling.add(subLayout);
		viewerHandling.add(textColorAction);
		viewerHandling.add(new ColorSelectedNodes(VIEWER_SELECTED_NODES,
				treeNodes));
		viewerHandling.add(new BorderSelectedNodes(VIEWER_SELECTED_NODES));
		viewerHandling.add(new ColorSelectedEdges(VIEWER_SELECTED_NODES,
				treeEdges));
		ActionList viewerEventAnimation = getAnimationAction(VIEWER_SELECTED_NODES);

		// ACTION LIST FOR SEARCH
		ActionList searchHandling = new ActionList();
		searchHandling.add(new ViewerAction(SEARCH_HIGHLIGHT_NODE));
		searchHandling.add(layout);
		searchHandling.add(subLayout);
		searchHandling.add(textColorAction);
		searchHandling.add(new ColorSelectedNodes(SEARCH_HIGHLIGHT_NODE,
				treeNodes));
		searchHandling.add(new BorderSelectedNodes(SEARCH_HIGHLIGHT_NODE));
		searchHandling.add(new ColorSelectedEdges(SEARCH_HIGHLIGHT_NODE,
				treeEdges));
		searchHandling.add(new RepaintAction());
		ActionList searchAnimation = getAnimationAction(SEARCH_HIGHLIGHT_NODE);

		ActionList repaintTextAction = new ActionList();
		// Sets every node's text color to black and repaints without a relayout; the label check
		// box runs it after a renderer swap.
		repaintTextAction.add(new ColorAction(treeNodes, VisualItem.TEXTCOLOR,
				ColorLib.gray(0)));
		repaintTextAction.add(new RepaintAction());

		display.getVisualization().putAction(LAYOUT_ACTION, layoutActionList);
		// The collapsed-subtree layout is also registered on its own under
		// COLLAPSED_LAYOUT_ACTION.
		display.getVisualization().putAction(COLLAPSED_LAYOUT_ACTION, subLayout);
		display.getVisualization().putAction(SINGLE_CLICK_ACTION,
				singleClickHandling);
		display.getVisualization().putAction(DOUBLE_CLICK_ACTION,
				doubleClickHandling);
		display.getVisualization().putAction(ANIMATION_ACTION, animationAction);
		display.getVisualization().putAction(RESET_ACTION, resetHandling);
		display.getVisualization().putAction(VIEWER_ACTION, viewerHandling);
		display.getVisualization().putAction(SEARCH_ACTION, searchHandling);
		display.getVisualization().putAction(REPAINT_NODE_TEXT,
				repaintTextAction);

		display.getVisualization().putAction(SC_ANIMATION_ACTION, singleClickAnimation);
		display.getVisualization().putAction(DC_ANIMATION_ACTION, doubleClickAnimation);
		display.getVisualization().putAction(HIGHLIGHT_ANIMATION_ACTION,viewerEventAnimation);
		display.getVisualization().putAction(SEARCH_ANIMATION_ACTION,searchAnimation);

		// Each animation list now starts whenever its handling list is run, so callers run only
		// the handling name.
		display.getVisualization().alwaysRunAfter(SINGLE_CLICK_ACTION,SC_ANIMATION_ACTION);
		display.getVisualization().alwaysRunAfter(LAYOUT_ACTION, ANIMATION_ACTION);
		display.getVisualization().alwaysRunAfter(DOUBLE_CLICK_ACTION,DC_ANIMATION_ACTION);
		display.getVisualization().alwaysRunAfter(VIEWER_ACTION,HIGHLIGHT_ANIMATION_ACTION);
		display.getVisualization().alwaysRunAfter(SEARCH_ACTION,SEARCH_ANIMATION_ACTION);

	}

	/**
	 * Installs the mouse controls in this order: drag, pan, wheel zoom, the tree focus control,
	 * the name tooltip and the hover highlighter.
	 */
	private void setupDisplayControllers() {
		// initialize controls
		display.addControlListener(new DragControl());
		display.addControlListener(new PanControl());

		display.addControlListener(new mbWheelZoomControl());

		// Receives the action names, the listener Vector, graph and the EventInformation
		// singleton; graph here must be the one just loaded, so this call follows the read in
		// initializeFromURL.
		display.addControlListener(new LinearTreeFocusControl(display
				.getVisualization(), SINGLE_CLICK_ACTION, DOUBLE_CLICK_ACTION,
				RESET_ACTION, m_vGraphListeners, graph, EventInformation
						.getInstance()));

		final JFastLabel toolTipLabel = new JFastLabel();
		final ToolTipControl toolTipControl = new ToolTipControl(NAME_ATTRIBUTE);
		// Entering a node puts its full name in the label and outlines it in black; exiting
		// restores the abbreviation and the target stroke color left by the color actions.
		final Control hoverControl = new ControlAdapter() {
			public void itemEntered(VisualItem item, MouseEvent e) {
				if (item.isInGroup(treeNodes)) {
					toolTipLabel.setText(item.getString(NAME_ATTRIBUTE));
					item.setStrokeColor(ColorLib.rgb(0, 0, 0));
					item.getVisualization().repaint();
				}

			}

			public void itemExited(VisualItem item, MouseEvent e) {
				if (item.isInGroup(treeNodes)) {
					toolTipLabel.setText(item.getString(ABBREV_ATTRIBUTE));
					item.setStrokeColor(item.getEndStrokeColor());
					item.getVisualization().repaint();
				}

			}
		};
		display.addControlListener(toolTipControl);
		display.addControlListener(hoverControl);

		display.setBackground(new ColorUIResource(137, 152, 175));
	}

	/**
	 * Registers the focus groups that the actions and resetDisplay read; getGroup returns null for
	 * a name never registered, so this must precede any reset.
	 */
	private void setupFocusGroups() {
		// single clicked nodes
		display.getVisualization().addFocusGroup(SC_NODES);
		// double clicked nodes
		display.getVisualization().addFocusGroup(DC_NODES);
		// nodes expanded due to a double click
		display.getVisualization().addFocusGroup(DC_EXPANDED_NODES);
		display.getVisualization().addFocusGroup(HIGHLIGHTED_NODES);
		display.getVisualization()
				.addFocusGroup(mbLinearTreeViewer.VIEWER_SELECTED_NODES);
		display.getVisualization().addFocusGroup(SEARCH_HIGHLIGHT_NODE);
		display.getVisualization().addFocusGroup(VIEWER_HIGHLIGHTED_NODES);
	}

	/**
	 * Empties every group from setupFocusGroups, leaving SEARCH_NODES, centers the view and reruns
	 * the layout. The center uses integer halves of the display size: 451 by 300 gives (225, 150),
	 * and a display not yet sized gives (0, 0).
	 */
	private void resetDisplay() {
		// Reset all groups
		display.getVisualization().getGroup(SC_NODES).clear();
		display.getVisualization().getGroup(DC_NODES).clear();
		display.getVisualization().getGroup(DC_EXPANDED_NODES).clear();
		display.getVisualization().getGroup(HIGHLIGHTED_NODES).clear();
		display.getVisualization().getGroup(VIEWER_SELECTED_NODES).clear();
		display.getVisualization().getGroup(SEARCH_HIGHLIGHT_NODE).clear();
		display.getVisualization().getGroup(VIEWER_HIGHLIGHTED_NODES).clear();

		Point2D center = new Point2D.Double();
		center.setLocation(display.getWidth() / 2, display.getHeight() / 2);
		display.panToAbs(center);

		display.getVisualization().run(LAYOUT_ACTION);

	}

	/**
	 * Adds a computed concat_field column to the node group that joins abbreviation and name with
	 * a space; abbreviation "AB" and name "Alpha" give "AB Alpha". A prefix search over that
	 * column is bound to a combo box, and its result set becomes the SEARCH_NODES focus group that
	 * actionPerformed scans.
	 */
	private void setupSearch() {
		TupleSet nodesSet = display.getVisualization().getVisualGroup(treeNodes);
		// Create a column for searching with both abbreviation and full names
		String expression = "CONCAT_WS(\' \', " + ABBREV_ATTRIBUTE + ", "
				+ NAME_ATTRIBUTE + ")";
		nodesSet.addColumn("concat_field", expression);

		mbPrefixSearchTupleSet searchTupleSet = new mbPrefixSearchTupleSet();

		ComboBoxQueryBinding searchBinding = new ComboBoxQueryBinding(nodesSet,
				"concat_field", searchTupleSet);
		SearchTupleSet searchResults = searchBinding.getSearchSet();
		display.getVisualization().addFocusGroup(SEARCH_NODES, searchResults);

		searchComboBox = searchBinding.createSearchComboBox();
		searchComboBox.setFont(FontLib.getFont("Gerogia", Font.PLAIN, 12));
		searchComboBox.setBounds(10, display.getHeight() - 40, display
				.getWidth(), 30);
		searchComboBox.setLabelText("Search: ");
		searchComboBox.setForeground(Color.white);
		searchComboBox.setShowBorder(false);
		searchComboBox.setBackground(new Color(0x3A3A3A));
		// Registering this object makes each drop-down choice call actionPerformed.
		searchComboBox.getDropDownBox().addActionListener(this);

	}

	/**
	 * Builds a 300 ms animation list like the hand-built ones, with a SingleClickPanAction on
	 * panGroup placed first when panGroup is not null.
	 */
	private ActionList getAnimationAction(String panGroup) {
		ActionList animationAction = new ActionList(300);
		animationAction.setPacingFunction(new SlowInSlowOutPacer());
		if (panGroup != null) {
			SingleClickPanAction autoPan = new SingleClickPanAction(display,
					display.getVisualization(), panGroup);
			animationAction.add(autoPan);
		}
		animationAction.add(new QualityControlAnimator());
		animationAction.add(new VisibilityAnimator(tree));
		animationAction.add(new LocationAnimator(treeNodes));
		animationAction.add(new ColorAnimator(treeNodes));
		animationAction.add(new RepaintAction());
		return animationAction;
	}

	/**
	 * Turns a drop-down entry back into a node, tells listeners and highlights it. Entries are
	 * split at ']': "[AB] Alpha" gives "[AB" and " Alpha", hence abbreviation "AB" and name
	 * "Alpha". An entry without ']' stops here, and only the text before any second ']' counts as
	 * the name.
	 */
	public void actionPerformed(ActionEvent event) {
		JComboBox source = (JComboBox) event.getSource();
		String selectedItem = (String) source.getSelectedItem();
		source.setSelectedItem(selectedItem);
		// items are expected in the form "[abbreviation] name"
		String[] tokens = selectedItem.split("\\]");
		if (tokens.length < 2) {
			return;
		}
		String nodeAbbreviation = tokens[0].trim();
		nodeAbbreviation = nodeAbbreviation.replaceFirst("\\[", "");
		String nodeName = tokens[1].trim();
		TupleSet searchTuples = display.getVisualization().getGroup(SEARCH_NODES);

		Tuple selectedTuple = null;
		Iterator<Tuple> itr = searchTuples.tuples();
		// The first tuple in SEARCH_NODES whose trimmed name and abbreviation both match wins; if
		// none matches, the method ends without sending anything.
		while (itr.hasNext()) { // for each tuple in the search group
			Tuple currentTuple = itr.next();
			String currentTupleName = currentTuple.getString(NAME_ATTRIBUTE)
					.trim();
			String currentTupleAbbreviation = currentTuple.getString(
					ABBREV_ATTRIBUTE).trim();
			if (currentTupleName.equals(nodeName)
					&& currentTupleAbbreviation.equals(nodeAbbreviation)) {
				selectedTuple = currentTuple;
				break;
			}
		}

		if (selectedTuple == null) {
			return;
		}
		// 0x101 asks listeners to clear their selection and select this node, the same bits
		// onEvent reads; the node id comes from the tuple's id column.
		int eventMask = 0x100 | 0x1;
		mbGraphEvent graphEvent;
		graphEvent = new mbGraphEvent(graph, eventMask, selectedTuple
				.getInt("id"));
		for (mbGraphListener listener : m_vGraphListeners) {
			listener.onEvent(graphEvent);
		}
		// setTuple replaces the group's contents, so only one search hit is highlighted;
		// SEARCH_ACTION recolors it and is followed by SEARCH_ANIMATION_ACTION, whose pan group is
		// SEARCH_HIGHLIGHT_NODE.
		display.getVisualization().getGroup(SEARCH_HIGHLIGHT_NODE).setTuple(
				selectedTuple);
		display.getVisualization().run(SEARCH_ACTION);

	}

	public void addGraphListener(mbGraphListener listener) {
		m_vGraphListeners.add(listener);

	}

	/**
	 * Returns the live Vector rather than a copy, so changes made through it reach every holder of
	 * that instance.
	 */
	public Vector<mbGraphListener> getGraphListeners() {
		return m_vGraphListeners;
	}

	public void removeGraphListener(mbGraphListener listener) {
		m_vGraphListeners.remove(listener);

	}

	public void setSize(int width, int height) {
	}

	/**
	 * Takes node fill straight from each item's color column, read as a packed prefuse color int,
	 * with no default applied.
	 */
	public class NodeColorAction extends ColorAction {
		public NodeColorAction(String group) {
			super(group, VisualItem.FILLCOLOR);
		}

		public int getColor(VisualItem item) {
			return item.getInt(COLOR_ATTRIBUTE);
		}
	}

	/**
	 * Prints the abbreviations in VIEWER_HIGHLIGHTED_NODES once, when the run reaches frac 1.0,
	 * each followed by ", ".
	 */
	public class DebugAction extends Action {
		public void run(double frac) {
			if (frac == 1.0) {
				Iterator<VisualItem> it = display.getVisualization().items(
						VIEWER_HIGHLIGHTED_NODES);
				System.out.println("--Highlighted Nodes--");
				StringBuffer sb = new StringBuffer();
				while (it.hasNext()) {
					VisualItem vi = it.next();
					sb.append(vi.getString(ABBREV_ATTRIBUTE) + ", ");
				}
				System.out.println(sb.toString());
				System.out.println("------------");
			}
		}
	}

	/**
	 * Loads the file named by the first argument, or a fixed default path, and shows the frame
	 * whether or not loading succeeded; the 450 by 450 panel is added only after a successful
	 * load.
	 */
	public static void main(String[] args) throws MalformedURLException {
		JFrame frame = new JFrame("LR tree view");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		mbLinearTreeViewer viewer = new mbLinearTreeViewer();
		// the hierarchy file named by the first argument
		String sPath = (args.length > 0) ? args[0] : "/data/atlases/example/E06/E06.labels.ilf";
		boolean ret = viewer.initializeFromURL(new java.io.File(sPath).toURI().toURL());
		if (ret) {
			Dimension d = new Dimension(450, 450);
			JPanel panel = viewer.getLayoutPanel(d);
			frame.getContentPane().add(panel);
			frame.setSize(d);
		}
		frame.show();

	}
}

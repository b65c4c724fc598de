/*
 * Builds a prefuse radial tree view of a graph read from a URL and keeps a focus group of selected
 * nodes in step with incoming graph events. initializeFromURL loads the graph, registers it under
 * the group "tree", installs renderers, named action lists, mouse controls, the selection focus
 * group and the search binding. getLayoutPanel then puts the search box, the display and a label
 * toggle into one panel and runs the layout. onEvent adds nodes to or removes them from the
 * selection group and runs a recoloring list, which is chained so the animation list follows it.
 * The listener vector is handed to the double-click control, the search control and the search
 * highlight action so they can send events out. searchComboBox is only created inside
 * initializeFromURL, so that method must succeed before getLayoutPanel is called.
 */
package net.belvetor.mbat.plugins.graph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.plaf.ColorUIResource;

import net.belvetor.mbat.graphViewer.mbGraph;
import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.graphViewer.mbGraphListener;
import net.belvetor.mbat.graphViewer.mbGraphViewerPluginBase;
import net.belvetor.mbat.plugins.prefusecommon.actions.BorderSelectedNodes;
import net.belvetor.mbat.plugins.prefusecommon.actions.ClearNodesAction;
import net.belvetor.mbat.plugins.prefusecommon.actions.ColorSelectedEdges;
import net.belvetor.mbat.plugins.prefusecommon.actions.ColorSelectedNodes;
import net.belvetor.mbat.plugins.prefusecommon.controllers.mbDoubleClickControl;
import net.belvetor.mbat.plugins.prefusecommon.controllers.mbWheelZoomControl;
import net.belvetor.mbat.plugins.prefusecommon.io.PrefuseReader;
import net.belvetor.mbat.plugins.prefusecommon.search.ComboBoxQueryBinding;
import net.belvetor.mbat.plugins.prefusecommon.search.JSearchComboBox;
import net.belvetor.mbat.plugins.prefusecommon.search.SearchHighlightAction;
import net.belvetor.mbat.plugins.prefusecommon.search.mbPrefixSearchTupleSet;
import net.belvetor.mbat.plugins.prefusecommon.util.NodeLocator;
import net.belvetor.swing.CheckBoxGradient;

import prefuse.Constants;
import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.ActionList;
import prefuse.action.RepaintAction;
import prefuse.action.animate.ColorAnimator;
import prefuse.action.animate.QualityControlAnimator;
import prefuse.action.animate.VisibilityAnimator;
import prefuse.action.assignment.ColorAction;
import prefuse.activity.SlowInSlowOutPacer;
import prefuse.controls.Control;
import prefuse.controls.ControlAdapter;
import prefuse.controls.DragControl;
import prefuse.controls.PanControl;
import prefuse.controls.ToolTipControl;
import prefuse.data.Graph;
import prefuse.data.Tuple;
import prefuse.data.event.TupleSetListener;
import prefuse.data.search.SearchTupleSet;
import prefuse.data.tuple.TupleSet;
import prefuse.render.AbstractShapeRenderer;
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
 * Visualization to provide a radial tree view of a graph.
 * 
 */
public class mbRadialViewer implements mbGraphViewerPluginBase {
    /**
     * The same vector object is passed to the double-click control, the search control and the
     * search highlight action.
     */
    private Vector<mbGraphListener> m_vGraphListeners = new Vector<mbGraphListener>();
    /**
     * Reused on every getLayoutPanel call, which empties it and adds its children again.
     */
    private JPanel layoutPanel = new JPanel(new BorderLayout());
    /**
     * Stays null until setupSearch runs from initializeFromURL.
     */
    private JSearchComboBox searchComboBox;

    /**
     * Its Visualization holds every group, renderer factory and named action used here, and all of
     * them are reached through display.getVisualization().
     */
    private Display display = new Display(new Visualization());
    /**
     * Replaced by the graph read in initializeFromURL; getVisualizationItem resolves node keys
     * against this field.
     */
    private Graph graph = new Graph();

    /**
     * Registering the graph under "tree" makes prefuse create the "tree.nodes" and "tree.edges"
     * subgroups named below.
     */
    private static final String tree = "tree";
    private static final String treeNodes = "tree.nodes";
    private static final String treeEdges = "tree.edges";
    /**
     * Columns read from node tuples: abbreviation gives labels and search text, color gives the
     * packed fill color, name gives hover text and search text.
     */
    private static final String ABBREV_ATTRIBUTE = "abbreviation";
    private static final String COLOR_ATTRIBUTE = "color";
    private static final String NAME_ATTRIBUTE = "name";

    /**
     * Keys under which setupLayoutActions registers its action lists; run(key) on the
     * visualization starts the matching list.
     */
    private static final String LAYOUT_ACTION = "_layoutAction_";
    private static final String ANIMATE_ACTION = "_animateAction_";
    private static final String UPDATE_GRAPH_PANEL =
        "_updateGraphPanelAction_";
    private static final String HANDLE_NODE_SELECTION =
        "_updateAnatomoyPanelAction_";
    private static final String SEARCH_ACTION = "_searchAction_";
    private static final String CLEAR_GRAPH_ACTION =
        "_clearGraphPanelAction_";
    private static final String REPAINT_NODE_TEXT =
        "_repaintTextAction_";

    /**
     * mbSearchControl reads this group through the same literal string, so the two must stay
     * equal.
     */
    public static final String SELECTED_NODES= "_selectednodes_";
    /**
     * Duration in milliseconds of the pan animation in onEvent.
     */
    private static final int DEF_ANIMATE_TIME = 600; 

    /**
     * Replaced each time the label toggle changes, together with a new renderer factory.
     */
    private NodeTextRenderer m_nodeRenderer;
    private EdgeRenderer m_edgeRenderer;
    /**
     * A new check box is created on each getLayoutPanel call.
     */
    private CheckBoxGradient m_buttonDisplayLabels;

    // ---------------------------- "Public" Methods -------------------------

    public String displayName() {
        return "Radial tree viewer";
    }

    public JPanel getLayoutPanel(Dimension d) {
        // Removing everything first keeps repeated calls from stacking duplicate children.
        layoutPanel.removeAll();
        layoutPanel.add(searchComboBox, BorderLayout.NORTH);
        
        // The display gets its size before LAYOUT_ACTION runs.
        display.setSize(d);
        display.getVisualization().run(LAYOUT_ACTION);
        layoutPanel.add(display, BorderLayout.CENTER);

        // Show/hide labels button
        m_buttonDisplayLabels = new CheckBoxGradient();
        m_buttonDisplayLabels.setBackground( new Color(0xAA00) );
        m_buttonDisplayLabels.setMaximumSize( new Dimension(18, 18) );
        m_buttonDisplayLabels.setMinimumSize( new Dimension(18, 18) );
        m_buttonDisplayLabels.setPreferredSize( new Dimension(18, 18) );
        m_buttonDisplayLabels.setText("Show labels");
        m_buttonDisplayLabels.setSelected(true);
        m_buttonDisplayLabels.setOpaque(false);
        m_buttonDisplayLabels.setActionCommand("displayLabels");
        // Instead of flipping the existing renderer, the toggle builds a new NodeTextRenderer and
        // a new factory holding it plus the existing edge renderer, because the visualization
        // takes renderers from its factory.
        m_buttonDisplayLabels.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                boolean displayLabels =
                    ((JCheckBox) event.getSource()).isSelected();

                if (!displayLabels) {
                    // Without labels the node keeps a fixed horizontal padding of 8 instead of the
                    // default-plus-one padding used with labels.
                    m_nodeRenderer = new NodeTextRenderer(false, ABBREV_ATTRIBUTE);
                    m_nodeRenderer.setHorizontalPadding(8);
                }
                else {
                    m_nodeRenderer = new NodeTextRenderer(true, ABBREV_ATTRIBUTE);
                    m_nodeRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_DRAW_AND_FILL);
                    m_nodeRenderer.setHorizontalAlignment(Constants.CENTER);
                    // Same padding rule as initializeFromURL: the renderer's horizontal padding
                    // plus one, applied both horizontally and vertically.
                    int padding = m_nodeRenderer.getHorizontalPadding() + 1;
                    m_nodeRenderer.setHorizontalPadding(padding);
                    m_nodeRenderer.setVerticalPadding(padding);
                }

                m_nodeRenderer.setRoundedCorner(8, 8); // round the corners
                DefaultRendererFactory rf = new DefaultRendererFactory(m_nodeRenderer);
                rf.add(new InGroupPredicate(treeEdges), m_edgeRenderer);
                // Installing the factory is what makes the new renderer take effect.
                display.getVisualization().setRendererFactory(rf);
                // Runs the layout again for the changed node shapes, then resets text color to
                // black and repaints.
                display.getVisualization().run(LAYOUT_ACTION);
                display.getVisualization().run(REPAINT_NODE_TEXT);
                // Revalidation lets the panel lay out its children again after the change.
                layoutPanel.validate();
            }
        });
        layoutPanel.add(m_buttonDisplayLabels, BorderLayout.SOUTH);
        layoutPanel.validate();
        return layoutPanel;
    }

    public void addGraphListener( mbGraphListener listener ) {
        m_vGraphListeners.add(listener);
    }
    
    /**
     * Returns the live field, so changes made by callers affect who receives events.
     */
    public Vector<mbGraphListener> getGraphListeners() {
        return m_vGraphListeners;
    }

    public void removeGraphListener(mbGraphListener listener) {
        m_vGraphListeners.remove(listener);
    }

    public boolean initializeFromDataStructure(mbGraph dataStructure) {
        System.out.println("Initialize internal data structure here..!");
        System.out.println("datastructure: " + dataStructure);
        return true;
    }

    /**
     * Returns false on an IOException before anything is registered, leaving the visualization
     * without the graph; otherwise it does all setup and returns true.
     */
    public boolean initializeFromURL(URL sourceUrl) {
        try {
            PrefuseReader reader = new PrefuseReader();
            graph = reader.openGraph(sourceUrl);
        }
        catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // addGraph creates the visual items for nodes and edges in the "tree" group.
        display.getVisualization().addGraph(tree, graph);
        // Edges are made non-interactive and nodes interactive, so controls receive mouse events
        // for nodes.
        display.getVisualization().setInteractive(treeEdges, null, false);
        display.getVisualization().setInteractive(treeNodes, null, true);

        m_nodeRenderer = new NodeTextRenderer(true, ABBREV_ATTRIBUTE);
        m_nodeRenderer.setRenderType(AbstractShapeRenderer.RENDER_TYPE_DRAW_AND_FILL);
        m_nodeRenderer.setHorizontalAlignment(Constants.CENTER);
        // For example, a default horizontal padding of 2 gives 3 on both axes.
        int paddingSize = m_nodeRenderer.getHorizontalPadding() + 1;
        m_nodeRenderer.setHorizontalPadding(paddingSize);
        m_nodeRenderer.setVerticalPadding(paddingSize);
        
        m_nodeRenderer.setRoundedCorner(8, 8); // round the corners

        
        m_edgeRenderer = new EdgeRenderer();

        // Items default to the node renderer; only items in tree.edges match the predicate and get
        // the edge renderer.
        DefaultRendererFactory rf = new DefaultRendererFactory(m_nodeRenderer);
        rf.add(new InGroupPredicate(treeEdges), m_edgeRenderer);
        display.getVisualization().setRendererFactory(rf);
        
        // The selection focus group must exist before onEvent runs, since onEvent calls
        // getGroup(SELECTED_NODES) and uses the result.
        setupLayoutActions();
        setupDisplayControllers();
        display.getVisualization().addFocusGroup(SELECTED_NODES);
        // Needs the tree.nodes visual group created by addGraph above.
        setupSearch();
        
        return true;
    }
    
    // ----------------- Display and View Setup Methods -------------------
    
    
    private void setupLayoutActions() {
        // Auto-scaling is switched off on the layout before it is added to the list.
        mbRadialLayout layout = new mbRadialLayout(tree);
        ((mbRadialLayout) layout).setAutoScale(false); // disable auto-scaling

        // Text and node borders are black, edges light gray, and fills come from each node's color
        // column.
        ColorAction textColorAction =
            new ColorAction(treeNodes, VisualItem.TEXTCOLOR,
                    ColorLib.gray(0));
        NodeColorAction nodeColorAction =
            new NodeColorAction(treeNodes);
        ColorAction borderColorAction =
            new ColorAction(treeNodes, VisualItem.STROKECOLOR,
                    ColorLib.gray(0));
        ColorAction edgeColorAction =
            new ColorAction(treeEdges, VisualItem.STROKECOLOR,
                    Color.LIGHT_GRAY.getRGB());

        // Has no duration, so one run lays out the tree and then assigns colors in the order
        // added.
        ActionList layoutActionList = new ActionList();
        layoutActionList.add(layout);
        layoutActionList.add(textColorAction);
        layoutActionList.add(edgeColorAction);
        layoutActionList.add(nodeColorAction);
        layoutActionList.add(borderColorAction);
        
        // Runs for 1000 ms with slow-in slow-out pacing, animating visibility and node colors and
        // repainting each step.
        ActionList animateActionList = new ActionList(1000);
        animateActionList.setPacingFunction(new SlowInSlowOutPacer());
        animateActionList.add( new QualityControlAnimator() );
        animateActionList.add( new VisibilityAnimator(tree) );
        animateActionList.add( new ColorAnimator(treeNodes) );
        animateActionList.add( new RepaintAction() );
        
        // UPDATE_GRAPH_PANEL and HANDLE_NODE_SELECTION share the same three action instances;
        // onEvent runs the first and the double-click control is given the name of the second.
        ActionList updateGraphPanel = new ActionList();
        ColorSelectedNodes colorSelectedNodes = new ColorSelectedNodes(SELECTED_NODES, treeNodes);
        BorderSelectedNodes borderSelectedNodes = new BorderSelectedNodes(SELECTED_NODES);
        ColorSelectedEdges colorSelectedEdges = new ColorSelectedEdges(SELECTED_NODES,treeEdges);
        updateGraphPanel.add(colorSelectedNodes);
        updateGraphPanel.add(borderSelectedNodes);
        updateGraphPanel.add(colorSelectedEdges);
      
        ActionList clearGraphPanel = new ActionList();
        clearGraphPanel.add(new ClearNodesAction(treeNodes));
       
        ActionList handleNodeSelection = new ActionList();
        handleNodeSelection.add(colorSelectedNodes);
        handleNodeSelection.add(borderSelectedNodes);
        handleNodeSelection.add(colorSelectedEdges);
        
        ActionList searchAction = new ActionList();
        // Highlighting gets the graph and the listener vector in addition to the node group.
        searchAction.add(new SearchHighlightAction(treeNodes, graph, m_vGraphListeners));
        searchAction.add(new RepaintAction());
        
        // Used after the label toggle to reset text color to black and repaint.
        ActionList repaintTextAction = new ActionList();
        repaintTextAction.add(new ColorAction(treeNodes, VisualItem.TEXTCOLOR,
                ColorLib.gray(0)));
        repaintTextAction.add(new RepaintAction());
     
        display.getVisualization().putAction(LAYOUT_ACTION, layoutActionList);
        display.getVisualization().putAction(ANIMATE_ACTION, animateActionList);
        display.getVisualization().putAction(UPDATE_GRAPH_PANEL, updateGraphPanel);
        display.getVisualization().putAction(HANDLE_NODE_SELECTION, handleNodeSelection);
        display.getVisualization().putAction(SEARCH_ACTION, searchAction);
        display.getVisualization().putAction(CLEAR_GRAPH_ACTION, clearGraphPanel);
        display.getVisualization().putAction(REPAINT_NODE_TEXT, repaintTextAction);
       
        // Whenever any of these three lists runs, the animation list is started after it, so
        // selection color changes are shown animated.
        display.getVisualization().alwaysRunAfter(UPDATE_GRAPH_PANEL, ANIMATE_ACTION);
        display.getVisualization().alwaysRunAfter(HANDLE_NODE_SELECTION, ANIMATE_ACTION);
        display.getVisualization().alwaysRunAfter(CLEAR_GRAPH_ACTION, ANIMATE_ACTION);      
    }
    
   
    private void setupDisplayControllers() {
        display.addControlListener(new DragControl());
        display.addControlListener(new PanControl());
        display.addControlListener(new mbWheelZoomControl());
        // The double-click control gets the selection group name and the HANDLE_NODE_SELECTION
        // action name, so it works on the same group and actions as onEvent.
        display.addControlListener(new mbDoubleClickControl(graph, display.getVisualization(), m_vGraphListeners, 
                SELECTED_NODES, HANDLE_NODE_SELECTION));
        display.addControlListener(new mbSearchControl(display.getVisualization(), treeNodes, getGraphListeners()));
        
        final JFastLabel toolTipLabel = new JFastLabel();
        
        ToolTipControl toolTipControl = new ToolTipControl(NAME_ATTRIBUTE);
        // On entering an item in "tree" the stroke turns black; on exit it goes back to the end
        // stroke color, which is the target value set by the last color action.
        Control hoverControl = new ControlAdapter() {
               public void itemEntered(VisualItem item, MouseEvent evt) { 
                   if ( item.isInGroup(tree) ) {
                       toolTipLabel.setText( item.getString(NAME_ATTRIBUTE) );
                       item.setStrokeColor(ColorLib.rgb(0, 0, 0));
                       item.getVisualization().repaint(); 
                   } 
               }
             
               public void itemExited(VisualItem item,MouseEvent evt) { 
                   if ( item.isInGroup(tree) ) {
                       toolTipLabel.setText( item.getString(ABBREV_ATTRIBUTE) );
                       item.setStrokeColor(item.getEndStrokeColor());
                       item.getVisualization().repaint(); 
                   } 
               }     
         };

        display.addControlListener(toolTipControl);
        display.addControlListener(hoverControl);
        // The resize listener pans the view so its content keeps its relative place when the
        // display changes size.
        display.setBackground(new ColorUIResource(137, 152, 175));
        display.addComponentListener(new DisplayResizeListener());
    }
    
    /**
     * Search runs over a derived column that joins abbreviation and name with a space, for example
     * "Ab" and "Long Name" give "Ab Long Name".
     */
    private void setupSearch() {        
        TupleSet nodesSet = 
            display.getVisualization().getVisualGroup(treeNodes);
        
        String expression = "CONCAT_WS(' ', abbreviation, name)";
        nodesSet.addColumn("concat_field", expression);
        
        mbPrefixSearchTupleSet searchTupleSet = new mbPrefixSearchTupleSet();
        ComboBoxQueryBinding searchBinding = 
            new ComboBoxQueryBinding(nodesSet, "concat_field", searchTupleSet);
        
        SearchTupleSet searchResults = searchBinding.getSearchSet();
                
        // Any change in the search result set reruns SEARCH_ACTION so highlighting follows the
        // query.
        searchResults.addTupleSetListener(new TupleSetListener() {
            public void tupleSetChanged(TupleSet set, Tuple[] add, Tuple[] remove) {
                display.getVisualization().run(SEARCH_ACTION);
            }
        }); 
               
        // Registering the results as the SEARCH_ITEMS focus group is how mbSearchControl reads
        // them.
        display.getVisualization().addFocusGroup(Visualization.SEARCH_ITEMS, searchResults);

        searchComboBox = searchBinding.createSearchComboBox();
        searchComboBox.setFont(FontLib.getFont("Georgia", Font.PLAIN, 12));
        // Sized from the display's size at setup time, for example an 800 by 600 display gives 800
        // by 120; later resizes don't update it.
        searchComboBox.setSize(display.getWidth(), 
            (int) (display.getHeight() * 0.20));
        searchComboBox.setLabelText("Search: ");
        searchComboBox.setForeground(Color.white);
        searchComboBox.setShowBorder(false);
        searchComboBox.setBackground(new Color(0x3A3A3A));
    }
    
    // ---------------------------- Events Handlers -------------------------

    /*
     * 
     * This assumes that focus group for node selection is called
     * "_selectednodes_"
     */
    public void onEvent( mbGraphEvent event ) {

        // The event id holds flag bits and the node id names the target node.
        int eventId = event.getID();
        int nodeId = event.getNodeID();
            
        // a node id of zero clears the selection
        if (nodeId == 0) {
            // Also animates, because CLEAR_GRAPH_ACTION is chained to ANIMATE_ACTION.
            display.getVisualization().getGroup(SELECTED_NODES).clear();
            display.getVisualization().run(CLEAR_GRAPH_ACTION);         
            return;
        }

        // flag 0x100 resets the current selection
        if ((eventId & 0x100) == 0x100) {
            // Combined flags act in order: 0x101 replaces the selection with one node, 0x110
            // clears and then removes, and with 0x111 only the add branch runs because the remove
            // test is an else branch.
            display.getVisualization().getGroup(SELECTED_NODES).clear();
        }

        // flag 0x1 adds the node to the selection
        if ((eventId & 0x1) == 0x1) {
            // A missing visual item stops processing after any clear above has already happened.
            NodeItem visItem = getVisualizationItem(nodeId);
            if (visItem == null) {
                return;
            }
            display.getVisualization().getGroup(SELECTED_NODES).addTuple(visItem);
     
            double panX,panY;
            
            // NodeLocator's offsets with a margin of 50 are negated, and the view pans only when
            // one of them is non-zero.
            panX = -NodeLocator.getVisibilityOffsetX(visItem, 50);
            panY = -NodeLocator.getVisibilityOffsetY(visItem, 50);
            
            if (panX != 0 || panY != 0) {
                // Pans the first display registered with the item's visualization.
                Display d = visItem.getVisualization().getDisplay(0);
                d.animatePanAbs(panX, panY, DEF_ANIMATE_TIME);
            }
            
            display.getVisualization().run(UPDATE_GRAPH_PANEL);
        }
        // flag 0x10 removes the node from the selection
        else if ((eventId & 0x10) == 0x10) {
            NodeItem visItem = getVisualizationItem(nodeId);
            if (visItem == null) {
                return;
            }

            // removeTuple returns false when the item was not in the group; this is only logged
            // and recoloring still runs.
            boolean success = 
                display.getVisualization().
                    getGroup(SELECTED_NODES).
                        removeTuple(visItem);

            if (!success) {
                System.err.println(
        "Error while removing tuple from DOUBLE_CLICKED_NODES group: " +
                           visItem.toString());
            }
            display.getVisualization().run(UPDATE_GRAPH_PANEL);
        }
    }

    private NodeItem getVisualizationItem(int nodeId) {
        // Maps the node key value to a row index, then to the node tuple, then to that tuple's
        // visual item in the "tree" group.
        int nodeIndex = graph.getNodeIndex(nodeId);
        Tuple nodeTuple = graph.getNode(nodeIndex);
        NodeItem visItem = 
            (NodeItem)display.getVisualization().getVisualItem(tree, nodeTuple);
 
        // Callers check for null and return without changing the selection.
        if (visItem == null) {
            System.err.println("Node item is null! : node_id= " + nodeId);
            return null;
        }
                
        return visItem;
    }

    // ------------------------------ Helper Classes -------------------------

    public class NodeColorAction extends ColorAction {
        public NodeColorAction(String group) {
            super(group, VisualItem.FILLCOLOR);
        }

        /**
         * The color column holds a packed color int used directly as the fill.
         */
        public int getColor(VisualItem item) {
            return (int) item.getInt(COLOR_ATTRIBUTE);
        }

    }
    
    // Allows for a dynamic setting of the display of the labels. 
    public class NodeTextRenderer extends LabelRenderer {
        /**
         * While false, getText returns an empty string, so no label text is drawn.
         */
        private boolean displayLabel = false;
    
        public NodeTextRenderer(boolean displayLabel, String labelFieldName) {
            super(labelFieldName);
            this.displayLabel = displayLabel;
        }
    
        public String getText(VisualItem item) {
            if (displayLabel) {
                return super.getText(item);
            }
            else {
                return "";
            }
        }
    
        public void setDisplay(boolean displayLabel) {
            this.displayLabel = displayLabel;
        }
    }

    /*
     * Unused method required by the plugin interface
     */
    public void setSize(int width, int height) {}
}

/*
 * Sets the end fill color of every item in the allNodes group. While the highlight group is empty,
 * each item takes its own color field. Otherwise highlighted items keep that color and all others
 * turn dark gray.
 */
package net.belvetor.mbat.plugins.graph.LinearTreeViewer.action;

import java.awt.Color;
import java.util.Iterator;

import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.visual.VisualItem;

public class SingleClickColorAction extends Action {
    
    private Visualization vis;
    private String highlightedNodes;
    private String allNodes;
    
    private static final String COLOR_ATTRIBUTE = "color";
    /**
     * A packed RGB int, the same form the color field is read in.
     */
    private static final int UNSELECTED_NODES_COLOR = Color.DARK_GRAY.getRGB();
    
    public SingleClickColorAction(Visualization vis, String allNodes, String hightlightedNodesGroup) {
        super();
        this.vis = vis;
        this.allNodes = allNodes;
        this.highlightedNodes = hightlightedNodesGroup;
    }
    public void run(double frac) {
        // without a visualization given, the one this action runs in
        Visualization vis = (this.vis != null) ? this.vis : m_vis;
        Iterator<VisualItem> it = vis.items(allNodes);
        while (it.hasNext()) {
            VisualItem vi = (VisualItem) it.next();
            // Tested for each item, so an empty group means no item is dimmed.
            if (vis.getGroup(highlightedNodes).getTupleCount() == 0) {
                vi.setEndFillColor(vi.getInt(COLOR_ATTRIBUTE));
            } else {
                if (vis.getGroup(highlightedNodes).containsTuple(vi)) {
                    vi.setEndFillColor(vi.getInt(COLOR_ATTRIBUTE));                
                } else {
                    vi.setEndFillColor(UNSELECTED_NODES_COLOR);
                }
            }
        }
            
    }

}

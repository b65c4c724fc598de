/*
 * Toggles each item in the given group between collapsed and expanded. Opening shows only direct
 * children and their parent edges. Closing hides every descendant and edge below and flags each
 * descendant collapsed, so a later opening reveals one level again rather than the whole old
 * subtree.
 */
package net.belvetor.mbat.plugins.graph.LinearTreeViewer.action;

import java.util.Iterator;

import prefuse.action.GroupAction;
import prefuse.data.Node;
import prefuse.util.PrefuseLib;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

public class SingleClickFilter extends GroupAction {
    
    private String group;
    
    /**
     * @param group
     */
    public SingleClickFilter(String group) {
        super(group);
        this.group = group;
    }

    public void run(double frac) {
        Iterator<VisualItem> it = m_vis.items(group);
        while (it.hasNext()) {
            VisualItem vi = it.next();
            // The item's own flag picks the direction; a collapsed leaf is simply flagged
            // expanded, as it has no children to show.
            if (vi.isExpanded()) {
                hideDescendants(vi);                
                vi.setExpanded(false);
            } else {
                showChildren(vi);
                vi.setExpanded(true);       
            }
        }
    }

    private void showChildren(VisualItem item) {
        NodeItem root = (NodeItem) item;
        for (Iterator<Node> it = root.children(); it.hasNext();) {
            VisualItem child = (VisualItem) it.next();
            PrefuseLib.updateVisible(child, true);            
            child.setVisible(true);
            EdgeItem parentEdge = (EdgeItem) ((NodeItem) child).getParentEdge();
            PrefuseLib.updateVisible(parentEdge, true);            
        }
    }

    /**
     * Recurses through all children, so every deeper node ends hidden and collapsed whatever its
     * earlier state.
     */
    private void hideDescendants(VisualItem item) {
        NodeItem root = (NodeItem) item;
        for (Iterator<Node> it = root.children(); it.hasNext();) {
            VisualItem child = (VisualItem) it.next();
            PrefuseLib.updateVisible(child, false);            
            child.setExpanded(false);
            EdgeItem edge = (EdgeItem) ((NodeItem) child).getParentEdge();
            PrefuseLib.updateVisible(edge, false);            
            hideDescendants(child);
        }
    }
}

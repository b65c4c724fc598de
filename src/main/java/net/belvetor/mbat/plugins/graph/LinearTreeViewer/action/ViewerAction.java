package net.belvetor.mbat.plugins.graph.LinearTreeViewer.action;

import java.util.Iterator;

import prefuse.action.GroupAction;
import prefuse.data.Node;
import prefuse.util.PrefuseLib;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualItem;
import prefuse.visual.tuple.TableNodeItem;

/**
 * Makes every hidden node in the group visible by expanding its ancestors up to the root.
 */
public class ViewerAction extends GroupAction {

    private String group;
    
    /**
     * @param group
     */
    public ViewerAction(String group) {
        super(group);
        this.group = group;
    }

    public void run(double frac) {
        Iterator<VisualItem> it = m_vis.items(group);
        while(it.hasNext()) {
            VisualItem vi = (VisualItem) it.next();
            if (vi.isVisible()) {
                continue;
            } else {
                makeVisible(vi);
            }
        }
    }

    /**
     * Recursive method to traverse up to the root node and to expand all the 
     * ancestor nodes, making their child nodes visible.
     * Then make the current node and its incoming edges visible.
     */
    private void makeVisible(VisualItem node) {
        Node parent = ((TableNodeItem) node).getParent();
        if (parent != null) {
            // Stops going up at the first ancestor that is already visible and expanded, because
            // the path above it is then shown.
            if (!(((VisualItem) parent).isVisible())
                      || !(((VisualItem) parent).isExpanded())) {
            
                ((VisualItem) parent).setExpanded(true);
                // Shows all siblings along the path, not only the target node.
                displayChildNodes((VisualItem) parent);
                makeVisible((VisualItem) parent);
            }
        }
        PrefuseLib.updateVisible(node, true);
        showIncomingEdges(node);
        
        
    }

    /**
     * Method to display child nodes.
     * @param node
     */
    private void displayChildNodes(VisualItem node) {
        Iterator<TableNodeItem> it = ((TableNodeItem) node).outNeighbors();
        while (it.hasNext()) {
            VisualItem vi = (VisualItem) it.next();
            PrefuseLib.updateVisible(vi, true);
            showIncomingEdges(vi);
        }
    }

    /**
     * Method to make all the edges that come to the current node visible
     * if they are not visible.
     */
    private void showIncomingEdges(VisualItem node) {
        Iterator<EdgeItem> it = ((TableNodeItem) node).inEdges();
        while (it.hasNext()) {
            EdgeItem currentEdge = (EdgeItem) it.next();
            PrefuseLib.updateVisible(currentEdge, true);            
        }
    }

}

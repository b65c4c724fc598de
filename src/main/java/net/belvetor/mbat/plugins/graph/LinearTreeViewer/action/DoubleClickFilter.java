/*
 * Expands or collapses subtrees for every node queued in DC_NODES, then empties that queue.
 * updateVisibilityForSubtree moves descendant visibility and HIGHLIGHTED_NODES membership
 * together, while DC_EXPANDED_NODES records which subtrees are open. With Shift held, per the
 * shared EventInformation, a node's subtree toggles on its own. Without Shift, opening a node
 * first closes every expanded subtree off its ancestor path, so only that path and the node's own
 * subtree stay open.
 */
package net.belvetor.mbat.plugins.graph.LinearTreeViewer.action;

import java.util.Iterator;
import java.util.Vector;

import net.belvetor.mbat.plugins.graph.EventInformation;
import net.belvetor.mbat.plugins.graph.mbLinearTreeViewer;

import prefuse.action.GroupAction;
import prefuse.data.Edge;
import prefuse.data.Node;
import prefuse.data.Tuple;
import prefuse.data.tuple.TupleSet;
import prefuse.util.PrefuseLib;
import prefuse.visual.VisualItem;
import prefuse.visual.tuple.TableNodeItem;

public class DoubleClickFilter extends GroupAction {

    /**
     * Shared with LinearTreeFocusControl, which sets Shift on each item click; every node in one
     * run sees the same flag.
     */
    private EventInformation eventDetails;

    private static final String DC_EXPANDED_NODES = mbLinearTreeViewer.DC_EXPANDED_NODES;
    private static final String DC_NODES = mbLinearTreeViewer.DC_NODES;
    /**
     * mbLinearTreeViewer.HIGHLIGHTED_NODES, not the viewer highlight group that
     * LinearTreeFocusControl edits.
     */
    private static final String HIGHLIGHTED_NODES = mbLinearTreeViewer.HIGHLIGHTED_NODES;
    
    public DoubleClickFilter(EventInformation eventDetails) {
        this.eventDetails = eventDetails;
    }

    public void run(double frac) {
        TupleSet expandedNodes = m_vis.getGroup(DC_EXPANDED_NODES);
        
        for (Iterator<VisualItem> it = m_vis.items(DC_NODES); it.hasNext(); ) {
            VisualItem doubleClickedNode = (VisualItem) it.next();
            if (eventDetails.isShiftDown()) {
                if (expandedNodes.containsTuple(doubleClickedNode)) {
                    updateVisibilityForSubtree(doubleClickedNode, false);
                    removeSubtreeFromExpandedGroup(doubleClickedNode);                
                } else {
                    updateVisibilityForSubtree(doubleClickedNode, true);
                    addSubtreeToExpandedGroup(doubleClickedNode);                                    
                }
            } else {            
                // Closing works the same with or without Shift; only opening differs.
                if (expandedNodes.containsTuple(doubleClickedNode)) {
                    updateVisibilityForSubtree(doubleClickedNode, false);
                    removeSubtreeFromExpandedGroup(doubleClickedNode);
                } else {
                    Vector<VisualItem> ancestors = findAncestors(doubleClickedNode);
                    // A root node has no ancestors
                    if (ancestors == null) {
                        ancestors = new Vector<VisualItem>();
                    }
                    //Remove all descendants of any other nodes from Expanded and Highlighted groups
                    for (Iterator itr = expandedNodes.tuples(); itr.hasNext(); ) {
                        VisualItem t =  (VisualItem) itr.next();
                        if (!ancestors.contains(t)) {
                            t.setExpanded(false);
                            updateVisibilityForSubtree(t, false);
                        }
                    }
                    
                    // Copied first because updateVisibilityForSubtree removes tuples from the same
                    // group, which should not change while being iterated.
                    Vector<Tuple> temp = new Vector<Tuple>();
                    for (Iterator itr = m_vis.getGroup(HIGHLIGHTED_NODES).tuples(); itr.hasNext(); ) {
                        temp.add((Tuple) itr.next());
                    }
                    for (Tuple t : temp) {
                        // Checked against the old expanded membership, since that group is cleared
                        // only below.
                        if (!expandedNodes.containsTuple(t)) {
                            updateVisibilityForSubtree((VisualItem) t, false);
                        }
                    }

                    // Rebuilt as ancestors plus the clicked subtree: clicking C under B under root
                    // A leaves A, B, C and every descendant of C.
                    m_vis.getGroup(DC_EXPANDED_NODES).clear();
                    for (VisualItem ancestor : ancestors) {
                        m_vis.getGroup(DC_EXPANDED_NODES).addTuple(ancestor);
                    }
    
                    //Add doubleclicked node and its subtree to Expanded group
                    addSubtreeToExpandedGroup(doubleClickedNode);
                    updateVisibilityForSubtree(doubleClickedNode, true);
                }            
            }
        }
        // Emptied so each queued node is handled once.
        m_vis.getGroup(DC_NODES).clear();
    }

    /**
     * The node's own visibility is untouched, only its highlight membership changes; each
     * descendant gets visibility, highlight membership and parent-edge visibility set to newValue,
     * so a collapsed node stays shown.
     */
    private void updateVisibilityForSubtree(VisualItem node, boolean newValue) {
        //Add/remove the node specified in the highlighted group
        if (newValue) {
            m_vis.getGroup(HIGHLIGHTED_NODES).addTuple(node);
        } else {
            m_vis.getGroup(HIGHLIGHTED_NODES).removeTuple(node);
        }

        Iterator<TableNodeItem> it = ((TableNodeItem) node).outNeighbors();
        while (it.hasNext()) {
            VisualItem childNode = (VisualItem) it.next();
            PrefuseLib.updateVisible(childNode, newValue);
            if (newValue) {
                m_vis.getGroup(HIGHLIGHTED_NODES).addTuple(childNode);
            } else {
                m_vis.getGroup(HIGHLIGHTED_NODES).removeTuple(childNode);
            }
            updateVisibilityForSubtree(childNode, newValue);
            Edge parentEdge = ((TableNodeItem) childNode).getParentEdge();
            if (parentEdge != null) {
                PrefuseLib.updateVisible((VisualItem) parentEdge, newValue);
            }
        }
    }

    private void addSubtreeToExpandedGroup(VisualItem node) {
        Iterator<TableNodeItem> it = ((TableNodeItem) node).outNeighbors();
        // Every subtree node joins the group, leaves included; only nodes with children get the
        // expanded flag.
        m_vis.getGroup(DC_EXPANDED_NODES).addTuple(node);
        if (it.hasNext()) {
            node.setExpanded(true);                        
        }
        while (it.hasNext()) {
            VisualItem childNode = (VisualItem) it.next();
            addSubtreeToExpandedGroup(childNode);
        }
    }

    /**
     * Every node in the subtree leaves the group, leaves included, as addSubtreeToExpandedGroup
     * adds them; only nodes that have children are flagged as collapsed.
     */
    private void removeSubtreeFromExpandedGroup(VisualItem node) {
        Iterator<TableNodeItem> it = ((TableNodeItem) node).outNeighbors();
        m_vis.getGroup(DC_EXPANDED_NODES).removeTuple(node);
        if (it.hasNext()) {
            node.setExpanded(false);            
        }
        
        while (it.hasNext()) {
            VisualItem childNode = (VisualItem) it.next();
            removeSubtreeFromExpandedGroup(childNode);
        }        
    }
    
    /**
     * Recursive method to find the ancestors of the Node
     */
    private Vector<VisualItem> findAncestors(VisualItem item) {
        Vector<VisualItem> ancestors = new Vector<VisualItem>();
        Node parent = ((TableNodeItem) item).getParent();
        
        if (parent == null) {
            return null;
        }
        ancestors.add((VisualItem) parent);
        Vector<VisualItem> tmp = findAncestors((VisualItem) parent); 
        if (tmp!= null) {
            ancestors.addAll(tmp);
        }
        return ancestors;
    }
}

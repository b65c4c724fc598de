/*
 * Empties both highlight groups: HIGHLIGHTED_NODES, which DoubleClickFilter fills, and
 * VIEWER_HIGHLIGHTED_NODES, which LinearTreeFocusControl fills.
 */
package net.belvetor.mbat.plugins.graph.LinearTreeViewer.action;

import net.belvetor.mbat.plugins.graph.mbLinearTreeViewer;

import prefuse.action.GroupAction;

public class ResetAction extends GroupAction {

    public void run(double frac) {
        m_vis.getGroup(mbLinearTreeViewer.HIGHLIGHTED_NODES).clear();
        m_vis.getGroup(mbLinearTreeViewer.VIEWER_HIGHLIGHTED_NODES).clear();
    }

}

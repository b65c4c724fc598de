package net.belvetor.hierarchyEditor.gui.graph;

import javax.swing.JComponent;

import net.belvetor.hierarchyEditor.HierarchyChangeEvent;

/* This interface is used by display objects that deal with viewing the hierarchy. */

public interface HierarchyViewer {

    /**
     * Receives every hierarchy change; the implementation decides how much of its display to
     * rebuild.
     */
    public void updateView(HierarchyChangeEvent e);

    public void updateNode(Integer nodeID, int fields);

    public void selectNode(Integer nodeID);

    /**
     * The argument is a bit mask of label fields, one bit per field shown in the tooltip.
     */
    public void setNodeTooltipFields(int tooltipAttributes);

    public void setNodeLabelType(int type, int length);

    public JComponent getComponent();

    public void setNodeCollapse(boolean b);

    public boolean canNodeCollapse();

}

/*
 * Renders node labels, or three spaces when labels are turned off, and puts a triangle icon on
 * collapsed nodes that have children.
 */
package net.belvetor.mbat.plugins.graph;

import prefuse.render.LabelRenderer;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

public class mbLabelRenderer extends LabelRenderer {

    private boolean displayLabel;
    public mbLabelRenderer(boolean displayLabel, String labelName) {
        super(labelName);
        this.displayLabel = displayLabel;
        getImageFactory();
        setImagePosition(1);
    }

    protected String getImageLocation(VisualItem item) {
        String iconLocation = null;
        int childCount = ((NodeItem) item).getChildCount();
        
        // A null location means no image, so expanded nodes and leaves get no icon.
        if (!(item.isExpanded()) && (childCount > 0)) {
            iconLocation = "/net/belvetor/common/resources/icons/triangle_icon.png";
        }
        
        return iconLocation;
    }
    
    public String getText(VisualItem item) {        
        if (displayLabel) {
            return super.getText(item);            
        } else {
            return "   ";
        }
    }
}

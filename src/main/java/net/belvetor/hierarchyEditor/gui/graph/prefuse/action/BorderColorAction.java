/*
 * Assigns each visual item in the given group one of two border colors, chosen per item by its
 * highlighted flag each time prefuse runs this color action.
 */
package net.belvetor.hierarchyEditor.gui.graph.prefuse.action;

import net.belvetor.hierarchyEditor.Constants;

import prefuse.action.assignment.ColorAction;
import prefuse.visual.VisualItem;

/**
 * Colors item borders according to whether the item is highlighted.
 */
public class BorderColorAction extends ColorAction {
	
	public BorderColorAction(String group, String field) {
		super(group, field);
	}
	
	public int getColor(VisualItem item) {
		return item.isHighlighted() ? Constants.STROKE_HIGHLIGHT_COLOR : Constants.STROKE_NON_HIGHLIGHT_COLOR;
	}

}

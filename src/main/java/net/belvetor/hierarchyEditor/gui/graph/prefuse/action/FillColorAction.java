package net.belvetor.hierarchyEditor.gui.graph.prefuse.action;

import prefuse.action.assignment.ColorAction;
import prefuse.visual.VisualItem;

/**
 * Fills each node with its own color, taken from the node's "color" column.
 */
public class FillColorAction extends ColorAction {

	public FillColorAction(String group, String labelAttribute) {
		super(group, VisualItem.FILLCOLOR);
	}

	/**
	 * Each item in the group needs an int "color" column, whose value is used as the fill color.
	 */
	public int getColor(VisualItem item) {
		return item.getInt("color");
	}
}

package net.belvetor.mbat.plugins.prefusecommon.actions;

import java.awt.Color;

import prefuse.action.assignment.ColorAction;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.EdgeItem;
import prefuse.visual.VisualItem;

/**
 * Draws the edges between two nodes of the selected group in the highlight colour, the others in
 * the viewers' light grey.
 */
public class ColorSelectedEdges extends ColorAction
{
	public static final int EDGE_COLOR = Color.LIGHT_GRAY.getRGB();

	private String m_selectedGroup;

	public ColorSelectedEdges(String selectedGroup, String edgesGroup)
	{
		// Writes the stroke colour of each item in the edges group.
		super(edgesGroup, VisualItem.STROKECOLOR);
		m_selectedGroup = selectedGroup;
	}

	public int getColor(VisualItem item)
	{
		TupleSet selected = m_vis.getGroup(m_selectedGroup);
		EdgeItem edge = (EdgeItem) item;
		// Both ends must be selected; an edge with only one selected end stays light grey.
		if (selected.containsTuple(edge.getSourceItem()) && selected.containsTuple(edge.getTargetItem()))
			return BorderSelectedNodes.SELECTED_BORDER_COLOR;
		return EDGE_COLOR;
	}
}

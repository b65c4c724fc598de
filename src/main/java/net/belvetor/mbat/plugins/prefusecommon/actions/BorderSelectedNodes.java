package net.belvetor.mbat.plugins.prefusecommon.actions;

import java.util.HashSet;
import java.util.Iterator;

import prefuse.action.GroupAction;
import prefuse.data.tuple.TupleSet;
import prefuse.util.ColorLib;
import prefuse.visual.VisualItem;

/**
 * Draws the border of the nodes of the selected group in the highlight colour; a node that has
 * left the group since the last run gets the viewers' plain black border back.
 */
public class BorderSelectedNodes extends GroupAction
{
	public static final int SELECTED_BORDER_COLOR = ColorLib.rgb(255, 0, 0);
	public static final int BORDER_COLOR = ColorLib.gray(0);

	/**
	 * Items given the highlight border by the last run; only these are checked for a reset, not
	 * the whole graph.
	 */
	private HashSet<VisualItem> m_hsBordered = new HashSet<VisualItem>();

	public BorderSelectedNodes(String selectedGroup)
	{
		super(selectedGroup);
	}

	public void run(double frac)
	{
		TupleSet selected = m_vis.getGroup(m_group);
		for (VisualItem item : m_hsBordered)
		{
			// Items still selected are skipped here and get the highlight again in the loop below.
			if (!selected.containsTuple(item))
				setStroke(item, BORDER_COLOR);
		}
		m_hsBordered.clear();
		for (Iterator<?> it = m_vis.items(m_group); it.hasNext();)
		{
			VisualItem item = (VisualItem) it.next();
			setStroke(item, SELECTED_BORDER_COLOR);
			m_hsBordered.add(item);
		}
	}

	public static void setStroke(VisualItem item, int color)
	{
		// Start, end and current colour are all set, so an animator interpolating strokes fades
		// from the old colour to the new one.
		item.setStartStrokeColor(item.getStrokeColor());
		item.setEndStrokeColor(color);
		item.setStrokeColor(color);
	}
}

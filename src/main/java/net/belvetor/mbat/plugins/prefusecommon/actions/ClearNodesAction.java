package net.belvetor.mbat.plugins.prefusecommon.actions;

import java.util.Iterator;

import prefuse.action.GroupAction;
import prefuse.visual.EdgeItem;
import prefuse.visual.NodeItem;
import prefuse.visual.VisualItem;

/**
 * Gives every node back its own fill colour (the "color" column) and the plain black border, and
 * its edges the plain light grey.
 */
public class ClearNodesAction extends GroupAction
{
	public ClearNodesAction(String nodesGroup)
	{
		super(nodesGroup);
	}

	public void run(double frac)
	{
		for (Iterator<?> it = m_vis.items(m_group); it.hasNext();)
		{
			VisualItem item = (VisualItem) it.next();
			// Each item of the group needs an int "color" column; the readers' node tables provide
			// one.
			int color = item.getInt("color");
			item.setStartFillColor(item.getFillColor());
			item.setEndFillColor(color);
			item.setFillColor(color);
			BorderSelectedNodes.setStroke(item, BorderSelectedNodes.BORDER_COLOR);
			if (item instanceof NodeItem)
			{
				// Every edge of the node is reset, including edges to nodes outside this group.
				for (Iterator<?> edges = ((NodeItem) item).edges(); edges.hasNext();)
					BorderSelectedNodes.setStroke((EdgeItem) edges.next(), ColorSelectedEdges.EDGE_COLOR);
			}
		}
	}
}

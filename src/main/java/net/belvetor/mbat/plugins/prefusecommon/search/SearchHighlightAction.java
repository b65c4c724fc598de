package net.belvetor.mbat.plugins.prefusecommon.search;

import java.util.Iterator;
import java.util.Vector;

import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.graphViewer.mbGraphListener;
import net.belvetor.mbat.plugins.prefusecommon.actions.BorderSelectedNodes;

import prefuse.Visualization;
import prefuse.action.GroupAction;
import prefuse.data.Graph;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.VisualItem;

/**
 * Highlights (border) the nodes found by the search (Visualization.SEARCH_ITEMS) and tells the listeners
 * of them as the new selection: the first with mask 0x101 (clear and add), the others with 0x1.
 */
public class SearchHighlightAction extends GroupAction
{
	private Graph m_graph;
	private Vector<mbGraphListener> m_vListeners;

	public SearchHighlightAction(String nodesGroup, Graph graph, Vector<mbGraphListener> listeners)
	{
		super(nodesGroup);
		m_graph = graph;
		m_vListeners = listeners;
	}

	public void run(double frac)
	{
		TupleSet found = m_vis.getGroup(Visualization.SEARCH_ITEMS);
		// Reset on every run, so the first found item of each run starts a new selection; when
		// nothing is found no event is sent and the listeners keep their previous selection.
		int eventMask = 0x101;
		for (Iterator<?> it = m_vis.items(m_group); it.hasNext();)
		{
			VisualItem item = (VisualItem) it.next();
			// The search group must exist in the visualization, or found is null here.
			boolean bFound = found.containsTuple(item);
			if (bFound)
				BorderSelectedNodes.setStroke(item, BorderSelectedNodes.SELECTED_BORDER_COLOR);
			else if (item.isHighlighted())
				BorderSelectedNodes.setStroke(item, BorderSelectedNodes.BORDER_COLOR);
			// Set after the stroke choice, so the isHighlighted test above still sees the previous
			// run's state.
			item.setHighlighted(bFound);
			if (bFound)
			{
				// Each node item needs an int "id" field, which is the value sent to the
				// listeners.
				mbGraphEvent event = new mbGraphEvent(m_graph, eventMask, item.getInt("id"));
				for (mbGraphListener listener : m_vListeners)
					listener.onEvent(event);
				eventMask = 0x1;
			}
		}
	}
}

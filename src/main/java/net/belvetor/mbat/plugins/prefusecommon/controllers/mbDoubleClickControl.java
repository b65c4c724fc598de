package net.belvetor.mbat.plugins.prefusecommon.controllers;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.graphViewer.mbGraphListener;

import prefuse.Visualization;
import prefuse.controls.ControlAdapter;
import prefuse.data.Graph;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.VisualItem;

/**
 * Selects nodes by double click: a selected node leaves the selection (event mask 0x10), another
 * one replaces it (0x101, clear and add) or, with shift, joins it (0x1). The listeners get the
 * event with the node's id, then the action runs.
 */
public class mbDoubleClickControl extends ControlAdapter
{
	private Graph m_graph;
	private Visualization m_vis;
	private Vector<mbGraphListener> m_vListeners;
	private String m_selectedGroup;
	private String m_action;

	public mbDoubleClickControl(Graph graph, Visualization vis, Vector<mbGraphListener> listeners, String selectedGroup,
			String actionName)
	{
		m_graph = graph;
		m_vis = vis;
		m_vListeners = listeners;
		m_selectedGroup = selectedGroup;
		m_action = actionName;
	}

	public void itemClicked(VisualItem item, MouseEvent e)
	{
		// Only a count of exactly 2 acts; single and triple clicks change nothing.
		if (e.getClickCount() != 2)
			return;
		TupleSet selected = m_vis.getGroup(m_selectedGroup);
		int eventMask;
		// Removal wins over shift: a shift double click on a selected node removes it.
		if (selected.containsTuple(item))
		{
			eventMask = 0x10;
			selected.removeTuple(item);
		}
		else if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0)
		{
			eventMask = 0x1;
			selected.addTuple(item);
		}
		else
		{
			eventMask = 0x101;
			// setTuple empties the group first, leaving this item as its only member.
			selected.setTuple(item);
		}
		// Listeners run after the group has changed and before the action is run, so they see the
		// new selection.
		mbGraphEvent event = new mbGraphEvent(m_graph, eventMask, item.getInt("id"));
		for (mbGraphListener listener : m_vListeners)
			listener.onEvent(event);
		m_vis.run(m_action);
	}
}

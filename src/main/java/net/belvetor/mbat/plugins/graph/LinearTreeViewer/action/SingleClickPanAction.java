package net.belvetor.mbat.plugins.graph.LinearTreeViewer.action;

import java.awt.geom.Point2D;
import java.util.Iterator;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.visual.VisualItem;

/**
 * Pans the display, over the run of its animation list, so that the first node of the focus group
 * comes to the display's centre, shifted left as the left-to-right tree grows to the right (the
 * auto-pan of prefuse's TreeView demo).
 */
public class SingleClickPanAction extends Action
{
	/**
	 * Panning to node x + 150 puts the node 150 absolute units left of centre, e.g. 150 pixels at
	 * scale 1.
	 */
	private static final int X_BIAS = 150;

	private Display m_display;
	protected String m_focusGroup;
	private Point2D m_start = new Point2D.Double();
	private Point2D m_end = new Point2D.Double();
	private Point2D m_cur = new Point2D.Double();
	private boolean m_bPanning;

	public SingleClickPanAction(Display display, Visualization vis, String focusGroup)
	{
		super(vis);
		m_display = display;
		m_focusGroup = focusGroup;
	}

	public void run(double frac)
	{
		// Start and target are fixed once, at frac 0. Later frames move in a straight line between
		// them, eased by the list's pacing function.
		if (frac == 0.0)
		{
			m_bPanning = findTarget(m_end);
			if (!m_bPanning)
				return;
			m_cur.setLocation(m_display.getWidth() / 2, m_display.getHeight() / 2);
			m_display.getAbsoluteCoordinate(m_cur, m_start);
		}
		else if (m_bPanning)
		{
			m_cur.setLocation(m_start.getX() + frac * (m_end.getX() - m_start.getX()),
					m_start.getY() + frac * (m_end.getY() - m_start.getY()));
			m_display.panToAbs(m_cur);
		}
	}

	/** Sets the point to pan to; false when the focus group holds no node. */
	protected boolean findTarget(Point2D end)
	{
		Iterator<?> it = m_vis.items(m_focusGroup);
		if (!it.hasNext())
			return false;
		VisualItem item = (VisualItem) it.next();
		// End coordinates are where the running layout will put the node, so the pan heads for its
		// final place.
		end.setLocation(item.getEndX() + X_BIAS, item.getEndY());
		return true;
	}
}

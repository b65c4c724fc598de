package net.belvetor.mbat.plugins.graph.LinearTreeViewer.action;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.action.Action;
import prefuse.visual.VisualItem;

/**
 * Pans the display, over the run of its animation list, so that the centre of the nodes of the
 * group (the double-clicked node and its highlighted subtree) comes to the display's centre.
 */
public class DoubleClickPanAction extends Action
{
	private Display m_display;
	private String m_group;
	private Point2D m_start = new Point2D.Double();
	private Point2D m_end = new Point2D.Double();
	private Point2D m_cur = new Point2D.Double();
	private boolean m_bPanning;

	public DoubleClickPanAction(Display display, Visualization vis, String group)
	{
		super(vis);
		m_display = display;
		m_group = group;
	}

	public void run(double frac)
	{
		if (frac == 0.0)
		{
			Rectangle2D bounds = null;
			for (Iterator<?> it = m_vis.items(m_group); it.hasNext();)
			{
				VisualItem item = (VisualItem) it.next();
				if (bounds == null)
					bounds = new Rectangle2D.Double(item.getEndX(), item.getEndY(), 0, 0);
				else
					bounds.add(item.getEndX(), item.getEndY());
			}
			m_bPanning = (bounds != null);
			if (!m_bPanning)
				return;
			m_cur.setLocation(m_display.getWidth() / 2, m_display.getHeight() / 2);
			m_display.getAbsoluteCoordinate(m_cur, m_start);
			m_end.setLocation(bounds.getCenterX(), bounds.getCenterY());
		}
		else if (m_bPanning)
		{
			m_cur.setLocation(m_start.getX() + frac * (m_end.getX() - m_start.getX()),
					m_start.getY() + frac * (m_end.getY() - m_start.getY()));
			m_display.panToAbs(m_cur);
		}
	}
}

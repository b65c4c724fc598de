package net.belvetor.mbat.plugins.graph.LinearTreeViewer.action;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;

import prefuse.Display;
import prefuse.Visualization;
import prefuse.visual.VisualItem;

/**
 * Pans the display as the single-click pan does, but so that the centre of the nodes of the
 * group (the double-clicked node and its highlighted subtree) comes to the display's centre.
 */
public class DoubleClickPanAction extends SingleClickPanAction
{
	public DoubleClickPanAction(Display display, Visualization vis, String group)
	{
		super(display, vis, group);
	}

	/**
	 * Aims at the centre of the bounding box of the end positions, where an animation leaves the
	 * nodes rather than where they are drawn now. An empty group gives false and leaves end
	 * untouched.
	 */
	protected boolean findTarget(Point2D end)
	{
		Rectangle2D bounds = null;
		for (Iterator<?> it = m_vis.items(m_focusGroup); it.hasNext();)
		{
			VisualItem item = (VisualItem) it.next();
			if (bounds == null)
				bounds = new Rectangle2D.Double(item.getEndX(), item.getEndY(), 0, 0);
			else
				bounds.add(item.getEndX(), item.getEndY());
		}
		if (bounds == null)
			return false;
		end.setLocation(bounds.getCenterX(), bounds.getCenterY());
		return true;
	}
}

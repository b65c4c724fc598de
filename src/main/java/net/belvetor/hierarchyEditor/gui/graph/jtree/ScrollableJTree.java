package net.belvetor.hierarchyEditor.gui.graph.jtree;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * A JTree that scrolls when a drag comes near its visible edge.
 */
public class ScrollableJTree extends JTree implements Autoscroll {

	private static final int MARGIN = 12;

	public ScrollableJTree(TreeModel model) {
		super(model);
	}

	/**
	 * Example: a parent at (0,0) that is 300 high and a tree at y -100 that is 800 high give a top
	 * inset of 0 + 100 + 12 = 112. The bottom inset is 800 - 300 - 0 - 100 + 12 = 412.
	 */
	public Insets getAutoscrollInsets() {
		Rectangle outer = getBounds();
		Rectangle inner = getParent() == null ? outer : getParent().getBounds();
		return new Insets(inner.y - outer.y + MARGIN, inner.x - outer.x + MARGIN,
				outer.height - inner.height - inner.y + outer.y + MARGIN,
				outer.width - inner.width - inner.x + outer.x + MARGIN);
	}

	public void autoscroll(Point p) {
		int row = getClosestRowForLocation(p.x, p.y);
		if (row < 0) {
			return;
		}
		Rectangle bounds = getBounds();
		// scroll one row further in the direction of the edge that is near
		row = (p.y + bounds.y <= MARGIN) ? Math.max(row - 1, 0) : Math.min(row + 1, getRowCount() - 1);
		scrollRowToVisible(row);
	}
}

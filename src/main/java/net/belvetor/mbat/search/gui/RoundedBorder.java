/*
 * Paints a 16-pixel frame around a component from eight image tiles: four corners at natural size
 * and four edges stretched to fill the space between them. The tiles are loaded once, when the
 * class initializes, from classpath icons and are shared by every instance.
 */
package net.belvetor.mbat.search.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.border.AbstractBorder;

/**
 * Universal square rounded border 16 pixels wide.
 */
public class RoundedBorder extends AbstractBorder {

	private static ImageIcon top;
	private static ImageIcon topRight;
	private static ImageIcon topLeft;
	private static ImageIcon left;
	private static ImageIcon right;
	private static ImageIcon bottom;
	private static ImageIcon bottomLeft;
	private static ImageIcon bottomRight;

	/**
	 * Sixteen pixels on every side reserve room for the tiles and match the offsets used in
	 * paintBorder.
	 */
	private static final Insets INSETS = new Insets(16, 16, 16, 16);

	static {
		top = new ImageIcon(RoundedBorder.class.
				getResource("/net/belvetor/mbat/search/resources/icons/box_top.png"));
		topRight = new ImageIcon(RoundedBorder.class.
				getResource("/net/belvetor/mbat/search/resources/icons/box_top_rt.png"));
		topLeft = new ImageIcon(RoundedBorder.class.
				getResource("/net/belvetor/mbat/search/resources/icons/box_top_lt.png"));
		left = new ImageIcon(RoundedBorder.class.
				getResource("/net/belvetor/mbat/search/resources/icons/box_left.png"));
		right = new ImageIcon(RoundedBorder.class.
				getResource("/net/belvetor/mbat/search/resources/icons/box_rt.png"));
		bottom = new ImageIcon(RoundedBorder.class.
				getResource("/net/belvetor/mbat/search/resources/icons/box_bottom.png"));
		bottomLeft = new ImageIcon(RoundedBorder.class.
				getResource("/net/belvetor/mbat/search/resources/icons/box_bot_lt.png"));
		bottomRight = new ImageIcon(RoundedBorder.class.
				getResource("/net/belvetor/mbat/search/resources/icons/box_bot_rt.png"));
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return INSETS;
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {

		// Corners, then stretched edges between them.
		
		g.drawImage(topLeft.getImage(), x, y, c);
		// Right and bottom pieces start 16 pixels in from the far edge: for a 100x60 area at
		// (0,0), the top-right corner goes at x=84 and the bottom-left at y=44.
		g.drawImage(topRight.getImage(), x + w - 16, y, c);
		g.drawImage(bottomLeft.getImage(), x, y + h - 16, c);
		g.drawImage(bottomRight.getImage(), x + w - 16, y + h - 16, c);
		
		// Edges span the length minus both corners: with w=100 the top strip starts at x=16 and is
		// scaled to 68 wide by 16 high.
		g.drawImage(top.getImage(), x + 16, y, w - 32, 16, c);
		g.drawImage(bottom.getImage(), x + 16, y + h - 16, w - 32, 16, c);
		g.drawImage(left.getImage(), x, y + 16, 16, h - 32, c);
		g.drawImage(right.getImage(), x + w - 16, y + 16, 16, h - 32, c);
    }
}

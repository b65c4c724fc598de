/*
 * Paints a fixed-size color swatch; setColor changes what the next paint shows, and the size never
 * changes.
 */
package net.belvetor.hierarchyEditor.gui.graph.jtree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A filled rectangle of one color, with a black border.
 */
public class ColorIcon implements Icon {

	private Color color;
	private int width;
	private int height;

	public ColorIcon(Color color, int width, int height) {
		this.color = color;
		this.width = width;
		this.height = height;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
		g.setColor(Color.BLACK);
		// Subtracting one from width and height keeps the outline inside the filled area, since
		// drawRect covers one pixel more than its size.
		g.drawRect(x, y, width - 1, height - 1);
	}

	public int getIconWidth() {
		return width;
	}

	public int getIconHeight() {
		return height;
	}
}

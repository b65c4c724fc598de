/*
 * Reconfigures this one label for every cell; a value that is not a Color makes the cast fail.
 */
package net.belvetor.hierarchyEditor.gui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a table cell's Color value as a swatch of that color.
 */
public class ColorCellRenderer extends JLabel implements TableCellRenderer {

	private boolean isBordered;

	public ColorCellRenderer(boolean isBordered) {
		this.isBordered = isBordered;
		// A JLabel paints no background unless it is opaque, so the swatch needs this.
		setOpaque(true);
	}

	public Component getTableCellRendererComponent(JTable table, Object color,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setBackground((Color) color);
		if (isBordered) {
			// Framing the swatch in the row's own background insets it; a selected row frames it
			// in the selection color.
			Color borderColor = isSelected ? table.getSelectionBackground() : table.getBackground();
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, borderColor));
		}
		return this;
	}
}

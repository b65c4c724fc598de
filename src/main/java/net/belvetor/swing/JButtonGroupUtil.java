/*
 * Helpers that look up or select a button in a ButtonGroup by walking its elements in order.
 */
package net.belvetor.swing;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class JButtonGroupUtil {

	/**
	 * Returns the first selected button, or null if none is selected.
	 */
	public static AbstractButton getButtonGroupSelectedButton(ButtonGroup group) {
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
			AbstractButton b = e.nextElement();
			if (b.getModel().isSelected()) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Selects the first button whose text equals sText exactly, and the group then deselects the
	 * previous one. Returns false if no text matches.
	 */
	public static boolean setSelectedButtonGroup(ButtonGroup buttonGroup,
			String sText) {
		for (Enumeration<AbstractButton> e = buttonGroup.getElements(); e.hasMoreElements();) {
			AbstractButton b = e.nextElement();
			if (b.getText().equals(sText)) {
				b.setSelected(true);
				return true;
			}
		}
		return false;
	}
	
}

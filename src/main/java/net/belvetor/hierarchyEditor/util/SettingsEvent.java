/*
 * AWT event announcing a settings change. The AWT event ID says which setting changed, one of the
 * four constants, and value carries the setting's value as an untyped Object.
 */
package net.belvetor.hierarchyEditor.util;

import java.awt.AWTEvent;
import java.awt.Component;

public class SettingsEvent extends AWTEvent {

	public static final int NODE_LABEL_FIELD = 1;
	public static final int NODE_TOOLTIP_FIELD = 2;
	public static final int NODE_LABEL_LENGTH_VALUE = 3;
	public static final int NODE_COLLAPSE = 4;
	
	private Object value;
	
	public SettingsEvent(Component source, int eventID, Object value) {
		super(source, eventID);

		this.value = value;
	}

	public int getSetting() {
		return getID();
	}
	
	public Object getValue() {
		return(value);
	}
}

package net.belvetor.hierarchyEditor.util;

/* Classes that respond to changes in the Settings should implement this interface
 * 
 */

public interface SettingsListener {

		/**
		 * evt.getSetting() identifies the setting and getValue() holds its new value.
		 */
		public void settingsChanged(SettingsEvent evt);
}

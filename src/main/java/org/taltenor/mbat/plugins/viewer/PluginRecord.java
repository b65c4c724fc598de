/*
 * Holds an NtNavigator and a linked flag, both set by the constructor and publicly writable.
 */
package org.taltenor.mbat.plugins.viewer;

public class PluginRecord {

	public NtNavigator thePlugin = null;
	public boolean linked = false;
	
	public PluginRecord(NtNavigator itsPlugin, boolean isLinked) {
		thePlugin = itsPlugin;
		linked = isLinked;
	}
	
	

}

/*
 * Declares navigators that link to one another, set an axis or knife position, and name their
 * plugin.
 */
package org.taltenor.mbat.plugins.viewer;

public interface NtNavigator {
	public void removeLink(NtNavigator link);
	public void addLink(NtNavigator link);
	public void doSetAxis(int axis);
	public void doSetKnifePosition(int k1, double k2);
	public void doSetKnifePosition(double k1, NTPoint3D k2);
	public String getPluginName();
}

/*
 * Listener contract with one handler for OK events and one for Cancel events.
 */
package net.belvetor.mbat.preference;

import java.awt.event.ActionEvent;
import java.util.EventListener;

public interface PluginListener extends EventListener {
	public void actionOK(ActionEvent evt);
	public void actionCancel(ActionEvent evt);
}

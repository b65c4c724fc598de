package net.belvetor.mbat.preference;

import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * A page that a plugin adds to the Preferences dialog.
 */
public interface IPanelPlugin {
	public String getName();

	public void setName(String name);

	public JPanel getPluginPanel();

	/**
	 * OK and Cancel listeners are separate, so a page can react to each button on its own.
	 */
	public void addOKListener(ActionListener listener);

	public void addCancelListener(ActionListener listener);
}

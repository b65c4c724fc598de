package net.belvetor.mbat.preference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * @class mbPanelPlugin For implementing dynamic plugins for the application
 */
public abstract class mbPanelPlugin extends JPanel implements IPanelPlugin {
	private String m_pluginName = null;

	private JPanel m_pluginPanel = null;

	private String m_iconPath = null;
	
	private ActionListener okListener = null;
	
	private ActionListener cancelListener = null;
	
	private PluginListener m_pluginListener = null;

	/**
	 * @param name
	 */
	public mbPanelPlugin(String name) {
		// This constructor leaves the icon path null.
		this.m_pluginName = name;
	}
	
	@Override
	public void addCancelListener(ActionListener listener) {
		// Only one cancel listener is kept; a later call replaces the earlier one.
		this.cancelListener = listener;
	}
	
	@Override
	public void addOKListener(ActionListener listener) {
		// Only one OK listener is kept; a later call replaces the earlier one.
		this.okListener = listener;
	}

	/**
	 * @param name
	 * @param iconPath
	 */
	public mbPanelPlugin(String name, String iconPath) {
		this.m_pluginName = name;
		this.m_iconPath = iconPath;
	}

	/**
	 * getName
	 * @return String: The name of the plugin
	 */
	@Override
	public String getName() {
		// This overrides Component.getName, so the Swing component name is the plugin name.
		return this.m_pluginName;
	}

	/**
	 * setName: The setter for the plugin name
	 * @param pluginName: The name of the plugin
	 */
	@Override
	public void setName(String pluginName) {
		this.m_pluginName = pluginName;
	}

	/**
	 * getIconPath
	 * @return String: The icon path of the plugin
	 */
	public String getIconPath() {
		return this.m_iconPath;
	}

	/**
	 * setIconPath: The setter for the icon path of the plugin
	 * @param iconPath The path of the plugin
	 */
	public void setIconPath(String iconPath) {
		this.m_iconPath = iconPath;
	}

	/**
	 * getPluginPanel: The internal panel of the plugin
	 * @return JPanel: The plugin panel
	 */
	@Override
	public JPanel getPluginPanel() {
		// Created on first call; later calls return the same panel.
		if (this.m_pluginPanel == null) {
			this.m_pluginPanel = new JPanel();
		}

		return this.m_pluginPanel;
	}
	
	public ActionListener getOKListener() {
		return this.okListener;
	}
	
	public ActionListener getCancelListener() {
		return this.cancelListener;
	}
	
	/**
	 * Declares no method, so subclasses must supply actionPerformed themselves.
	 */
	public abstract class OKListener implements ActionListener  {
		
	}
	
	public abstract class CancelListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) 
		{
			// Default cancel behaviour closes the main dialog.
			JDialogMain.close(); // Exit if cancel button pressed
		}		
	}
	
	/**
	 * addPluginListner: Set the listener of the plugin
	 * @param pluginListener
	 */
	public void addPluginListner(PluginListener pluginListener) {
		// Only one plugin listener is kept; a later call replaces it.
		m_pluginListener = pluginListener;
	}
	
	public PluginListener getPluginListener()
	{
		return m_pluginListener;
	}
	
	public void close() {
		// Same effect as the default cancel action.
		JDialogMain.close();
	}
}

package net.belvetor.mbat.preference;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.belvetor.common.constants.Icon;

/**
 * The Preferences dialog: the general settings and cart folders, the workspaces and plugins to
 * load, and the pages the plugins hand to JPanelPluginWardrobe. OK applies and saves the
 * configuration and runs the OK action of every plugin page; Cancel leaves the configuration as it
 * is. The pages are built anew each time the dialog is shown.
 */
public class JDialogMain extends JDialog
{
	private static JDialogMain m_instance;

	private JTabGeneralEdit m_tabGeneralEdit;
	private JTabGeneralCart m_tabGeneralCart;
	private JPanelWorkspaceConfig m_panelWorkspaceConfig;
	private JPanelPluginWardrobe m_wardrobe;
	private Vector<mbPanelPlugin> m_vPluginPanels = new Vector<mbPanelPlugin>();

	public JDialogMain(JFrame owner)
	{
		super(owner, "Preferences", true);
		// Each new dialog replaces the previous one as the dialog that close() hides.
		m_instance = this;

		JButton buttonOK = new JButton("OK");
		buttonOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// Saving comes first: if it fails, the error is shown, the dialog stays open
					// and no page's OK action runs.
					apply();
				} catch (IOException ex)
				{
					ex.printStackTrace();
					JOptionPane.showMessageDialog(JDialogMain.this, "Error: the preferences could not be saved.\n"
						+ ex.getMessage(), "Preferences", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// A page may have a plain OK listener, a plugin listener, both or neither. When
				// both are set, both run, the plain one first.
				for (mbPanelPlugin panel : m_vPluginPanels)
				{
					if (panel.getOKListener() != null)
						panel.getOKListener().actionPerformed(e);
					if (panel.getPluginListener() != null)
						panel.getPluginListener().actionOK(e);
				}
				close();
			}
		});
		JButton buttonCancel = new JButton("Cancel");
		buttonCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel never touches the configuration; only the pages' cancel actions run.
				for (mbPanelPlugin panel : m_vPluginPanels)
				{
					if (panel.getCancelListener() != null)
						panel.getCancelListener().actionPerformed(e);
					if (panel.getPluginListener() != null)
						panel.getPluginListener().actionCancel(e);
				}
				close();
			}
		});
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		panelButtons.add(buttonCancel);
		panelButtons.add(buttonOK);
		getContentPane().add(panelButtons, BorderLayout.SOUTH);
		setSize(820, 520);
	}

	/** Hides the dialog; the plugin pages call this when they are done. */
	public static void close()
	{
		if (m_instance != null)
		{
			m_instance.setVisible(false);
		}
	}

	/**
	 * Only showing rebuilds the pages, so each opening reads the current configuration and plugin
	 * list. Hiding keeps the old pages.
	 */
	public void setVisible(boolean bVisible)
	{
		if (bVisible)
		{
			createPages();
		}
		super.setVisible(bVisible);
	}

	private void createPages()
	{
		// The old wardrobe is removed first so the center area holds only the new one.
		if (m_wardrobe != null)
		{
			getContentPane().remove(m_wardrobe);
		}
		m_tabGeneralEdit = new JTabGeneralEdit();
		m_tabGeneralCart = new JTabGeneralCart();
		m_panelWorkspaceConfig = new JPanelWorkspaceConfig();
		// This is a copy, so pages registered later appear only when the dialog is shown again.
		m_vPluginPanels = JPanelPluginWardrobe.getPluginPanels();

		m_wardrobe = new JPanelPluginWardrobe();
		JTabbedPane tabbedPaneGeneral = new JTabbedPane();
		tabbedPaneGeneral.add("General", m_tabGeneralEdit);
		tabbedPaneGeneral.add("Cart", m_tabGeneralCart);
		m_wardrobe.addPage("General", Icon.Constants.GENERAL_ICON, tabbedPaneGeneral);
		m_wardrobe.addPage("Workspaces", Icon.Constants.WORKSPACE_ICON, m_panelWorkspaceConfig);
		// Plugin pages follow General and Workspaces, in the order they were first registered.
		for (mbPanelPlugin panel : m_vPluginPanels)
		{
			m_wardrobe.addPage(panel.getName(), panel.getIconPath(), panel);
		}
		getContentPane().add(m_wardrobe, BorderLayout.CENTER);
		validate();
	}

	/**
	 * Takes the cart folders and the enabled workspaces and plugins from the pages into the
	 * configuration and saves it. The general display settings are shown read-only and stay as
	 * they are.
	 */
	private void apply() throws IOException
	{
		JManagerConfig config = JManagerConfig.getInstance();
		config.setDefaultCartFilePath(m_tabGeneralCart.getCartFilePath());
		config.setDefaultWorkspaceSnapshotPath(m_tabGeneralCart.getWSFilePath());
		for (Workspace workspace : config.getWorkspaces())
		{
			// A workspace without a checkbox list, such as one added to the live vector after the
			// page was built, keeps its flags.
			Vector<JCheckBox> vCheckBoxes = m_panelWorkspaceConfig.getWorkspaceCheckboxLists().get(workspace.id);
			if (vCheckBoxes == null)
				continue;
			// the workspace's box first, then one box per plugin in the workspace's order
			workspace.enabled = vCheckBoxes.get(0).isSelected();
			Vector<Plugin> vPlugins = workspace.getPlugins();
			// Both bounds are checked so neither vector is indexed past its end when the plugin
			// and checkbox counts differ. Plugins beyond the last box keep their flags.
			for (int i = 0; i < vPlugins.size() && i + 1 < vCheckBoxes.size(); i++)
			{
				vPlugins.get(i).enabled = vCheckBoxes.get(i + 1).isSelected();
			}
		}
		config.saveConfig();
	}
}

/*
 * Preference panel for the ABA data source that adds itself to the plugin panel collection when
 * constructed. OK and Cancel both just close the main preferences dialog, so nothing is stored
 * here.
 */
package net.belvetor.mbat.plugins.search.aba;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import net.belvetor.mbat.preference.JDialogMain;
import net.belvetor.mbat.preference.JPanelPluginWardrobe;
import net.belvetor.mbat.preference.mbPanelPlugin;

public class ABAPreference extends mbPanelPlugin
{
	public ABAPreference()
	{
		super("ABA Data Source", "/net/belvetor/common/resources/icons/configuration_64x64.png");
		addOKListener(new OKListener());
		addCancelListener(new CancelListener());
		JPanelPluginWardrobe.addNewPanel(this);
	}

	class OKListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			JDialogMain.close();
		}
	}

	class CancelListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			JDialogMain.close();
		}
	}
}

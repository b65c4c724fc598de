package net.belvetor.mbat.preference;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import net.belvetor.common.constants.Icon;

/** A plugin's page of the Preferences dialog for the tests: its OK action notes that it ran. */
public class TestPreferencePage extends mbPanelPlugin
{
    /**
     * Public, because the test reads it by reflection with getField.
     */
    public boolean bOKDone = false;

    public TestPreferencePage()
    {
        super("Test Page", Icon.Constants.CONFIGURATION_ICON);
        add(new JLabel("test page"));
        addOKListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                bOKDone = true;
                // The OK listener also closes the dialog. The test checks that it is no longer
                // showing.
                JDialogMain.close();
            }
        });
        addCancelListener(new CancelListener() {});
        // Registering the panel is what puts it in the Preferences dialog.
        JPanelPluginWardrobe.addNewPanel(this);
    }
}

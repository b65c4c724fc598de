/*
 * Drives the program through two starts that share one temporary home folder, to check the
 * Preferences dialog opened from the Help menu. The first run unticks the test workspace, which
 * must untick its plugin too, clears the cart folder and confirms with OK. The second run must
 * start with those choices in effect, then ticks the workspace again and leaves with Cancel. The
 * configuration read from the folder afterwards must still hold the first run's choices.
 */
package net.belvetor.mbat.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JMenuItem;

import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Preferences from the Help menu: what OK saves a restart keeps, Cancel changes nothing. */
public class JDialogMainTest
{
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so each test starts
     * from an empty home.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String m_sUserHome;

    /**
     * Saves user.home so that restoreHome can put it back, whatever a run changes during the test.
     */
    @Before
    public void keepHome()
    {
        m_sUserHome = System.getProperty("user.home");
    }

    @After
    public void restoreHome()
    {
        System.setProperty("user.home", m_sUserHome);
    }

    /**
     * Returns the texts of the Workspaces menu in menu order, casting each component of that menu
     * to JMenuItem.
     */
    private static List<String> workspaceMenu(ProgramRun run)
    {
        List<String> names = new Vector<String>();
        for (Component item : ((javax.swing.JMenu) run.menuItem("Workspaces")).getMenuComponents())
            names.add(((JMenuItem) item).getText());
        return names;
    }

    @Test
    public void disabledWorkspaceAndPluginStayDisabledAfterRestart() throws Exception
    {
        File home = tmp.newFolder();
        ProgramRun.knowTestWorkspace(home);
        // The cart file is written before the first run so that the Clear button later has a file
        // whose removal can be checked.
        File oldCart = new File(home, ".mbat/cart/old.cart");
        Files.writeString(oldCart.toPath(), "<vector/>");

        ProgramRun first = new ProgramRun(home, ProgramRun.testWorkspacePlugins());
        try
        {
            // The page is built before the dialog opens; its constructor registers it with
            // JPanelPluginWardrobe, which is why it must appear as the last entry of the page
            // list.
            Object page = first.make("net.belvetor.mbat.preference.TestPreferencePage");
            first.chooseLater("Help", "Preferences ... ");
            JCheckBox workspaceBox = ProgramRun.inDialog(JCheckBox.class, "chkWorkspaceTest");
            Dialog dialog = ProgramRun.dialog("Preferences");
            JCheckBox toolBox = ProgramRun.find(dialog, JCheckBox.class, "chkToolTest");
            assertTrue(workspaceBox.isSelected() && toolBox.isSelected());
            JList<?> pages = ProgramRun.find(dialog, JList.class, null);
            assertEquals("Test Page", pages.getModel().getElementAt(pages.getModel().getSize() - 1));

            // not keeping the workspace unticks its plugins too
            ProgramRun.click(workspaceBox);
            assertFalse(workspaceBox.isSelected());
            assertFalse(toolBox.isSelected());

            // "Empty Cart files" clears the cart folder
            ProgramRun.click(ProgramRun.button(dialog, "Clear"));
            assertFalse(oldCart.exists());

            ProgramRun.click(ProgramRun.button(dialog, "OK"));
            assertFalse(dialog.isShowing());
            // make returns Object, so the page's public bOKDone flag is read by reflection; true
            // means OK reached the page's own OK listener.
            assertTrue(page.getClass().getField("bOKDone").getBoolean(page));
        }
        finally
        {
            first.close();
        }

        // A new run on the same home has to show what the first run's OK saved.
        ProgramRun second = new ProgramRun(home, ProgramRun.testWorkspacePlugins());
        try
        {
            // No start dialogs are expected, as startDialogs must print as an empty list.
            assertEquals("[]", second.startDialogs.toString());
            assertFalse(workspaceMenu(second).contains("Test Workspace"));

            // Cancel leaves the configuration as it is
            second.chooseLater("Help", "Preferences ... ");
            JCheckBox workspaceBox = ProgramRun.inDialog(JCheckBox.class, "chkWorkspaceTest");
            assertFalse(workspaceBox.isSelected());
            ProgramRun.click(workspaceBox);
            Dialog dialog = ProgramRun.dialog("Preferences");
            ProgramRun.click(ProgramRun.button(dialog, "Cancel"));
            assertFalse(dialog.isShowing());
        }
        finally
        {
            second.close();
        }
        // Read after the second run has closed, the configuration still shows both disabled, so
        // the re-tick followed by Cancel was not saved.
        Workspace workspace = ProgramRun.readConfig(home).getWorkspaceByID("WorkspaceTest");
        assertFalse(workspace.enabled);
        assertFalse(workspace.getPluginByID("ToolTest").enabled);
    }
}

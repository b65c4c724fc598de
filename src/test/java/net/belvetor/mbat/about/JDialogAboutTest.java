/*
 * Starts the program in a class loader of its own through ProgramRun, with a plug-in folder
 * holding the manifest below, opens Help > About without waiting, and checks its tab titles in
 * order, the version text, the plug-in credits taken from the manifest and rows of the System
 * tables. The About dialog is hidden at the end; in finally the run is closed and user.home put
 * back, since ProgramRun points it at the temporary folder.
 */
package net.belvetor.mbat.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Help > About: its pages, the credits of the loaded plug-ins, and the system tables. */
public class JDialogAboutTest
{
    /** A tool plug-in with credits, extending an extension point of its own. */
    private static final String TOOL_MANIFEST = "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE plugin PUBLIC \"-//JPF//Java Plug-in Manifest 1.0\" \"http://jpf.sourceforge.net/plugin_1_0.dtd\">\n"
        + "<plugin id=\"test.credits\" version=\"1.0\">\n"
        + " <extension-point id=\"Tool\">\n"
        + "  <parameter-def id=\"displayName\"/>\n"
        + "  <parameter-def id=\"author\"/>\n"
        + "  <parameter-def id=\"version\"/>\n"
        + " </extension-point>\n"
        + " <extension plugin-id=\"test.credits\" point-id=\"Tool\" id=\"ToolCredit\">\n"
        + "  <parameter id=\"displayName\" value=\"Test Tool\"/>\n"
        + "  <parameter id=\"author\" value=\"A. Tester &amp; B. Other\"/>\n"
        + "  <parameter id=\"version\" value=\"2.0\"/>\n"
        + " </extension>\n"
        + "</plugin>\n";

    /**
     * Gives each run a fresh home folder, deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object view(JTabbedPane tabs, String sTitle)
    {
        // Each page is a scroll pane whose viewport holds the page's content; a missing title
        // makes indexOfTab return -1 and getComponentAt throw.
        return ((JScrollPane) tabs.getComponentAt(tabs.indexOfTab(sTitle))).getViewport().getView();
    }

    /** The value beside the row named sKey in the tables of the System page. */
    private static Object row(JTabbedPane tabs, String sKey)
    {
        // Only JTables that are direct children of the System view are searched; the key is in
        // column 0, the value in column 1, and the first match in any table wins.
        java.awt.Container system = (java.awt.Container) view(tabs, "System");
        for (java.awt.Component component : system.getComponents())
        {
            if (!(component instanceof JTable))
                continue;
            TableModel model = ((JTable) component).getModel();
            for (int row = 0; row < model.getRowCount(); row++)
            {
                if (sKey.equals(model.getValueAt(row, 0)))
                    return model.getValueAt(row, 1);
            }
        }
        throw new AssertionError("no row " + sKey);
    }

    @Test
    public void aboutShowsItsPagesWithPluginCreditsAndSystemTables() throws Exception
    {
        // Kept because ProgramRun sets user.home to the temporary folder for the program's start.
        String sUserHome = System.getProperty("user.home");
        // The plug-in folder is a new temporary folder holding one archive with the manifest as
        // plugin.xml.
        ProgramRun run = new ProgramRun(tmp.newFolder(), ProgramRun.pluginFolder(TOOL_MANIFEST));
        try
        {
            // About is modal, so the click is queued on the event thread instead of waited for; a
            // waiting click would block until the dialog closed.
            run.chooseLater("Help", "About");
            // Waits up to 10 s for a showing dialog with a tabbed pane; the null name accepts any.
            JTabbedPane tabs = ProgramRun.inDialog(JTabbedPane.class, null);
            List<String> titles = new Vector<String>();
            for (int i = 0; i < tabs.getTabCount(); i++)
                titles.add(tabs.getTitleAt(i));
            assertEquals(Arrays.asList("About", "Credits", "Plugin Credits", "License", "3rdParty", "System"), titles);

            assertTrue(((JEditorPane) view(tabs, "About")).getText().contains("MBAT 3.1.4"));
            // the shown text, with the author's '&' as the manifest gives it
            final JEditorPane credits = (JEditorPane) view(tabs, "Plugin Credits");
            // The document's characters are read on the event thread, so the check sees the
            // displayed text rather than any markup behind the pane.
            String sCredits = ProgramRun.onEdt(() -> credits.getDocument().getText(0, credits.getDocument().getLength()));
            assertTrue(sCredits, sCredits.contains("Test Tool") && sCredits.contains("A. Tester & B. Other"));

            assertEquals(System.getProperty("java.version"), row(tabs, "java.version"));
            assertEquals(BuildInfo.sVersion, row(tabs, "Version"));
            // The row must hold a Long; the program runs in this JVM, so its used memory is
            // compared with this runtime's total.
            long nUsed = (Long) row(tabs, "VM used memory");
            assertTrue(nUsed > 0 && nUsed < Runtime.getRuntime().totalMemory());

            final Dialog dialog = ProgramRun.dialog("About");
            ProgramRun.onEdt(new Callable<Object>() {
                public Object call()
                {
                    // Hiding the modal dialog ends the wait the queued click started, before the
                    // run is closed.
                    dialog.setVisible(false);
                    return null;
                }
            });
        }
        finally
        {
            // Disposes the program's frame on the event thread and closes its class loader.
            run.close();
            System.setProperty("user.home", sUserHome);
        }
    }
}

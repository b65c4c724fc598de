/*
 * Starts the program once for the class with a folder of test-workspace plug-ins and drives it
 * through its menus and buttons as a user would. The tests check the active workspace, the cart
 * frame's docking state, the help window and the homepage call. Four tests share that run; the
 * first-start test instead builds two runs of its own in a fresh home folder and closes each in a
 * finally block. The helpers reach the program's managers through the run's call and invoke, which
 * name classes and methods by string.
 */
package net.belvetor.mbat.applicationNEW;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import net.belvetor.mbat.preference.JManagerConfig;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The main program's start, its workspaces, the cart frame and the homepage, driven through its
 * window as a user does.
 */
public class mbMainTest extends ProgramFixture
{
    /**
     * Kept so the first-start test's second run loads the same test workspace as the shared run.
     */
    private static File s_pluginDir;

    @BeforeClass
    public static void start() throws Exception
    {
        s_pluginDir = ProgramRun.testWorkspacePlugins();
        File home = tmp.newFolder();
        // Registers the test workspace in the home folder before the run starts, so the shared
        // run's Workspaces menu offers Test Workspace.
        ProgramRun.knowTestWorkspace(home);
        s_run = new ProgramRun(home, s_pluginDir);
    }

    private static List<String> menuNames(ProgramRun run)
    {
        List<String> names = new Vector<String>();
        for (Component menu : run.frame.getJMenuBar().getComponents())
            names.add(((javax.swing.JMenu) menu).getText());
        return names;
    }

    private static Object activeWorkspace(ProgramRun run) throws Exception
    {
        return run.invoke(run.call("net.belvetor.mbat.workspace.mbManagerWorkspace", "getInstance"), "getActiveWorkspace");
    }

    private static String activeWorkspaceName(ProgramRun run) throws Exception
    {
        return (String) run.invoke(activeWorkspace(run), "getDisplayName");
    }

    @Test
    public void firstStartWritesTheConfigurationSecondStartReadsIt() throws Exception
    {
        File home = tmp.newFolder();
        // A fresh, empty home folder and no plug-in folder, so this run finds no configuration and
        // has to write one.
        ProgramRun first = new ProgramRun(home);
        try
        {
            assertTrue(first.frame.isShowing());
            assertEquals(new Dimension(1024, 768), first.frame.getSize());
            assertEquals("mbat 3.1.4", first.frame.getTitle());
            assertEquals(Arrays.asList("File", "Workspaces", "View", "Help"), menuNames(first));
            assertTrue(first.menuItem("Workspaces", "Welcome Workspace").isSelected());
            assertEquals("Welcome Workspace", activeWorkspaceName(first));
            assertTrue(((JPanel) first.invoke(activeWorkspace(first), "getMainPanel")).isShowing());
        }
        finally
        {
            first.close();
        }
        // Checked after close, in the home folder's .mbat directory, to show that the first start
        // wrote its configuration.
        assertTrue(new File(home, ".mbat/" + JManagerConfig.CONFIG_FILE_NAME).isFile());

        // the configuration written by the first start now knows the test workspace: the next
        // start reads it and lists the workspace without asking about it
        ProgramRun.knowTestWorkspace(home);
        ProgramRun second = new ProgramRun(home, s_pluginDir);
        try
        {
            // An empty list of start dialogs shows that the known workspace raised no question.
            assertEquals("[]", second.startDialogs.toString());
            assertNotNull(second.menuItem("Workspaces", "Test Workspace"));
        }
        finally
        {
            second.close();
        }
    }

    @Test
    public void switchesWorkspacesFromTheMenuAndTheWelcomeButtons() throws Exception
    {
        s_run.choose("Workspaces", "Test Workspace");
        assertEquals("Test Workspace", activeWorkspaceName(s_run));
        JLabel label = ProgramRun.find(s_run.frame.getContentPane(), JLabel.class, "testWorkspaceLabel");
        assertTrue(label.isShowing());
        // The text is "workspace " plus the ID that init received, so this pins the extension ID
        // the program passes in.
        assertEquals("workspace WorkspaceTest", label.getText());

        s_run.choose("Workspaces", "Welcome Workspace");
        assertEquals("Welcome Workspace", activeWorkspaceName(s_run));
        // The label found once is checked again after each switch, so the test also expects the
        // workspace to keep its panel rather than build a new one.
        assertFalse(label.isShowing());

        // The welcome panel's button for a workspace has to switch workspaces just as the menu
        // does, and move the menu's radio selection with it.
        ProgramRun.click(ProgramRun.find(s_run.frame.getContentPane(), JButton.class, "Test Workspace"));
        assertEquals("Test Workspace", activeWorkspaceName(s_run));
        assertTrue(label.isShowing());
        assertTrue(s_run.menuItem("Workspaces", "Test Workspace").isSelected());
        assertFalse(s_run.menuItem("Workspaces", "Welcome Workspace").isSelected());
    }

    @Test
    public void viewCartShowsAndHidesTheCartFrame() throws Exception
    {
        Object docking = s_run.call("net.belvetor.mbat.docking.mbManagerDocking", "getInstance");
        JPanel cart = (JPanel) s_run.invoke(s_run.call("net.belvetor.mbat.cart.JManagerCart", "getInstance"), "getMainPanel");
        // The cart frame starts hidden, and each View > Cart choice flips it; the docking
        // manager's flag and the panel's showing state have to change together.
        assertEquals(true, s_run.invoke(docking, "isFrameHidden", "Cart"));
        assertFalse(cart.isShowing());

        s_run.choose("View", "Cart");
        assertEquals(false, s_run.invoke(docking, "isFrameHidden", "Cart"));
        assertTrue(cart.isShowing());

        s_run.choose("View", "Cart");
        assertEquals(true, s_run.invoke(docking, "isFrameHidden", "Cart"));
        assertFalse(cart.isShowing());
    }

    @Test
    public void helpTopicsShowsTheMasterHelpSet() throws Exception
    {
        JMenuItem topics = s_run.menuItem("Help", "Help Topics");
        assertEquals("ctrl pressed H", String.valueOf(topics.getAccelerator()));
        s_run.choose("Help", "Help Topics");
        Frame help = null;
        JEditorPane page = null;
        // Polls up to 100 times, 100 ms apart (about 10 s), because the help window may appear
        // only after choose returns; it stops once a showing frame titled MBAT Help holds an
        // editor pane whose text mentions Workspaces.
        for (int i = 0; i < 100 && (page == null || !page.getText().contains("Workspaces")); i++)
        {
            Thread.sleep(100);
            for (Frame frame : Frame.getFrames())
                if ("MBAT Help".equals(frame.getTitle()) && frame.isShowing())
                    help = frame;
            page = (help == null) ? null : ProgramRun.find(help, JEditorPane.class, null);
        }
        assertNotNull(page);
        // The frame is disposed before the last assertion, so a failure there does not leave the
        // help window open.
        help.dispose();
        assertTrue(page.getText().contains("Workspaces"));
    }

    @Test
    public void helpHomepageOpensTheBrowser() throws Exception
    {
        s_run.choose("Help", "MBAT Homepage");
        // After this one choice, the run's list of opened pages must hold just the homepage
        // address.
        assertEquals(Arrays.asList("http://homepage.example/"), s_run.openedPages());
    }
}

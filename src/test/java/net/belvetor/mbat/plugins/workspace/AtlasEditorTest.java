package net.belvetor.mbat.plugins.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import com.jidesoft.swing.JideTabbedPane;

import net.belvetor.mbat.applicationNEW.ProgramFixture;
import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Atlas Editor Workspace of the main program, driven through its menus, buttons and dialogs:
 * an atlas made, saved and opened again, several atlases in tabs, and the checks of its dialogs.
 */
public class AtlasEditorTest extends ProgramFixture
{
    /**
     * Shared by all tests of the class: the workspace's tab pane, one tab per open atlas, looked
     * up once in start().
     */
    private static JideTabbedPane s_tabs;
    private static File s_volume;
    private static File s_labels;
    private static File s_hierarchy;

    /** The configuration of an earlier start that enabled the workspace. */
    static void knowAtlasEditor(File home) throws Exception
    {
        ProgramRun.knowWorkspace(home, "net.belvetor.mbat.plugins.workspace.atlaseditor@WorkspaceAtlasEditor", "Atlas Editor Workspace");
    }

    @BeforeClass
    public static void start() throws Exception
    {
        // Home of this run, configured before the program starts so its Workspaces menu offers the
        // Atlas Editor.
        File home = tmp.newFolder();
        knowAtlasEditor(home);
        // Empty files: the dialogs below accept them, while a path that does not exist is refused.
        s_volume = tmp.newFile("brain.tif");
        s_labels = tmp.newFile("regions.tif");
        s_hierarchy = tmp.newFile("regions.ilf");
        s_run = new ProgramRun(home);
        s_run.choose("Workspaces", "Atlas Editor Workspace");
        s_tabs = ProgramRun.find(s_run.frame.getContentPane(), JideTabbedPane.class, null);
    }

    /** The components of the class under the container, in order. */
    private static <T extends Component> List<T> all(Container container, Class<T> cls)
    {
        List<T> found = new Vector<T>();
        // Depth first, each component before the ones inside it, so an index into the list follows
        // the order of getComponents. A match that is a container is searched as well.
        for (Component component : container.getComponents())
        {
            if (cls.isInstance(component))
                found.add(cls.cast(component));
            if (component instanceof Container)
                found.addAll(all((Container) component, cls));
        }
        return found;
    }

    private static Container panel() throws Exception
    {
        return ProgramRun.onEdt(() -> (Container) s_tabs.getSelectedComponent());
    }

    /** The n-th button with this text in the open atlas: 0 volumes, 1 labels, 2 transformation. */
    private static AbstractButton button(String sText, int n) throws Exception
    {
        List<AbstractButton> buttons = new Vector<AbstractButton>();
        for (AbstractButton button : all(panel(), AbstractButton.class))
        {
            if (sText.equals(button.getText()))
                buttons.add(button);
        }
        // Throws IndexOutOfBoundsException when fewer than n + 1 buttons carry the text.
        return buttons.get(n);
    }

    private static void clickLater(final AbstractButton button)
    {
        // Queued rather than waited for: the click shows a modal dialog, and the caller must be
        // free to answer it.
        SwingUtilities.invokeLater(() -> button.doClick(0));
    }

    /** Fills the text fields of the dialog with this title in order and presses its button. */
    private static void answer(String sTitle, String sButton, final String... texts) throws Exception
    {
        final Dialog dialog = ProgramRun.dialog(sTitle);
        ProgramRun.onEdt(() -> {
            // Fields are filled in layout order. More texts than fields throws, and fewer leaves
            // the rest as they were.
            List<JTextField> fields = all(dialog, JTextField.class);
            for (int i = 0; i < texts.length; i++)
                fields.get(i).setText(texts[i]);
            ProgramRun.button(dialog, sButton).doClick(0);
            return null;
        });
    }

    /** Waits until the event thread is idle after the dialogs closed. */
    private static void idle() throws Exception
    {
        // An empty task returns only after everything queued before it has run. Three rounds also
        // let events queued by those events run.
        for (int i = 0; i < 3; i++)
            ProgramRun.onEdt(() -> null);
    }

    /** Every cell of the open atlas' tables and its meta data fields. */
    private static List<Object> contents() throws Exception
    {
        return ProgramRun.onEdt(() -> {
            List<Object> values = new Vector<Object>();
            Container panel = (Container) s_tabs.getSelectedComponent();
            for (JTable table : all(panel, JTable.class))
            {
                // Each table's row count comes before its cells, so index 0 holds the first
                // table's row count, the volumes in these tests.
                values.add(table.getRowCount());
                for (int row = 0; row < table.getRowCount(); row++)
                    for (int col = 0; col < table.getColumnCount(); col++)
                        values.add(table.getValueAt(row, col));
            }
            for (JTextField field : all(panel, JTextField.class))
                values.add(field.getText());
            return values;
        });
    }

    private static String title() throws Exception
    {
        // Needs an open tab: with none the selected index is -1.
        return ProgramRun.onEdt(() -> s_tabs.getTitleAt(s_tabs.getSelectedIndex()));
    }

    private static int tabCount() throws Exception
    {
        return ProgramRun.onEdt(() -> s_tabs.getTabCount());
    }

    private static void chooseFiles(final File... files) throws Exception
    {
        s_run.chooseLater("File", "Open", "Atlas (.atlas)");
        ViewerFixture.pick(ProgramRun.inDialog(JFileChooser.class, null), files);
    }

    /** Opens the files through File > Open and waits for their tabs. */
    private static void open(final File... files) throws Exception
    {
        int nTabs = tabCount();
        chooseFiles(files);
        // Up to 10 s (100 × 100 ms) for one new tab per file. The assertion then fails if any tab
        // is missing.
        for (int i = 0; i < 100 && tabCount() < nTabs + files.length; i++)
            Thread.sleep(100);
        assertEquals(nTabs + files.length, tabCount());
    }

    private static void closeLater()
    {
        // Queued, as closing a modified atlas shows a modal question that the caller answers.
        SwingUtilities.invokeLater(() -> s_tabs.getCloseAction().actionPerformed(new ActionEvent(s_tabs, 0, "close")));
    }

    private static void closeAll() throws Exception
    {
        while (tabCount() > 0)
        {
            // A leading * marks unsaved changes, and only then does closing ask the Warning
            // question, so the title is read before the close.
            boolean bDirty = title().startsWith("*");
            closeLater();
            if (bDirty)
                answer("Warning", "Yes");
            idle();
        }
    }

    @Test
    public void atlasMadeSavedAndOpenedAgainShowsTheSame() throws Exception
    {
        s_run.choose("File", "New", "Atlas (.atlas)");
        assertEquals("Untitled.atlas", title());
        // The first three text fields of the new atlas, in layout order. contents() reads them
        // back after the atlas is opened again.
        ProgramRun.onEdt(() -> {
            List<JTextField> fields = all((Container) s_tabs.getSelectedComponent(), JTextField.class);
            fields.get(0).setText("atlas group");
            fields.get(1).setText("2026-12-12");
            fields.get(2).setText("made for a test");
            return null;
        });

        // a volume that does not exist is refused, and the dialog comes again with the text
        clickLater(button("Add", 0));
        answer("Add Volume", "OK", new File(tmp.getRoot(), "missing.tif").getPath());
        answer("Message", "OK");
        answer("Add Volume", "OK", s_volume.getPath());
        idle();
        // The second volume, so the row count checked below is 2.
        clickLater(button("Add", 0));
        answer("Add Volume", "OK", s_labels.getPath());
        idle();

        // a label hierarchy: an alpha out of range is refused
        clickLater(button("Add", 1));
        answer("Add Label", "OK", "Regions", "1.5", s_hierarchy.getPath(), s_labels.getPath());
        answer("Message", "OK");
        answer("Add Label", "OK", "Regions", "0.25", s_hierarchy.getPath(), s_labels.getPath());
        idle();

        clickLater(button("Add", 2));
        // A name and twelve numbers; -5.5 is looked for below among the table cells.
        answer("Add Coordinate Transformation", "OK", "to Paxinos", "2", "0", "0", "-5.5", "0", "2", "0", "1", "0", "0", "2", "0.25");
        idle();
        // each dialog marks the tab once
        assertEquals("*Untitled.atlas", title());
        List<Object> made = contents();
        assertEquals(Integer.valueOf(2), made.get(0));
        assertTrue(made.contains("Regions"));
        // The tables hold Float values, so the literal must be a float: a Double 0.25 would not
        // equal them.
        assertTrue(made.contains(0.25f));
        assertTrue(made.contains(-5.5f));

        // Given without an extension; the title then shows the saved file as brain.atlas.
        File file = new File(tmp.getRoot(), "brain");
        s_run.chooseLater("File", "Save", "Atlas (.atlas)");
        final JFileChooser chooser = ProgramRun.inDialog(JFileChooser.class, null);
        ProgramRun.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        idle();
        assertEquals("brain.atlas", title());

        // Opens a second tab of the same file beside the saved one, and closeAll closes both.
        open(new File(tmp.getRoot(), "brain.atlas"));
        assertEquals("brain.atlas", title());
        // Compared element by element: row counts, every cell and the meta data texts, all in the
        // same order as before saving.
        assertEquals(made, contents());
        closeAll();
    }

    @Test
    public void atlasesOpenInTabsAndClose() throws Exception
    {
        File first = tmp.newFile("first.atlas");
        // This volume path is written absolute.
        Files.writeString(first.toPath(), "<atlas><creator>a</creator><volume src=\"" + s_volume.getPath() + "\"/></atlas>");
        File second = tmp.newFile("second.atlas");
        // a path relative to the working directory, as the file keeps it
        Files.writeString(second.toPath(), "<atlas><volume src=\"target/brain.tif\"/><volume src=\"" + s_volume.getPath() + "\"/></atlas>");
        File broken = tmp.newFile("broken.atlas");
        Files.writeString(broken.toPath(), "<hierarchy/>");

        // Both files are picked in one chooser, and the tab of the second is selected afterwards.
        open(first, second);
        assertEquals("second.atlas", title());

        // the relative path is removed, though the table shows it absolute
        ProgramRun.onEdt(() -> {
            all((Container) s_tabs.getSelectedComponent(), JTable.class).get(0).setRowSelectionInterval(0, 0);
            return null;
        });
        clickLater(button("Remove", 0));
        answer("Remove volume", "Yes");
        idle();
        assertEquals("*second.atlas", title());
        // One volume row is left, and its first cell is the absolute path that stayed.
        assertEquals(Integer.valueOf(1), contents().get(0));
        assertEquals(s_volume.getAbsolutePath(), contents().get(1));

        // a modified atlas stays open when the question is answered No
        closeLater();
        answer("Warning", "No");
        idle();
        assertEquals(2, tabCount());
        // and when the question is closed without an answer
        closeLater();
        final Dialog warning = ProgramRun.dialog("Warning");
        ProgramRun.onEdt(() -> {
            warning.dispatchEvent(new WindowEvent(warning, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        idle();
        assertEquals(2, tabCount());
        closeLater();
        answer("Warning", "Yes");
        idle();
        assertEquals(1, tabCount());
        // Closing the selected tab selects the one that is left.
        assertEquals("first.atlas", title());

        // a file that is not an atlas opens no tab
        chooseFiles(broken);
        answer("Open Atlas", "OK");
        idle();
        assertEquals(1, tabCount());
        closeAll();
        assertEquals(0, tabCount());
    }
}

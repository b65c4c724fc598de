/*
 * Checks that the node display settings and the undo stack size chosen from the Settings menu take
 * effect, are kept in the preferences, and come back after the editor is closed and started again.
 * The preferences are cleared before the class and after each test, so each test starts from the
 * defaults and leaves none behind.
 */
package net.belvetor.hierarchyEditor;

import static net.belvetor.hierarchyEditor.EditorFixture.data;
import static net.belvetor.hierarchyEditor.EditorFixture.find;
import static net.belvetor.hierarchyEditor.EditorFixture.inDialog;
import static net.belvetor.hierarchyEditor.EditorFixture.onEdt;
import static net.belvetor.hierarchyEditor.EditorFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import net.belvetor.hierarchyEditor.util.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Node display settings and the undo stack size, kept in the preferences.
 */
public class EditorSettingsTest {

    @Rule
    public Timeout timeout = Timeout.seconds(120);

    @Rule
    public EditorFixture editor = new EditorFixture();

    @BeforeClass
    public static void defaults() {
        // Removes values an earlier run may have stored, so the first test also starts from the
        // defaults.
        Settings.clearPrefs();
    }

    @Before
    public void openSample() {
        editor.open(data("brain.ilf"));
    }

    @After
    public void clearPrefs() {
        Settings.clearPrefs();
    }

    private String label(int id) {
        // The text the tree shows for the node: convertValueToText with selected, expanded and
        // focus false, leaf true and row 0, run on the event thread.
        return onEdt(() -> editor.tree.convertValueToText(editor.nodeModel.getNode(id), false, false, true, 0, false));
    }

    /**
     * No OK button is pressed; the dialog is only hidden, and the checks that follow expect the
     * chosen field and length to be in effect by then.
     */
    private void nodeDisplaySettings(String labelField, String maxLength) {
        editor.menu("Settings", "Node Display Settings");
        JComboBox<?> box = inDialog(JComboBox.class);
        onEdt(() -> {
            box.setSelectedItem(labelField);
            find(box.getTopLevelAncestor(), JTextField.class, f -> true).setText(maxLength);
            box.getTopLevelAncestor().setVisible(false);
            return null;
        });
    }

    @Test
    public void keepsNodeDisplaySettingsInThePreferences() {
        nodeDisplaySettings("Name", "4");
        // With a maximum length of 4, node 1's name is cut to its first four characters.
        assertEquals("Fore", label(1));
        assertEquals(GraphNode.FIELD_NAME, Settings.getNodeLabelField().intValue());
        assertEquals(4, Settings.getMaxNodeLength());

        // the root has no abbreviation to show
        nodeDisplaySettings("Abbreviation", "2");
        // The abbreviation is now cut to 2 characters.
        assertEquals("CT", label(3));
        assertEquals("", label(0));

        // a new start shows the nodes as stored
        editor.close();
        editor.start();
        editor.open(data("brain.ilf"));
        assertEquals("HI", label(4));

        editor.menu("Settings", "Restore Default Settings");
        // Polled, since the tree may relabel after the menu action returns; with the default
        // length of -1, node 4 shows its whole abbreviation.
        waitFor("the default label", () -> label(4).equals("HIP"));
        assertEquals(-1, Settings.getMaxNodeLength());
    }

    @Test
    public void undoStackSizeComesFromThePreferences() {
        editor.menu("Settings", "Undo Stack Size", "10");
        waitFor("the stack size setting", () -> Settings.getUndoStackSize() == 10);
        onEdt(() -> {
            // Eleven edits set "name 0" to "name 10"; a stack of 10 keeps only the last ten, so
            // ten undos go back from "name 10" to "name 0" and leave nothing to undo.
            for (int i = 0; i < 11; i++) {
                editor.nodeModel.editNode(this, 1, GraphNode.FIELD_NAME, "name " + i);
            }
            for (int i = 0; i < 10; i++) {
                Main.getUndoHandler().undo();
            }
            return null;
        });
        assertEquals("name 0", editor.node(1).getName());
        assertFalse(Main.getUndoHandler().canUndo());

        // a new start takes the stored size
        editor.close();
        editor.start();
        // The Undo Stack Size item for 10 being selected shows the size was read from the
        // preferences at start.
        assertTrue(editor.menuItem("Settings", "Undo Stack Size", "10").isSelected());
    }
}

/*
 * Drives the hierarchy editor's Swing window through EditorFixture, starting each test from the
 * sample brain.ilf and checking the node model, the metadata table and the undo history. Each test
 * compares the hierarchy against the text recorded in loaded after opening, and undoes its edits
 * from the Edit menu until that text matches again. Components are found and changed on the event
 * thread through onEdt; actions that end in a message box are queued with later, and the message
 * text returned by answer("OK") is checked. Edits go through the tree popup, drag and drop, the
 * node form, the copy-fields dialog, in-place tree editing, and the metadata form and table.
 */
package net.belvetor.hierarchyEditor;

import static net.belvetor.hierarchyEditor.EditorFixture.answer;
import static net.belvetor.hierarchyEditor.EditorFixture.data;
import static net.belvetor.hierarchyEditor.EditorFixture.find;
import static net.belvetor.hierarchyEditor.EditorFixture.findAll;
import static net.belvetor.hierarchyEditor.EditorFixture.inDialog;
import static net.belvetor.hierarchyEditor.EditorFixture.later;
import static net.belvetor.hierarchyEditor.EditorFixture.onEdt;
import static net.belvetor.hierarchyEditor.EditorFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.text.JTextComponent;

import net.belvetor.hierarchyEditor.gui.CopyNodeFieldDialog;
import net.belvetor.hierarchyEditor.gui.metadata.MetadataInputPanel;
import net.belvetor.hierarchyEditor.gui.metadata.MetadataTablePanel;
import net.belvetor.hierarchyEditor.gui.table.ColorChooserDialog;
import net.belvetor.hierarchyEditor.gui.table.NodeInputPanel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Editing the hierarchy, node fields and metadata, each with its undo.
 */
public class EditorEditingTest {

    /**
     * Bounds each test to 120 seconds, so a wait that never ends fails the test.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * As a JUnit rule, the fixture's setup and teardown wrap each test.
     */
    @Rule
    public EditorFixture editor = new EditorFixture();

    /**
     * The hierarchy text right after loading, the target for every chain of undos.
     */
    private String loaded;

    @Before
    public void openSample() {
        editor.open(data("brain.ilf"));
        // Recorded after loading so the undo checks compare against the unedited sample.
        loaded = editor.hierarchy();
    }

    /**
     * A single Undo is expected to restore the whole snapshot; waitFor polls until the hierarchy
     * text equals it.
     */
    private void undo(String what) {
        editor.menu("Edit", "Undo");
        waitFor("the undo of " + what, () -> editor.hierarchy().equals(loaded));
    }

    @Test
    public void addsRemovesAndMovesNodesWithUndo() throws Exception {
        // The popup on node 2 adds a child; the tests expect it to get ID 5, the next one after
        // the sample's nodes 0 to 4.
        editor.popup(2, "Add Child");
        waitFor("the new child", () -> editor.nodeModel.getNode(5) != null);
        assertEquals("new node", editor.node(5).getName());
        assertEquals(2, editor.node(5).getParentID().intValue());
        // Any edit enables Save.
        assertTrue(editor.menuItem("File", "Save").isEnabled());
        undo("add child");

        // Removing node 1 alone hands its children 3 and 4 to the root, after its remaining child
        // 2.
        editor.popup(1, "Remove Node");
        waitFor("the removal", () -> editor.nodeModel.getNode(1) == null);
        assertEquals("[2, 3, 4]", editor.node(0).getChildIDList().toString());
        undo("remove node");

        // Removing the subtree drops node 1 together with its descendants 3 and 4.
        editor.popup(1, "Remove Subtree");
        waitFor("the subtree removal", () -> editor.nodeModel.getNode(1) == null);
        assertNull(editor.node(3));
        assertEquals("[2]", editor.node(0).getChildIDList().toString());
        undo("remove subtree");

        // Dragging node 2 onto node 3 makes 3 its parent.
        editor.drag(2, 3);
        waitFor("the move", () -> editor.nodeModel.getNode(2).getParentID() == 3);
        undo("move");

        // a subtree cannot be dropped onto its own descendant
        editor.drag(1, 4);
        // Node 4 lies under node 1, so the move is refused with a message and the hierarchy stays
        // as loaded.
        assertTrue(answer("OK").contains("cannot be moved onto"));
        assertEquals(loaded, editor.hierarchy());
    }

    @Test
    public void editsNodeFieldsColorAndCopiesFieldsWithUndo() {
        // Selecting node 3 fills the node form with its fields.
        editor.select(3);
        NodeInputPanel input = onEdt(() -> find(editor.frame, NodeInputPanel.class, p -> true));
        List<JTextField> fields = onEdt(() -> findAll(input, JTextField.class, f -> true));
        // the form's fields: ID, name, description, OBO ID, abbreviation
        waitFor("the form to show node 3", () -> fields.get(1).getText().equals("Cerebral cortex"));
        JButton update = onEdt(() -> find(input, JButton.class, b -> b.getText().equals("Update")));
        // Setting the fields and clicking Update in one event-thread task keeps the edit from
        // being interleaved with other events.
        onEdt(() -> {
            fields.get(1).setText("Cortex");
            fields.get(2).setText("isocortex");
            fields.get(3).setText("BR:0000001");
            update.doClick();
            return null;
        });
        GraphNode node = editor.node(3);
        assertEquals("Cortex", node.getName());
        assertEquals("isocortex", node.getDescription());
        // The OBO ID is an object whose text form is compared.
        assertEquals("BR:0000001", node.getOBOID().toString());
        // selecting another node leaves the edits to be saved
        editor.select(2);
        editor.select(3);
        assertTrue(editor.menuItem("File", "Save").isEnabled());

        // the color swatch opens the color chooser
        JLabel swatch = onEdt(() -> find(input, JLabel.class, l -> l.getToolTipText() != null
                && l.getToolTipText().contains("color selection")));
        // A click at (2, 2) on the swatch opens the color chooser dialog.
        onEdt(() -> {
            swatch.dispatchEvent(new MouseEvent(swatch, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
            return null;
        });
        AbstractColorChooserPanel chooser = inDialog(AbstractColorChooserPanel.class);
        // The chosen color only reaches the node when Update is clicked.
        onEdt(() -> {
            chooser.getColorSelectionModel().setSelectedColor(Color.RED);
            update.doClick();
            return null;
        });
        assertEquals(Color.RED, editor.node(3).getColor());
        // Hides every open color chooser dialog so it does not cover later dialogs.
        onEdt(() -> {
            find(editor.frame, NodeInputPanel.class, p -> true);
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof ColorChooserDialog) {
                    w.setVisible(false);
                }
            }
            return null;
        });

        // copy the name into the abbreviation of the selected node
        editor.popup(3, "Copy Node Fields");
        // The copy dialog is reached through a combo box it contains.
        CopyNodeFieldDialog copy = (CopyNodeFieldDialog) inDialog(JComboBox.class).getTopLevelAncestor();
        onEdt(() -> {
            // Box 1 picks the source field and box 2 the target: the name is copied into the
            // abbreviation.
            List<JComboBox> boxes = findAll(copy, JComboBox.class, b -> true);
            boxes.get(1).setSelectedItem("Name");
            boxes.get(2).setSelectedItem("Abbreviation");
            find(copy, JButton.class, b -> b.getText().equals("Copy")).doClick();
            return null;
        });
        assertEquals("Cortex", editor.node(3).getAbbreviation());

        // Issues the undos one menu step at a time; waitFor then checks the hierarchy is back to
        // the loaded one.
        for (int i = 0; i < 5; i++) {
            editor.menu("Edit", "Undo");
        }
        waitFor("the undo of the edits", () -> editor.hierarchy().equals(loaded));
    }

    @Test
    public void refusesEmptyAndNonNumericIDs() {
        editor.select(2);
        NodeInputPanel input = onEdt(() -> find(editor.frame, NodeInputPanel.class, p -> true));
        JTextField idField = onEdt(() -> find(input, JTextField.class, f -> true));
        JButton update = onEdt(() -> find(input, JButton.class, b -> b.getText().equals("Update")));
        // The form fills after the selection, so the test waits until the ID field shows 2.
        waitFor("the form to show node 2", () -> idField.getText().equals("2"));

        // the ID field takes digits only
        onEdt(() -> {
            // Characters other than digits are dropped, so "7x" leaves "7".
            idField.setText("7x");
            return null;
        });
        assertEquals("7", onEdt(idField::getText));
        onEdt(() -> {
            update.doClick();
            return null;
        });
        // Update renumbers node 2, the node named Hindbrain, to ID 7.
        assertEquals("Hindbrain", editor.node(7).getName());
        // the renumbered node stays selected, and the form's next edit goes to its new ID
        assertEquals(7, editor.nodeModel.getCurrentSelectedNodeID().intValue());
        // Queued with later so this test thread can wait for the rename to reach node 7.
        later(() -> {
            findAll(input, JTextField.class, f -> true).get(1).setText("Pons");
            update.doClick();
        });
        editor.waitForNode(7, "Pons");
        // One Undo reverts the rename to Pons; undo then reverts the ID change and waits for the
        // snapshot.
        editor.menu("Edit", "Undo");
        undo("ID change");

        editor.select(2);
        waitFor("the form to show node 2", () -> idField.getText().equals("2"));
        // An empty ID is refused with a message; queued with later so answer can read that
        // message.
        later(() -> {
            idField.setText("");
            update.doClick();
        });
        assertTrue(answer("OK").contains("Node ID must be specified"));
        assertEquals(loaded, editor.hierarchy());

        // in-place edit in the tree while nodes are labelled by ID
        onEdt(() -> {
            // Switches the tree labels to IDs, so in-place editing changes the ID.
            editor.nodeModel.setNodeLabelField(this, GraphNode.FIELD_ID);
            return null;
        });
        // Both the empty string and text with a letter are refused with a message, and the
        // hierarchy stays as loaded.
        for (String text : new String[] {"", "12a"}) {
            editor.select(2);
            onEdt(() -> {
                editor.tree.startEditingAtPath(editor.path(2));
                ((JTextComponent) find(editor.tree, JTextField.class, f -> true)).setText(text);
                return null;
            });
            // Queued with later because stopping the edit brings up a message box.
            later(editor.tree::stopEditing);
            assertTrue(answer("OK").contains("Invalid ID string"));
            assertEquals(loaded, editor.hierarchy());
        }
        // an edit canceled (Escape) leaves the node as it was
        onEdt(() -> {
            editor.tree.startEditingAtPath(editor.path(2));
            ((JTextComponent) find(editor.tree, JTextField.class, f -> true)).setText("7");
            // Cancelling drops the typed "7" instead of committing it.
            editor.tree.cancelEditing();
            return null;
        });
        assertEquals(loaded, editor.hierarchy());
        onEdt(() -> {
            // Switches the tree labels back to abbreviations after the ID edits.
            editor.nodeModel.setNodeLabelField(this, GraphNode.FIELD_ABBREV);
            return null;
        });
    }

    @Test
    public void editsMetadataWithUndo() {
        MetadataInputPanel input = onEdt(() -> find(editor.frame, MetadataInputPanel.class, p -> true));
        List<JTextComponent> fields = onEdt(() -> findAll(input, JTextComponent.class, f -> true));
        JButton update = onEdt(() -> find(input, JButton.class, b -> b.getText().equals("Update")));
        JTable table = onEdt(() -> find(find(editor.frame, MetadataTablePanel.class, p -> true),
                JTable.class, t -> true));
        // The form's first text field takes the entry name and the second its value.
        onEdt(() -> {
            fields.get(0).setText("species");
            fields.get(1).setText("mouse");
            update.doClick();
            return null;
        });
        assertEquals("mouse", metadata(table, "species"));
        // renaming an entry onto another entry's name is refused; both entries stay
        later(() -> table.setValueAt("creator", 2, 0));
        // The sample already has an entry named creator, so the rename is refused with a message.
        assertTrue(answer("OK").contains("already exists"));
        assertEquals("mouse", metadata(table, "species"));
        // The existing creator entry keeps its value.
        assertEquals("atlas group", metadata(table, "creator"));

        onEdt(() -> {
            // The metadata table is on the tab at index 1.
            find(editor.frame, JTabbedPane.class, t -> true).setSelectedIndex(1);
            return null;
        });
        // a new row from the table's popup, still pending when a stored row is edited
        EditorFixture.popup(table, 5, table.getRowHeight() / 2, "Add new metadata entry");
        // Three stored rows plus the pending row the popup added.
        waitFor("the new row", () -> table.getRowCount() == 4);
        // The new row is last; row 2 is the stored species entry, edited while the new row is
        // still pending.
        onEdt(() -> {
            int addRow = table.getRowCount() - 1;
            table.setValueAt("strain", addRow, 0);
            table.setValueAt("C57BL/6", addRow, 1);
            table.setValueAt("rat", 2, 1);
            return null;
        });
        assertEquals("rat", metadata(table, "species"));
        assertEquals("C57BL/6", metadata(table, "strain"));

        // The three undos revert the value change, the added row and the added entry, in reverse
        // order of the edits.
        editor.menu("Edit", "Undo");
        waitFor("the undo of the value change", () -> "mouse".equals(metadata(table, "species")));
        editor.menu("Edit", "Undo");
        waitFor("the undo of the added row", () -> metadata(table, "strain") == null);
        editor.menu("Edit", "Undo");
        waitFor("the undo of the added entry", () -> metadata(table, "species") == null);
    }

    /**
     * Searches the model rather than the view, matching the name in column 0 and returning column
     * 1, or null if no row has that name.
     */
    private static String metadata(JTable table, String name) {
        for (int row = 0; row < table.getModel().getRowCount(); row++) {
            if (name.equals(table.getModel().getValueAt(row, 0))) {
                return (String) table.getModel().getValueAt(row, 1);
            }
        }
        return null;
    }
}

/*
 * Drives the hierarchy editor through its EditorFixture rule and checks what it shows. Each test
 * opens or saves files through the editor's menus and dialogs. It then reads the tree, the
 * metadata table and the status bar, most often inside onEdt, and compares them with known values
 * from the test data files. The three rules give each test its own temporary folder, a 120 second
 * limit and a new editor.
 */
package net.belvetor.hierarchyEditor;

import static net.belvetor.hierarchyEditor.EditorFixture.answer;
import static net.belvetor.hierarchyEditor.EditorFixture.data;
import static net.belvetor.hierarchyEditor.EditorFixture.find;
import static net.belvetor.hierarchyEditor.EditorFixture.onEdt;
import static net.belvetor.hierarchyEditor.EditorFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import net.belvetor.hierarchyEditor.gui.metadata.MetadataTablePanel;
import net.belvetor.hierarchyEditor.io.GraphReader;
import net.belvetor.hierarchyEditor.gui.status.StatusBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.rules.TemporaryFolder;

/**
 * Starting the editor, opening each hierarchy format and ontologies, saving
 * and reading back.
 */
public class EditorFilesTest {

    /**
     * JUnit creates a new folder for each test and deletes it afterwards, so files written by one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A dialog left open or a wait that never ends fails the test after 120 seconds instead of
     * hanging the run.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    /**
     * The fixture's frame and tree belong to this test only.
     */
    @Rule
    public EditorFixture editor = new EditorFixture();

    /**
     * True when some label in the status bar ends with the given text. The check uses endsWith, so
     * a full path such as ".../opened.lbl" matches "opened.lbl", and ".ilf" matches any ILF file
     * name.
     */
    private boolean statusShows(String fileName) {
        // With a predicate that accepts everything, find returns the first StatusBar it reaches.
        StatusBar bar = find(editor.frame, StatusBar.class, b -> true);
        return find(bar, JLabel.class, l -> l.getText() != null && l.getText().endsWith(fileName)) != null;
    }

    /**
     * Returns the value column of the first metadata row whose name column equals the name, or
     * null when no row matches.
     */
    private String metadata(String name) {
        JTable table = find(find(editor.frame, MetadataTablePanel.class, p -> true), JTable.class, t -> true);
        for (int row = 0; row < table.getModel().getRowCount(); row++) {
            if (name.equals(table.getModel().getValueAt(row, 0))) {
                return (String) table.getModel().getValueAt(row, 1);
            }
        }
        return null;
    }

    @Test
    public void startsWithTreeTablesAndStatusBar() {
        assertEquals("Graph Editor", editor.frame.getTitle());
        JTabbedPane tabs = onEdt(() -> find(editor.frame, JTabbedPane.class, t -> true));
        assertEquals("Labels", tabs.getTitleAt(0));
        assertEquals("Metadata", tabs.getTitleAt(1));
        assertNotNull(onEdt(() -> find(editor.frame, StatusBar.class, b -> true)));
        GraphNode root = (GraphNode) onEdt(() -> editor.tree.getModel().getRoot());
        assertEquals("Root", root.getName());
        assertEquals(0, root.getID().intValue());
        // A new hierarchy records the user.name system property as its creator.
        assertEquals(System.getProperty("user.name"), onEdt(() -> metadata("creator")));
        // The unnamed starting hierarchy still shows a file name ending in ".ilf" in the status
        // bar.
        assertTrue(onEdt(() -> statusShows(".ilf")));
    }

    @Test
    public void opensEachHierarchyFormatAndOntologies() {
        // ILF: the hierarchy, its metadata and the ontology file it refers to
        editor.open(data("brain.ilf"));
        // Opening the ILF also loads the ontology file it refers to, and the status bar then shows
        // that file.
        assertTrue(onEdt(() -> statusShows("brain.obo")));
        assertEquals("[1, 2]", editor.node(0).getChildIDList().toString());
        assertEquals("[3, 4]", editor.node(1).getChildIDList().toString());
        assertEquals("outer layer of the cerebrum", editor.node(3).getDescription());
        assertEquals("BR:0000003", editor.node(3).getOBOID().toString());
        assertEquals("atlas group", onEdt(() -> metadata("creator")));
        assertTrue(editor.menuItem("Edit", "Auto Create Hierarchy").isEnabled());

        // Each open replaces the whole hierarchy. The node IDs checked differ by format, for
        // example node 3 is a child of 1 here but of 0 in the LBL file.
        editor.open(data("brain.lbl"));
        assertEquals("[1, 2, 3]", editor.node(0).getChildIDList().toString());
        assertEquals("CTX", editor.node(3).getAbbreviation());

        editor.open(data("brain.bgx"));
        assertEquals(1, editor.node(3).getParentID().intValue());
        assertEquals("[1, 2]", editor.node(0).getChildIDList().toString());

        editor.open(data("brain.atlas.xml"));
        assertEquals("root", editor.node(2).getName());
        assertEquals("Forebrain", editor.node(0).getName());
        assertEquals(2, editor.node(1).getParentID().intValue());

        editor.open(data("brain.am"));
        assertEquals("Cortex", editor.node(2).getName());
        assertEquals("Exterior", editor.node(0).getName());
        assertEquals(1, editor.node(2).getParentID().intValue());
    }

    @Test
    public void failedOpenKeepsAndNewDropsTheCurrentFile() throws Exception {
        // The test works on a copy in the temporary folder, so the file that stays current is not
        // one of the data files.
        File opened = tmp.newFile("opened.lbl");
        Files.copy(data("brain.lbl").toPath(), opened.toPath(), StandardCopyOption.REPLACE_EXISTING);
        editor.open(opened);
        assertTrue(onEdt(() -> statusShows("opened.lbl")));

        // a file that cannot be read does not become the file to save to
        editor.menu("File", "Open");
        // TemporaryFolder.newFile creates an empty file, which the ILF reader cannot read, so an
        // error dialog appears and is dismissed with OK.
        EditorFixture.choose(tmp.newFile("broken.ilf"), null);
        assertTrue(answer("OK").contains("Unable to read file"));
        assertTrue("current file after the failed read", onEdt(() -> statusShows("opened.lbl")));

        // New starts an unnamed hierarchy, so a later Save cannot overwrite the opened file
        editor.menu("File", "New");
        // Polls, because the status bar can change after the menu action returns.
        waitFor("the new hierarchy's file name", () -> !statusShows("opened.lbl") && statusShows(".ilf"));
    }

    @Test
    public void savesAsIlfLblAndBgxAndReadsBackTheSameHierarchy() throws Exception {
        // Each pair holds a source file and the format to save it in.
        String[][] cases = {{"brain.ilf", "ilf"}, {"brain.lbl", "lbl"}, {"brain.bgx", "bgx"}};
        for (String[] c : cases) {
            editor.open(data(c[0]));
            // The hierarchy text is captured before saving and compared with the text read back.
            String read = editor.hierarchy();
            File out = new File(tmp.getRoot(), "saved." + c[1]);
            // The save is given a name without an extension. The read back uses saved.<format>, so
            // the chosen format is expected to add the extension.
            editor.saveAs(new File(tmp.getRoot(), "saved"), c[1]);
            // Opening another file first makes sure the comparison reads the saved file, not the
            // hierarchy still in memory.
            editor.open(data("brain.am"));
            if (c[1].equals("ilf")) {
                // the ontology reference is written too; read back next to the saved file,
                // after dropping the ontology loaded before
                Files.copy(data("brain.obo").toPath(), new File(tmp.getRoot(), "brain.obo").toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
            }
            // An ILF is read back through the menu because it also brings its ontology reference.
            // That raises a question, and answering No drops the ontology loaded before, so the
            // status bar then shows the copy in the temporary folder.
            if (c[1].equals("ilf")) {
                editor.menu("File", "Open");
                EditorFixture.choose(out, null);
                assertTrue(answer("No").contains("Keep the previous ontology data?"));
                waitFor("the saved file's ontology", () -> statusShows(tmp.getRoot().getName() + "/brain.obo"));
                editor.waitForStatus();
            } else {
                editor.open(out);
            }
            // The format is used as the failure message, which shows which case differed.
            assertEquals(c[1], read, editor.hierarchy());
        }
        // the graph reader's own write keeps the ontology references as well
        GraphReader reader = new GraphReader();
        File ilf = data("brain.ilf");
        File written = new File(tmp.getRoot(), "written.ilf");
        // The ontology URLs read from the source file are passed to write, with an empty list as
        // the third argument.
        reader.write(written, reader.read(ilf), Collections.emptyList(), reader.readOntologyURLs(ilf));
        assertEquals(reader.readOntologyURLs(ilf), new GraphReader().readOntologyURLs(written));
    }
}

/*
 * Drives the hierarchy editor through its GUI, with brain.ilf opened before each test. One test
 * searches the ontology from a node's popup and then by a typed query, sets the node's OBO ID from
 * a result row and undoes it. The other starts a local replacement HTTP server, routes the
 * editor's HTTP through it with the proxy properties, and checks the ontology labels that Auto
 * Create Hierarchy lists. Swing work goes through onEdt, and each change the GUI makes later is
 * awaited with waitFor before any assertion.
 */
package net.belvetor.hierarchyEditor;

import static net.belvetor.hierarchyEditor.EditorFixture.data;
import static net.belvetor.hierarchyEditor.EditorFixture.find;
import static net.belvetor.hierarchyEditor.EditorFixture.findAll;
import static net.belvetor.hierarchyEditor.EditorFixture.inDialog;
import static net.belvetor.hierarchyEditor.EditorFixture.onEdt;
import static net.belvetor.hierarchyEditor.EditorFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import net.belvetor.hierarchyEditor.bioportal.BpFileSearchDialog;
import net.belvetor.hierarchyEditor.gui.ontology.OntologySearchDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

import stubs.bioportal.BioPortalReplacement;

/**
 * Searching the loaded ontology and listing BioPortal's ontologies.
 */
public class EditorOntologyTest {

    /**
     * Fails a test that is still running after 120 s instead of letting it wait forever on a
     * dialog that never shows.
     */
    @Rule
    public Timeout timeout = Timeout.seconds(120);

    @Rule
    public EditorFixture editor = new EditorFixture();

    @Before
    public void openSample() {
        editor.open(data("brain.ilf"));
    }

    /**
     * Reads column 0 of every model row as a string, so the IDs come in model order whatever the
     * view's sorting; an empty table gives an empty list, which equals List.of() by List.equals.
     */
    private static List<String> resultIDs(JTable table) {
        Vector<String> ids = new Vector<String>();
        for (int row = 0; row < table.getModel().getRowCount(); row++) {
            ids.add(String.valueOf(table.getModel().getValueAt(row, 0)));
        }
        return ids;
    }

    @Test
    public void searchesTheOntologyAndSetsAnOBOIDFromAResult() {
        onEdt(() -> {
            // The edit runs on the event thread; returning null only fits the Callable that onEdt
            // takes.
            editor.nodeModel.editNode(this, 2, GraphNode.FIELD_DESC, "cerebral cortex");
            return null;
        });
        // the node's own search: name, abbreviation and description
        editor.popup(2, "Search Ontology");
        // Takes the first showing dialog holding a JTable; the cast fails if that dialog is not
        // the search dialog.
        OntologySearchDialog dialog = (OntologySearchDialog) inDialog(JTable.class).getTopLevelAncestor();
        // The always-true predicate picks the first JTable under the dialog, and the same table is
        // read again after the typed query.
        JTable results = onEdt(() -> find(dialog, JTable.class, t -> true));
        // waitFor retries the check, so results that fill in after the dialog appears still pass,
        // but only when exactly this one ID is listed.
        waitFor("the node search results", () -> resultIDs(results).equals(List.of("BR:0000003")));

        // a typed query over all of a term's text
        onEdt(() -> {
            find(dialog, JTextField.class, f -> true).setText("hippocampus");
            find(dialog, JButton.class, b -> b.getText().equals("Search")).doClick();
            return null;
        });
        waitFor("the query results", () -> resultIDs(results).equals(List.of("BR:0000004")));

        // Right-clicks at x = 5 and half a row height down, a point inside row 0 for any row
        // height, and picks Set OBO ID from that row's popup.
        EditorFixture.popup(results, 5, results.getRowHeight() / 2, "Set OBO ID");
        // The ID is set after the popup action returns, so the test waits for a value before
        // checking which one it is.
        waitFor("the OBO ID", () -> editor.nodeModel.getNode(2).getOBOID() != null);
        assertEquals("BR:0000004", editor.node(2).getOBOID().toString());
        editor.menu("Edit", "Undo");
        waitFor("the undo", () -> editor.nodeModel.getNode(2).getOBOID() == null);
        assertNull(editor.node(2).getOBOID());
    }

    @Test
    public void autoCreateHierarchyListsTheOntologiesOfTheReplacementServer() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back from the server's
        // address.
        HttpServer server = new BioPortalReplacement(new File("stubs/data/bioportal-ontologies.tsv")).start(0);
        // With these proxy properties plain HTTP connections go to the stub, which serves the
        // ontologies listed in the TSV file.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
        try {
            editor.menu("Edit", "Auto Create Hierarchy");
            waitFor("the ontology list", () -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof BpFileSearchDialog && w.isShowing()) {
                        return true;
                    }
                }
                return false;
            });
            // Collects every JLabel of the first BpFileSearchDialog, on the event thread; the wait
            // above ensures one exists.
            List<JLabel> labels = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof BpFileSearchDialog) {
                        return findAll(w, JLabel.class, l -> true);
                    }
                }
                return null;
            });
            // the OBO ontologies, each in its newest version
            assertEquals(2, labels.size());
            // The first label is expected to carry ID 1001, with its name and version 1.1 in the
            // tooltip, and the second ID 1003.
            assertEquals("1001", labels.get(0).getText());
            assertTrue(labels.get(0).getToolTipText().contains("Brain region ontology"));
            assertTrue(labels.get(0).getToolTipText().contains("1.1"));
            assertEquals("1003", labels.get(1).getText());
        } finally {
            // Cleared in finally so that later tests connect directly even when an assertion
            // fails.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}

/*
 * Drives the whole program through its Swing interface, with the metadata replacement's home
 * folder and the HTTP sources served on loopback by the two rules. Each test registers source ids
 * with SearchPrograms.knowSearchWorkspace before it constructs the ProgramRun, opens the Search
 * workspace, and reaches its main panel by invoking methods by name through the run. It then
 * clicks buttons and reads labels. Results appear asynchronously, so labels are found by polling.
 * Every test closes its run in a finally block, so the program is shut down even when an assertion
 * fails.
 */
package net.belvetor.mbat.plugins.search;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.belvetor.mbat.applicationNEW.ProgramRun;
import net.belvetor.mbat.search.SearchPrograms;
import net.belvetor.mbat.search.UMDReplacement;

import org.junit.Rule;
import org.junit.Test;

/**
 * The HTTP sources in the Search workspace of the main program: each listed where its search
 * kind is offered, the ABA page among the preferences, and a query-term search showing a source's
 * results and another's error.
 */
public class HttpSourcesWorkspaceTest
{
    /**
     * Both rules are fields, so JUnit sets them up again for each test: the metadata home passed
     * to every ProgramRun, and the source server on a free port that url() reports.
     */
    @Rule
    public UMDReplacement umd = new UMDReplacement();
    @Rule
    public SourcesReplacement sources = new SourcesReplacement();

    /** A plug-in folder with a manifest for the source class under another id and address. */
    private static File testSource(String sID, String sClass, String sName, String sBaseURL) throws Exception
    {
        // The source id the program uses is the plugin id, "@", then the extension id. For sID
        // ABAHere that is test.ABAHere@ABAHere, as the third test registers it. No "param" entries
        // are written, only the base URL.
        return ProgramRun.pluginFolder("<?xml version=\"1.0\"?>\n"
            + "<!DOCTYPE plugin PUBLIC \"-//JPF//Java Plug-in Manifest 1.0\" \"http://jpf.sourceforge.net/plugin_1_0.dtd\">\n"
            + "<plugin id=\"test." + sID + "\" version=\"1.0\">\n"
            + " <requires><import plugin-id=\"net.belvetor.mbat.plugins.search.core\"/></requires>\n"
            + " <extension plugin-id=\"net.belvetor.mbat.plugins.search.core\" point-id=\"Search\" id=\"" + sID + "\">\n"
            + "  <parameter id=\"class\" value=\"" + sClass + "\"/>\n"
            + "  <parameter id=\"displayName\" value=\"" + sName + "\"/>\n"
            + "  <parameter id=\"dbAccessType\" value=\"public\"/>\n"
            + "  <parameter id=\"searchType\" value=\"DataSource\"/>\n"
            + "  <parameter id=\"baseURL\" value=\"" + sBaseURL + "\"/>\n"
            + " </extension>\n</plugin>\n");
    }

    /** The labels under the container. */
    private static Vector<JLabel> labels(Container container)
    {
        // The search is depth-first and keeps the order of the children. Every Swing component is
        // a Container, so a JLabel's own children are searched too.
        Vector<JLabel> found = new Vector<JLabel>();
        for (Component component : container.getComponents())
        {
            if (component instanceof JLabel)
                found.add((JLabel) component);
            if (component instanceof Container)
                found.addAll(labels((Container) component));
        }
        return found;
    }

    /** Waits up to 10 s for a label with this text under the panel. */
    private static JLabel label(final JPanel panel, String sText) throws Exception
    {
        Vector<String> texts = new Vector<String>();
        // 100 rounds of 100 ms give the roughly 10 s wait. The list is cleared each round, so the
        // failure message lists only the labels seen in the last round.
        for (int i = 0; i < 100; i++)
        {
            texts.clear();
            // The component tree is walked on the event thread. Each label's text is then read
            // from the returned vector on the test thread.
            for (JLabel label : ProgramRun.onEdt(() -> labels(panel)))
            {
                if (sText.equals(label.getText()))
                    return label;
                texts.add(label.getText());
            }
            Thread.sleep(100);
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("no label " + sText + " among " + texts);
        return null;
    }

    /** Starts the program with these plug-in folders beside plugins/search and goes to the Search workspace. */
    private ProgramRun start(String[] sourceIDs, File... pluginDirs) throws Exception
    {
        // This runs before the ProgramRun is constructed, with the same home folder the run is
        // given.
        SearchPrograms.knowSearchWorkspace(umd.getHome(), sourceIDs);
        // plugins/search always comes first and the given folders follow. With two folders, dirs
        // holds three entries, with plugins/search at index 0.
        File[] dirs = new File[pluginDirs.length + 1];
        dirs[0] = new File("plugins/search");
        System.arraycopy(pluginDirs, 0, dirs, 1, pluginDirs.length);
        ProgramRun run = new ProgramRun(umd.getHome(), dirs);
        run.choose("Workspaces", "Search Workspace");
        return run;
    }

    private static JPanel mainPanel(ProgramRun run) throws Exception
    {
        // Calls mbManagerWorkspace.getInstance().getActiveWorkspace().getMainPanel() by name
        // through the run, and casts the result to JPanel.
        return (JPanel) run.invoke(run.invoke(run.call("net.belvetor.mbat.workspace.mbManagerWorkspace", "getInstance"),
            "getActiveWorkspace"), "getMainPanel");
    }

    private static void queryTerms(ProgramRun run, JPanel panel) throws Exception
    {
        run.choose("Search", "By query terms");
        // Waits up to about 10 s for the Gene button, the sign that the query-term panel is shown.
        // A timeout is not an error here; the later lookups then fail instead.
        for (int i = 0; i < 100 && ProgramRun.button(panel, "Gene") == null; i++)
            Thread.sleep(100);
    }

    /** The query terms of a gene: symbol Calb1, and a name that the symbol comes before. */
    private static void geneTerms(ProgramRun run, JPanel panel) throws Exception
    {
        queryTerms(run, panel);
        ProgramRun.click(ProgramRun.button(panel, "Gene"));
        // Each text field is looked up inside the container that holds its label, so the symbol
        // and name fields are told apart by their labels.
        final JTextField symbol = ProgramRun.find(label(panel, "Gene Symbol").getParent(), JTextField.class, null);
        final JTextField name = ProgramRun.find(label(panel, "Gene Name").getParent(), JTextField.class, null);
        // The text is set on the event thread, as Swing components require.
        ProgramRun.onEdt(new Callable<Object>() {
            public Object call()
            {
                symbol.setText("Calb1");
                name.setText("ignored");
                return null;
            }
        });
    }

    @Test
    public void sourcesListedByTheirSearchKindAndTheABAPreferencePage() throws Exception
    {
        // Ids use the same plugin@extension form that testSource produces.
        ProgramRun run = start(new String[] {"net.belvetor.mbat.plugins.search.aba@ABA", "net.belvetor.mbat.plugins.search.bm@BMDB",
            "net.belvetor.mbat.plugins.search.genenetwork@GeneNetwork", "net.belvetor.mbat.plugins.search.gensatentrez@GENNCBI"});
        try
        {
            JPanel panel = mainPanel(run);
            // keyword search: the sources that search by keyword
            assertNotNull(ProgramRun.button(panel, "GeneNetwork"));
            assertNotNull(ProgramRun.button(panel, "GENSAT at NCBI"));
            assertNull(ProgramRun.button(panel, "Allen Brain Atlas"));
            assertNull(ProgramRun.button(panel, "Birn Microarray Database"));

            queryTerms(run, panel);
            assertNotNull(ProgramRun.button(panel, "Allen Brain Atlas"));
            assertNotNull(ProgramRun.button(panel, "Birn Microarray Database"));
            assertNull(ProgramRun.button(panel, "GeneNetwork"));
            assertNull(ProgramRun.button(panel, "GENSAT at NCBI"));

            // the ABA source's page joined the preferences
            run.chooseLater("Help", "Preferences ... ");
            final Dialog dialog = ProgramRun.dialog("Preferences");
            JList<?> pages = ProgramRun.find(dialog, JList.class, null);
            Vector<Object> names = new Vector<Object>();
            // All page names are collected so that the assertion message shows the whole list when
            // the ABA page is missing.
            for (int i = 0; i < pages.getModel().getSize(); i++)
                names.add(pages.getModel().getElementAt(i));
            assertTrue(names.toString(), names.contains("ABA Data Source"));
            // The dialog is disposed on the event thread before the run is closed.
            ProgramRun.onEdt(new Callable<Object>() {
                public Object call()
                {
                    dialog.dispose();
                    return null;
                }
            });
        }
        finally
        {
            run.close();
        }
    }

    /**
     * The BM source's shipped manifest (here pointed at the replacement) asks for a login: the
     * search opens the dialog, anonymous offered, and a login saved with its password is read by
     * the next start.
     */
    @Test
    public void queryTermSearchOverBMAsksForTheLoginAndSavesIt() throws Exception
    {
        // The shipped BM manifest is reused as is, with only its probe URL swapped for the
        // replacement's address. Its other parameters, including whatever calls for the login,
        // stay as shipped.
        String sManifest = Files.readString(new File("src/main/plugins/search/bm/plugin.xml").toPath())
            .replace("http://bm-host.example/bmdb/probes?", sources.url("/bmdb/probes?"));
        // registered before plugins/search, it stands for the shipped one there
        SearchPrograms.knowSearchWorkspace(umd.getHome(), "net.belvetor.mbat.plugins.search.bm@BMDB");
        // Here the BM folder precedes plugins/search, the opposite of the order start() uses.
        ProgramRun run = new ProgramRun(umd.getHome(), ProgramRun.pluginFolder(sManifest), new File("plugins/search"));
        try
        {
            run.choose("Workspaces", "Search Workspace");
            JPanel panel = mainPanel(run);
            geneTerms(run, panel);
            ProgramRun.click(ProgramRun.button(panel, "Birn Microarray Database"));
            // The click is posted with invokeLater so the test thread is free to wait for the
            // Login dialog that the search opens.
            SwingUtilities.invokeLater(SearchPrograms.actionButton(panel)::doClick);
            final Dialog login = ProgramRun.dialog("Login");
            // The dialog holds a row per source, named by the source id; the fields are looked up
            // inside that row.
            final Container row = ProgramRun.find(login, JPanel.class, "net.belvetor.mbat.plugins.search.bm@BMDB");
            // All field changes run on the event thread. Anonymous must start checked, and it is
            // unchecked first before the user name and password are typed.
            ProgramRun.onEdt(() -> {
                AbstractButton anonymous = ProgramRun.find(row, JCheckBox.class, "chkAnonymous");
                assertTrue(anonymous.isVisible() && anonymous.isSelected());
                anonymous.doClick(0);
                ProgramRun.find(row, JTextField.class, "txtUserName").setText("alice");
                ProgramRun.find(row, JTextField.class, "txtPwd").setText("s3cret");
                ProgramRun.find(row, JCheckBox.class, "chkSavePwd").doClick(0);
                return null;
            });
            ProgramRun.click(ProgramRun.button(login, "OK"));
            // The search completes only after OK, and two results come back from the replacement.
            assertNotNull(label(panel, "2 Results from Birn Microarray Database"));

            // as the next start reads them
            java.lang.reflect.Constructor<?> reader = run.loader.loadClass("net.belvetor.mbat.security.BasicAuthentication").getDeclaredConstructor();
            reader.setAccessible(true);
            Object next = reader.newInstance();
            Object user = run.invoke(next, "getUser", "net.belvetor.mbat.plugins.search.bm@BMDB");
            assertEquals("alice", run.invoke(user, "get_username"));
            // The password is looked up through the user object, which in turn was found by the
            // source id.
            assertEquals("s3cret", run.invoke(next, "getPassword", user));
        }
        finally
        {
            run.close();
        }
    }

    @Test
    public void queryTermSearchShowsOneSourcesResultsAndAnothersError() throws Exception
    {
        // ABAHere points at the replacement's root. BMDead points at a loopback port that was
        // bound and then released, so nothing listens there.
        ProgramRun run = start(new String[] {"test.ABAHere@ABAHere", "test.BMDead@BMDead"},
            testSource("ABAHere", "net.belvetor.mbat.plugins.search.aba.DataSourceABA", "ABA here", sources.url("")),
            testSource("BMDead", "net.belvetor.mbat.plugins.search.bm.DataSourceBM", "BM unreachable",
                SourcesReplacement.deadURL("/bmdb/probes?")));
        try
        {
            JPanel panel = mainPanel(run);
            geneTerms(run, panel);
            ProgramRun.click(ProgramRun.button(panel, "ABA here"));
            ProgramRun.click(ProgramRun.button(panel, "BM unreachable"));
            // Both sources are searched at once; the test then expects one result label and one
            // error label.
            ProgramRun.click(SearchPrograms.actionButton(panel));
            // the symbol is searched, as a symbol is searched first (the mouse and the human gene)
            assertNotNull(label(panel, "4 Results from ABA here"));
            assertNotNull(label(panel, "Error from BM unreachable"));
            // The full error text is checked, ending with the message of the refused connection.
            assertNotNull(label(panel, "Error occurs when connecting to Birn Microarray database: Connection refused"));
        }
        finally
        {
            run.close();
        }
    }
}

/*
 * Drives the Search workspace inside the full program, against the metadata server and home
 * provided by UMDReplacement. Before the class runs, the Search workspace is registered in that
 * home with six literature plug-ins and the test's query-term source. Before each test a new
 * ProgramRun starts with plugins/search and the extra plug-in folder, switches to the workspace
 * and keeps its main panel in static fields that the helpers read; after each test the run is
 * closed. The tests check the URLs handed to the browser by a keyword search, the error dialogs
 * for blank keywords and for no checked source, the keywords filled in by a workspace event from
 * the graph viewer, and the query-term form with its groups, dependencies and single source.
 */
package net.belvetor.mbat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The Search workspace in the main program, with three literature sources and a test source that
 * searches PubMed by query terms, against the UMD replacement: keyword search, the graph viewer's
 * "Send to Search Workspace", query-term search.
 */
public class SearchWorkspaceTest {
	/**
	 * A class rule, so one server and one home serve every test in the class.
	 */
	@ClassRule
	public static UMDReplacement umd = new UMDReplacement();

	/**
	 * Static, so the static helpers can reach the run; a new run replaces it before every test.
	 */
	private static ProgramRun s_run;
	private static JPanel s_panel;

	@BeforeClass
	public static void knowSources() throws Exception {
		// Each ID is the plug-in id and the extension id joined by "@"; the last one is the
		// extension declared by queryTermSourcePlugins.
		SearchPrograms.knowSearchWorkspace(umd.getHome(), "net.belvetor.mbat.plugins.search.go3r@Go3R",
				"net.belvetor.mbat.plugins.search.googleScholar@GoogleScholar", "net.belvetor.mbat.plugins.search.gopubmed@GoPubMed",
				"net.belvetor.mbat.plugins.search.ieee@IEEE", "net.belvetor.mbat.plugins.search.pubmed@PubMed",
				"net.belvetor.mbat.plugins.search.springerlink@SpringerLink", "test.search@QueryTermPubMed");
	}

	/** Each test starts the program and goes to the Search workspace, which shows the keyword search. */
	@Before
	public void start() throws Exception {
		// Loads the packed search plug-ins and the folder holding the query-term test source
		// together.
		s_run = new ProgramRun(umd.getHome(), new File("plugins/search"), SearchPrograms.queryTermSourcePlugins());
		s_run.choose("Workspaces", "Search Workspace");
		// Reached by reflection on whichever workspace is active after the menu choice.
		s_panel = (JPanel) s_run.invoke(activeWorkspace(), "getMainPanel");
	}

	@After
	public void stop() throws Exception {
		s_run.close();
	}

	private static Object activeWorkspace() throws Exception {
		// Gets the manager's singleton through its static getInstance, then asks it for the active
		// workspace.
		return s_run.invoke(s_run.call("net.belvetor.mbat.workspace.mbManagerWorkspace", "getInstance"), "getActiveWorkspace");
	}

	private static JTextField keywordField() {
		// The first text field in the panel; once a search replaces the keyword view there is
		// none, and this returns null.
		return ProgramRun.find(s_panel, JTextField.class, null);
	}

	/**
	 * Setting the text and posting an action event on the event thread acts like typing the
	 * keywords and pressing Enter.
	 */
	private static void enter(final JTextField field, final String sText) throws Exception {
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() {
				field.setText(sText);
				field.postActionEvent();
				return null;
			}
		});
	}

	/** The label with this text under the container. */
	private static JLabel label(Container container, String sText) {
		// Depth-first; returns the first label whose text matches exactly, or null.
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel && sText.equals(((JLabel) component).getText()))
				return (JLabel) component;
			if (component instanceof Container) {
				JLabel found = label((Container) component, sText);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void keywordSearchOpensEachCheckedLiteratureSource() throws Exception {
		// The sources start unchecked in a fresh run, so one click on each checks all six.
		for (String sSource : SearchPrograms.LITERATURE)
			ProgramRun.click(ProgramRun.button(s_panel, sSource));
		enter(keywordField(), "calb -dog fish");

		// one page per checked source; "-dog" is an option of the keywords, not a keyword
		List<String> pages = SearchPrograms.pagesOpened(s_run, 6);
		// Sorted because the order in which the sources open their pages is not fixed.
		Collections.sort(pages);
		// Every URL carries only "calb" and "fish"; "-dog" does not appear in any of them.
		assertEquals(Arrays.asList(
				"http://gopubmed2.biotec.tu-dresden.de/go3r/go3r/Search/Documents?m=1000&q=%28calb+fish%29+&type=SearchForm",
				"http://ieeexplore.ieee.org/search/searchresult.jsp?history=yes&queryText=%28%28calb+fish%29%3Cin%3Emetadata%29",
				"http://scholar.google.com/scholar?q=calb+fish&hl=en&lr=",
				"http://www.gopubmed.org/GoMeshPubMed/gomeshpubmed/Search/Documents?m=1000&q=%28calb+fish%29+&type=SearchForm",
				"http://www.ncbi.nlm.nih.gov/pubmed?rettype=full&term=calb+fish",
				"http://www.springerlink.com/content?k=calb+fish"), pages);
		// After the search the keyword view is replaced by the results, so no text field is left
		// in the panel.
		assertEquals(null, keywordField());

		// "new search" goes back to the keywords
		ProgramRun.click(SearchPrograms.actionButton(s_panel));
		assertTrue(keywordField().isShowing());
	}

	@Test
	public void blankKeywordsOrNoSourceChecked() throws Exception {
		final JTextField field = keywordField();
		// Two spaces count as blank keywords; the check runs before the sources are looked at.
		assertEquals("Please enter keywords.", SearchPrograms.errorMessage(new Runnable() {
			public void run() {
				field.setText("  ");
				field.postActionEvent();
			}
		}));
		// With keywords given but no source checked in this fresh run, the source check is the one
		// that fails.
		assertEquals("No data sources selected.", SearchPrograms.errorMessage(new Runnable() {
			public void run() {
				field.setText("calb");
				field.postActionEvent();
			}
		}));
		// After both errors the keyword view stays and no page has been opened.
		assertTrue(field.isShowing());
		assertEquals(0, s_run.openedPages().size());
	}

	@Test
	public void graphViewerSendsNodeNamesToTheKeywords() throws Exception {
		// Leaves the Search workspace first, so the event has to switch back to it.
		s_run.choose("Workspaces", "Welcome Workspace");
		Object graphEvent = s_run.make("net.belvetor.mbat.graphViewer.mbGraphEvent", this, 4096);
		s_run.invoke(graphEvent, "addNodeName", "Hippocampus");
		s_run.invoke(graphEvent, "addNodeName", "Cerebellum");
		// The event names the Search workspace as its target and carries the graph event with the
		// node names.
		final Object event = s_run.make("net.belvetor.mbat.workspace.mbWorkspaceEvent", this, 16, graphEvent,
				"WorkspaceSearch", "Search Workspace");
		final Object manager = s_run.call("net.belvetor.mbat.workspace.mbManagerWorkspace", "getInstance");
		// Fired on the event thread, since handling it switches workspaces and changes components.
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				return s_run.invoke(manager, "fireWorkspaceEvent", event);
			}
		});
		assertEquals("Search Workspace", s_run.invoke(activeWorkspace(), "getDisplayName"));
		assertTrue(keywordField().isShowing());
		// Each node name is followed by one space, which gives the trailing space after the last
		// name.
		assertEquals("Hippocampus Cerebellum ", keywordField().getText());
	}

	@Test
	public void queryTermSearch() throws Exception {
		s_run.choose("Search", "By query terms");
		// The groups come from the metadata server, so the test waits up to 10 s (100 × 100 ms)
		// for the Gene button to appear.
		for (int i = 0; i < 100 && ProgramRun.button(s_panel, "Gene") == null; i++)
			Thread.sleep(100);
		// groups from the metadata server; only the source that searches by query terms
		for (String sGroup : Arrays.asList("Gene", "Subject", "Anatomy", "Experiment", "Literature"))
			assertFalse(ProgramRun.button(s_panel, sGroup).isSelected());
		// Only the source that offers query-term search is listed; plain PubMed is not.
		assertTrue(ProgramRun.button(s_panel, "PubMed by terms") != null);
		assertEquals(null, ProgramRun.button(s_panel, "PubMed"));

		ProgramRun.click(ProgramRun.button(s_panel, "Gene"));
		assertTrue(label(s_panel, "Gene Symbol").isShowing());
		final AbstractButton search = SearchPrograms.actionButton(s_panel);
		// Searching with the Gene group open but its fields empty lists both missing fields in the
		// error.
		assertEquals("Please enter values for:\n\nGene Symbol\nGene Name\n\n", SearchPrograms.errorMessage(new Runnable() {
			public void run() {
				search.doClick(0);
			}
		}));
		// A second click closes the group, and its fields leave the panel.
		ProgramRun.click(ProgramRun.button(s_panel, "Gene"));
		assertEquals(null, label(s_panel, "Gene Symbol"));

		// choosing an experimental type shows the anatomy and disables the strains
		ProgramRun.click(ProgramRun.button(s_panel, "Experiment"));
		// The first combo box in the panel is the list of experiment types, and the first type is
		// preselected.
		final JComboBox<?> types = ProgramRun.find(s_panel, JComboBox.class, null);
		assertEquals("Image based", String.valueOf(types.getSelectedItem()));
		assertEquals(null, label(s_panel, "Anatomical Area"));
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() {
				// Choosing another type shows the anatomy fields and selects the Anatomy group.
				types.setSelectedIndex(1);
				return null;
			}
		});
		assertTrue(label(s_panel, "Anatomical Area").isShowing());
		assertTrue(ProgramRun.button(s_panel, "Anatomy").isSelected());
		ProgramRun.click(ProgramRun.button(s_panel, "Subject"));
		// With that type chosen, the Strains list is disabled while Gender stays enabled.
		assertFalse(ProgramRun.find(label(s_panel, "Strains").getParent(), JComboBox.class, null).isEnabled());
		assertTrue(ProgramRun.find(label(s_panel, "Gender").getParent(), JComboBox.class, null).isEnabled());
		// Clicks these three groups once more, so only the Literature group is opened after this.
		for (String sGroup : Arrays.asList("Subject", "Anatomy", "Experiment"))
			ProgramRun.click(ProgramRun.button(s_panel, sGroup));

		// a literature source checked here opens its page for the terms
		ProgramRun.click(ProgramRun.button(s_panel, "Literature"));
		// The keywords field is found through the parent of its label.
		final JTextField keywords = ProgramRun.find(label(s_panel, "Keywords").getParent(), JTextField.class, null);
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() {
				keywords.setText("calb");
				return null;
			}
		});
		ProgramRun.click(ProgramRun.button(s_panel, "PubMed by terms"));
		// The same action-bar button taken earlier starts the query-term search.
		ProgramRun.click(search);
		assertEquals(Arrays.asList("http://www.ncbi.nlm.nih.gov/pubmed?cmd=Search&db=PubMed&term=calb"),
				SearchPrograms.pagesOpened(s_run, 1));
	}
}

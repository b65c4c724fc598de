/*
 * Drives the main program's Search workspace with the CCDB, GENSAT and AIDB plug-ins and reads the
 * result headers it shows. Before the class, knowSources records the three plug-ins under the
 * replacement home. Before each test a ProgramRun starts on plug-in copies whose manifests point
 * at the replacement, opens the Search workspace and keeps its main panel; after each test the run
 * is closed. The tests click sources and enter a search, then poll the panel for a label ending in
 * " from " and the source name.
 */
package net.belvetor.mbat.plugins.search.soap;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.belvetor.mbat.applicationNEW.ProgramRun;
import net.belvetor.mbat.search.SearchPrograms;
import net.belvetor.mbat.search.UMDReplacement;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/**
 * The CCDB, GENSAT and AIDB plug-ins in the Search workspace of the main program, loaded from
 * their manifests in the search plug-in folder, against the replacements of their servers.
 */
public class SoapSourcesWorkspaceTest {
	@ClassRule
	public static UMDReplacement umd = new UMDReplacement();
	@ClassRule
	public static SourceServersRule servers = new SourceServersRule();

	private ProgramRun m_run;
	private JPanel m_panel;

	@BeforeClass
	public static void knowSources() throws Exception {
		// Runs once for the class, before start creates any program run.
		SearchPrograms.knowSearchWorkspace(umd.getHome(), "net.belvetor.mbat.plugins.search.aidb@AIDB",
				"net.belvetor.mbat.plugins.search.ccdb@CCDB", "net.belvetor.mbat.plugins.search.gensat@Gensat");
	}

	@Before
	public void start() throws Exception {
		m_run = new ProgramRun(umd.getHome(), servers.searchPlugins());
		m_run.choose("Workspaces", "Search Workspace");
		// The active workspace is looked up by reflection through the run, after the menu choice
		// has switched to the Search workspace.
		Object workspace = m_run.invoke(m_run.call("net.belvetor.mbat.workspace.mbManagerWorkspace", "getInstance"),
				"getActiveWorkspace");
		m_panel = (JPanel) m_run.invoke(workspace, "getMainPanel");
	}

	@After
	public void stop() throws Exception {
		m_run.close();
	}

	/** Waits up to 20 s for the result header of the source and returns its text. */
	private String resultOf(String sSource) throws Exception {
		// 200 tries 100 ms apart give the 20 s limit; on timeout null is returned, so the caller's
		// assertion fails on a null text rather than on an exception.
		for (int i = 0; i < 200; i++) {
			JLabel label = label(m_panel, " from " + sSource);
			if (label != null)
				return label.getText();
			Thread.sleep(100);
		}
		return null;
	}

	private static JLabel label(Container container, String sEnd) {
		for (Component component : container.getComponents()) {
			// String.valueOf turns a null label text into "null", so endsWith never throws; the
			// search is depth-first and returns the first match.
			if (component instanceof JLabel && String.valueOf(((JLabel) component).getText()).endsWith(sEnd))
				return (JLabel) component;
			if (component instanceof Container) {
				JLabel found = label((Container) component, sEnd);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static void choose(final JComboBox<?> box, final String sItem) throws Exception {
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() {
				// Runs on the event thread. Selects the item whose string form equals sItem; if
				// several match, the last one stays selected, and if none match the selection is
				// unchanged.
				for (int i = 0; i < box.getItemCount(); i++) {
					if (sItem.equals(String.valueOf(box.getItemAt(i))))
						box.setSelectedIndex(i);
				}
				return null;
			}
		});
	}

	@Test
	public void keywordSearchGivesImagesAndVolumes() throws Exception {
		ProgramRun.click(ProgramRun.button(m_panel, "CCDB"));
		ProgramRun.click(ProgramRun.button(m_panel, "AIDB"));
		// The first text field found in the panel is taken as the keyword field; posting its
		// action event starts the search as pressing Enter would.
		final JTextField keywords = ProgramRun.find(m_panel, JTextField.class, null);
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() {
				keywords.setText("cerebellum");
				keywords.postActionEvent();
				return null;
			}
		});
		assertEquals("3 Results from CCDB", resultOf("CCDB"));
		assertEquals("2 Results from AIDB", resultOf("AIDB"));
	}

	@Test
	public void queryTermSearchGivesGenesExpressionsSeriesAndVolumes() throws Exception {
		m_run.choose("Search", "By query terms");
		// Waits up to 10 s for the query-term panel to show its Subject button before clicking it.
		for (int i = 0; i < 100 && ProgramRun.button(m_panel, "Subject") == null; i++)
			Thread.sleep(100);
		ProgramRun.click(ProgramRun.button(m_panel, "Subject"));
		// Each combo box is looked up in the parent of its label, so the label text picks out the
		// right control.
		choose(ProgramRun.find(label(m_panel, "Species").getParent(), JComboBox.class, null), "Mouse");
		choose(ProgramRun.find(label(m_panel, "Gender").getParent(), JComboBox.class, null), "Male");
		ProgramRun.click(ProgramRun.button(m_panel, "GENSAT"));
		ProgramRun.click(ProgramRun.button(m_panel, "AIDB"));
		ProgramRun.click(SearchPrograms.actionButton(m_panel));
		// calb1 and gad1, their four expressions and their two series of male mice
		assertEquals("8 Results from GENSAT", resultOf("GENSAT"));
		assertEquals("2 Results from AIDB", resultOf("AIDB"));
	}
}

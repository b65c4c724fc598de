/*
 * Starts the search client's Main class on a fresh temporary home through ProgramRun and checks
 * its first window: the title, the start-up dialog that reports the Search workspace, the keyword
 * field and one button for each name in SearchPrograms.LITERATURE. The user.home property is kept
 * before each test and set back after it, so the home the run uses does not carry into other
 * tests.
 */
package net.belvetor.mbat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextField;

import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The search client, started on a fresh home from the folder holding plugins/. */
public class SearchClientTest {
	/**
	 * A new folder for each test, so every start is a first start.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String m_sUserHome;

	@Before
	public void keepHome() {
		// Read before the run starts, because the value restoreHome puts back must be the one from
		// before the test.
		m_sUserHome = System.getProperty("user.home");
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", m_sUserHome);
	}

	@Test
	public void startsWithTheKeywordSearchOverTheLiteratureSources() throws Exception {
		// Builds the run's home inside the temporary folder, so nothing from an earlier start is
		// found there.
		ProgramRun run = new ProgramRun(tmp.newFolder(), "net.belvetor.mbat.search.Main");
		try {
			assertEquals("MBAT Search", run.frame.getTitle());
			// the first start finds the Search workspace and its sources
			assertTrue(run.startDialogs.toString(), run.startDialogs.contains("Found New Workspace"));
			// The keyword field must be showing on screen, not only present in the component tree.
			assertTrue(ProgramRun.find(run.frame.getContentPane(), JTextField.class, null).isShowing());
			for (String sSource : SearchPrograms.LITERATURE)
				assertTrue(sSource, ProgramRun.button(run.frame.getContentPane(), sSource).isShowing());
		} finally {
			// Closed in finally, so a failed assertion does not leave the frame open for the next
			// test.
			run.close();
		}
	}
}

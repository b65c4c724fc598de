/*
 * Checks that the Search workspace's background preference lasts across program starts. A colour
 * set through the Preferences dialog is saved to searchWSconfig.txt under the home's .mbat folder
 * and read by the next start. Setting an image path afterwards replaces the colour, so the third
 * start finds no colour but the image. Each start is a new ProgramRun on the same temporary home,
 * prepared before the test with the Search workspace already known and then switched to that
 * workspace from the menu. change drives the dialog, page finds the preference page by its class
 * name, and preference reads a getter inside the run.
 */
package net.belvetor.mbat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JList;
import javax.swing.JTextField;

import net.belvetor.mbat.applicationNEW.ProgramRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Search workspace's background preference: what OK saves, the next start reads. */
public class SearchWSPreferenceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String m_sUserHome;
	private File m_home;

	@Before
	public void home() throws Exception {
		m_sUserHome = System.getProperty("user.home");
		// One home serves all three starts in a test, so whatever one start saves is what the next
		// one reads.
		m_home = tmp.newFolder();
		// No source IDs are given, so the workspace is known but has no sources.
		SearchPrograms.knowSearchWorkspace(m_home);
	}

	@After
	public void restoreHome() {
		System.setProperty("user.home", m_sUserHome);
	}

	private ProgramRun startInSearch() throws Exception {
		ProgramRun run = new ProgramRun(m_home);
		run.choose("Workspaces", "Search Workspace");
		return run;
	}

	/**
	 * Searches depth-first by the fully qualified class name and returns the first match, or null
	 * if the tree holds none.
	 */
	private static Container page(Container container) {
		for (Component component : container.getComponents()) {
			if (component.getClass().getName().equals("net.belvetor.mbat.workspace.SearchWSPreference"))
				return (Container) component;
			if (component instanceof Container) {
				Container found = page((Container) component);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Opens the Preferences at the Search Workspace page, lets the change run there and clicks OK. */
	private static void change(ProgramRun run, final String sOption, final Color color, final String sImage) throws Exception {
		// Chosen later, so this thread is free to go on and wait for the dialog by its title.
		run.chooseLater("Help", "Preferences ... ");
		final Dialog dialog = ProgramRun.dialog("Preferences");
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() {
				// Selecting the list entry is what brings the Search Workspace page into the
				// dialog, so page is looked up only after this.
				ProgramRun.find(dialog, JList.class, null).setSelectedValue("Search Workspace", false);
				return null;
			}
		});
		final Container page = page(dialog);
		// The option labels end with a space ("Color ", "Image "), and the button is matched on
		// that exact text.
		ProgramRun.click(ProgramRun.button(page, sOption));
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() {
				// the page's fields: the colour (set as the colour chooser sets it), the image path
				List<JTextField> fields = new Vector<JTextField>();
				// Reads the text fields of the page's first child in order: the first holds the
				// colour, the second the image path.
				for (Component component : ((Container) page.getComponent(0)).getComponents()) {
					if (component instanceof JTextField)
						fields.add((JTextField) component);
				}
				// A colour is applied the way the colour chooser applies it, as the field's
				// background; with no colour, the image path is typed instead.
				if (color != null)
					fields.get(0).setBackground(color);
				else
					fields.get(1).setText(sImage);
				return null;
			}
		});
		// OK is what saves the page's values to the configuration file.
		ProgramRun.click(ProgramRun.button(dialog, "OK"));
	}

	private static Object preference(ProgramRun run, String sGetter) throws Exception {
		// Calls the named no-argument method on that class inside the run and returns its result.
		return run.call("net.belvetor.mbat.workspace.SearchWSPreference", sGetter);
	}

	@Test
	public void backgroundColourThenImageKeptOverRestarts() throws Exception {
		File config = new File(m_home, ".mbat/plugins/mbSearch/searchWSconfig.txt");
		ProgramRun first = startInSearch();
		try {
			change(first, "Color ", Color.red, null);
			// The file stores the colour as the signed integer of its RGB value: Color.red is
			// 0xFFFF0000 (alpha 255, red 255), which reads as -65536.
			assertEquals(Color.red, preference(first, "getBackgroundColor"));
			assertTrue(Files.readString(config.toPath()).contains("color=\"-65536\""));
		} finally {
			first.close();
		}

		File image = tmp.newFile("wall.jpg");
		ProgramRun second = startInSearch();
		try {
			// A new start reads the colour back from the file written by the first start.
			assertEquals(Color.red, preference(second, "getBackgroundColor"));
			change(second, "Image ", null, image.getPath());
		} finally {
			second.close();
		}

		ProgramRun third = startInSearch();
		try {
			// After the image was chosen the colour is gone, so the image took the colour's place
			// rather than being added to it.
			assertEquals(null, preference(third, "getBackgroundColor"));
			assertEquals(image.getPath(), preference(third, "getBackgroundImagePath"));
		} finally {
			third.close();
		}
	}
}

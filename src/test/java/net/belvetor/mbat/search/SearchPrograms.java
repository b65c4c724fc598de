package net.belvetor.mbat.search;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.belvetor.mbat.applicationNEW.ProgramRun;

/** The Search workspace and its sources as the tests start and drive them. */
public class SearchPrograms {
	/** Display names of the literature sources packed into plugins/search. */
	public static final List<String> LITERATURE = Arrays.asList("Go3R", "Google Scholar", "GoPubMed", "IEEE Xplore",
			"PubMed", "SpringerLink");

	/** Plug-in folder of the test source that searches PubMed by query terms. */
	public static File queryTermSourcePlugins() throws Exception {
		return ProgramRun.pluginFolder("<?xml version=\"1.0\"?>\n"
				+ "<!DOCTYPE plugin PUBLIC \"-//JPF//Java Plug-in Manifest 1.0\" \"http://jpf.sourceforge.net/plugin_1_0.dtd\">\n"
				+ "<plugin id=\"test.search\" version=\"1.0\">\n"
				+ " <requires><import plugin-id=\"net.belvetor.mbat.plugins.search.core\"/></requires>\n"
				+ " <extension plugin-id=\"net.belvetor.mbat.plugins.search.core\" point-id=\"Search\" id=\"QueryTermPubMed\">\n"
				+ "  <parameter id=\"class\" value=\"" + QueryTermPubMed.class.getName() + "\"/>\n"
				+ "  <parameter id=\"displayName\" value=\"PubMed by terms\"/>\n"
				+ "  <parameter id=\"dbAccessType\" value=\"public\"/>\n"
				+ "  <parameter id=\"searchType\" value=\"LiteratureSource\"/>\n"
				+ "  <parameter id=\"baseURL\" value=\"\"/>\n"
				+ " </extension>\n</plugin>\n");
	}

	/**
	 * Adds the Search workspace, enabled, with these enabled source plug-ins (extension unique
	 * ids), to the configuration under home, as an earlier start that found them would have.
	 */
	public static void knowSearchWorkspace(File home, String... sourceIDs) throws Exception {
		ProgramRun.knowWorkspace(home, "net.belvetor.mbat.plugins.workspace.search@WorkspaceSearch", "Search Workspace",
				ProgramRun.plugins(sourceIDs));
	}

	/** The first container under this one with a BorderLayout SOUTH part: the view and its action bar. */
	public static Container view(Container container) {
		if (container.getLayout() instanceof BorderLayout
				&& ((BorderLayout) container.getLayout()).getLayoutComponent(BorderLayout.SOUTH) != null)
			return container;
		for (Component child : container.getComponents()) {
			if (child instanceof Container && child.isVisible()) {
				Container found = view((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** The button of the action bar under the current view: search, or new search on the results. */
	public static JButton actionButton(JPanel panel) {
		Container view = view(panel);
		return ProgramRun.find((Container) ((BorderLayout) view.getLayout()).getLayoutComponent(BorderLayout.SOUTH),
				JButton.class, null);
	}

	/** Runs the action later on the event thread and returns the message of the error dialog it brings up, closing it. */
	public static String errorMessage(Runnable action) throws Exception {
		SwingUtilities.invokeLater(action);
		final Dialog dialog = ProgramRun.dialog("Search Error");
		String sMessage = String.valueOf(ProgramRun.find(dialog, JOptionPane.class, null).getMessage());
		ProgramRun.onEdt(new Callable<Object>() {
			public Object call() {
				dialog.dispose();
				return null;
			}
		});
		return sMessage;
	}

	/** Waits up to 10 s until the program has handed this many pages to the browser. */
	public static List<String> pagesOpened(ProgramRun run, int nPages) throws Exception {
		for (int i = 0; i < 100 && run.openedPages().size() < nPages; i++)
			Thread.sleep(100);
		return new Vector<String>(run.openedPages());
	}
}

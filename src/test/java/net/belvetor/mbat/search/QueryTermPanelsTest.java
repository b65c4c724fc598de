package net.belvetor.mbat.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.belvetor.mbat.search.gui.QueryTermMainPanel;
import net.belvetor.mbat.search.gui.search.SearchPanel;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.SearchParamGroup;
import net.belvetor.mbat.workspace.SearchSubworkspaceQueryTerms;

import org.junit.Rule;
import org.junit.Test;

/** The query-term panel as the Search workspace makes it, and the parameters of its groups. */
public class QueryTermPanelsTest {
	@Rule
	public UMDReplacement umd = new UMDReplacement();

	/** The panel built from the metadata server's groups goes into the shown panel on the event thread. */
	@Test
	public void queryTermPanelGoesInOnTheEventThread() throws Exception {
		final BlockingQueue<Boolean> added = new LinkedBlockingQueue<Boolean>();
		SwingUtilities.invokeAndWait(() -> {
			JPanel main = new SearchSubworkspaceQueryTerms(new Vector<DataSourceRef>()).getMainPanel();
			main.addContainerListener(new ContainerAdapter() {
				@Override
				public void componentAdded(ContainerEvent e) {
					if (e.getChild() instanceof QueryTermMainPanel)
						added.add(SwingUtilities.isEventDispatchThread());
				}
			});
		});
		assertEquals(Boolean.TRUE, added.poll(20, TimeUnit.SECONDS));
	}

	/** A group without parameters, and a list without entries, add no parameter to the search. */
	@Test
	public void emptyGroupsAndListsAddNoParameter() throws Exception {
		SearchParamGroup empty = new SearchParamGroup(90, "empty", "Empty");
		SearchParamGroup lists = new SearchParamGroup(91, "lists", "Lists");
		lists.addSearchParam(new SearchParam(92, "strain", "Strain", 2));
		SearchPanel panel = new SearchPanel(new SearchParamGroup[] { empty, lists });
		panel.addParamGroup(empty);
		panel.addParamGroup(lists);
		assertNull(panel.getSelectedParameters());
	}
}

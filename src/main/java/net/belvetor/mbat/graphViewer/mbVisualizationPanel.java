package net.belvetor.mbat.graphViewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.belvetor.mbat.workspace.mbManagerWorkspace;
import net.belvetor.mbat.workspace.mbWorkspaceEvent;

import org.java.plugin.registry.Extension;

/**
 * The view of one graph: the layout panel of a graph viewer plug-in under a choice of the
 * installed viewers. The viewer's selection events go to this panel's listeners, its "send to
 * search" events (4096) to the Search workspace; events sent to this panel go to the viewer.
 */
public class mbVisualizationPanel extends JPanel implements mbGraphListener, ActionListener
{
	private static final long serialVersionUID = 1L;

	private mbGraph m_graph;
	private Vector<Extension> m_vViewerExtensions;
	private JComboBox<String> m_comboViewers = new JComboBox<String>();
	private mbGraphViewerPluginBase m_viewer;
	private Vector<mbGraphListener> m_vGraphListeners = new Vector<mbGraphListener>();

	/** Hands the active viewer's events on. */
	private mbGraphListener m_viewerListener = new mbGraphListener() {
		public void onEvent(mbGraphEvent event)
		{
			// 4096 is "send to search". It goes only to the Search workspace, never to this
			// panel's listeners.
			if (event.getID() == 4096)
			{
				mbManagerWorkspace.getInstance().fireWorkspaceEvent(new mbWorkspaceEvent(mbVisualizationPanel.this, mbWorkspaceEvent.TARGET_WORKSPACE_SINGLE,
						event, "WorkspaceSearch", "Search Workspace"));
				return;
			}
			// Iterating a copy lets listeners remove themselves during dispatch.
			for (mbGraphListener listener : new Vector<mbGraphListener>(m_vGraphListeners))
				listener.onEvent(event);
		}
	};

	public mbVisualizationPanel(mbGraph graph)
	{
		super(new BorderLayout());
		m_graph = graph;
		m_vViewerExtensions = mbManagerGraph.getInstance().getGraphViewerExtensions();
		for (Extension extension : m_vViewerExtensions)
			m_comboViewers.addItem(extension.getParameter("displayName").valueAsString());
		add(m_comboViewers, BorderLayout.NORTH);
		// Added after filling the combo, because adding the first item selects it and would fire
		// an action. The first viewer is shown explicitly instead.
		m_comboViewers.addActionListener(this);
		if (m_vViewerExtensions.size() > 0)
			showViewer(0);
	}

	/** Shows the viewer of the installed viewers' list at this index. */
	private void showViewer(int nIndex)
	{
		if (m_viewer != null)
		{
			// Unhooked so the old viewer's events no longer reach this panel's listeners.
			m_viewer.removeGraphListener(m_viewerListener);
			remove(((BorderLayout) getLayout()).getLayoutComponent(BorderLayout.CENTER));
			m_viewer = null;
		}
		mbGraphViewerPluginBase viewer = mbManagerGraph.getInstance().createGraphViewer(m_vViewerExtensions.get(nIndex));
		// A viewer that cannot be made or cannot load the URL leaves the centre empty, while the
		// combo still shows its name.
		if (viewer != null && viewer.initializeFromURL(m_graph.getURL()))
		{
			m_viewer = viewer;
			m_viewer.addGraphListener(m_viewerListener);
			// The width is 0 before the first layout, so a 450 by 450 default is passed then.
			Dimension d = getSize().width > 0 ? getSize() : new Dimension(450, 450);
			add(m_viewer.getLayoutPanel(d), BorderLayout.CENTER);
		}
		revalidate();
		repaint();
	}

	public void actionPerformed(ActionEvent e)
	{
		showViewer(m_comboViewers.getSelectedIndex());
	}

	public void addGraphListener(mbGraphListener listener)
	{
		m_vGraphListeners.add(listener);
	}

	public void removeGraphListener(mbGraphListener listener)
	{
		m_vGraphListeners.remove(listener);
	}

	/** Shows the selection the event tells of in the active viewer. */
	public void onEvent(mbGraphEvent event)
	{
		// Events that arrive while no viewer is shown are dropped.
		if (m_viewer != null)
			m_viewer.onEvent(event);
	}
}

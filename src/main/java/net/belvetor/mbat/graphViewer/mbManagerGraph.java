package net.belvetor.mbat.graphViewer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Vector;

import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

/**
 * Singleton manager of the graph views; the main program creates it at start. It registers the
 * graph viewer plug-ins (plugins/graph: the core with extension point GraphViewer and the
 * viewers) and docks one view per graph, keyed by the graph's file name.
 */
public class mbManagerGraph
{
	public static final String GRAPH_PLUGIN_DIRECTORY = "plugins/graph";
	public static final String GRAPH_CORE_PLUGIN_ID = "net.belvetor.mbat.plugins.graph.core";
	public static final String GRAPH_VIEWER_POINT_ID = "GraphViewer";

	private static mbManagerGraph m_instance;

	private HashMap<String, mbVisualizationPanel> m_hmViews = new HashMap<String, mbVisualizationPanel>();

	protected mbManagerGraph()
	{
		try
		{
			// The directory is resolved against the working directory. If it is missing this is
			// only logged, and the viewer list then stays empty.
			mbManagerPlugin.getInstance().registerPluginsByDirectory(new File(GRAPH_PLUGIN_DIRECTORY));
		}
		catch (FileNotFoundException e)
		{
			System.err.println("mbManagerGraph: graph viewer plugin directory '" + GRAPH_PLUGIN_DIRECTORY + "' not found.");
		}
	}

	/**
	 * Synchronized so that only one instance is made and the plug-ins are registered once.
	 */
	public static synchronized mbManagerGraph getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new mbManagerGraph();
		}
		return m_instance;
	}

	/** The installed graph viewers (the extensions connected to GraphViewer). */
	public Vector<Extension> getGraphViewerExtensions()
	{
		Vector<Extension> vExtensions = new Vector<Extension>();
		// Null when the core plug-in is not registered, which gives an empty list.
		ExtensionPoint point = mbManagerPlugin.getInstance().getExtensionPoint(GRAPH_CORE_PLUGIN_ID, GRAPH_VIEWER_POINT_ID);
		if (point != null)
			vExtensions.addAll(point.getConnectedExtensions());
		return vExtensions;
	}

	/** A new viewer of the class the extension names (one per view), or null. */
	public mbGraphViewerPluginBase createGraphViewer(Extension extension)
	{
		try
		{
			PluginManager pluginManager = mbManagerPlugin.getInstance().getPluginManagerJPF();
			// The plug-in is activated before its class loader is asked for the class.
			pluginManager.activatePlugin(extension.getDeclaringPluginDescriptor().getId());
			ClassLoader loader = pluginManager.getPluginClassLoader(extension.getDeclaringPluginDescriptor());
			String sClass = extension.getParameter(mbManagerPlugin.PARAMETER_CLASS).valueAsString();
			// Not cached, unlike getPluginAsClass: every call makes a new instance, so each view
			// has its own viewer. The class needs a no-argument constructor, and any failure gives
			// null.
			return (mbGraphViewerPluginBase) loader.loadClass(sClass).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/** The key of the graph's view in the docking manager: the graph's file name. */
	public String getGraphDockingManagerID(mbGraph graph)
	{
		// Graphs whose files share a name, even in different directories, share this key.
		return graph.getFileName();
	}

	/** Docks a view of the graph (shown) and returns it. */
	public mbVisualizationPanel addToDockingManager(mbGraph graph)
	{
		String sKey = getGraphDockingManagerID(graph);
		mbVisualizationPanel view = new mbVisualizationPanel(graph);
		mbManagerDocking.getInstance().addDockableFrame(view, sKey, null);
		// A second view for the same key replaces the first in this map.
		m_hmViews.put(sKey, view);
		return view;
	}

	/** The docked view of the graph, or null. */
	public mbVisualizationPanel getVisualizationPanel(mbGraph graph)
	{
		return m_hmViews.get(getGraphDockingManagerID(graph));
	}

	public void removeFromDockingManager(mbGraph graph)
	{
		String sKey = getGraphDockingManagerID(graph);
		// Works even when no view was docked under this key.
		m_hmViews.remove(sKey);
		mbManagerDocking.getInstance().getJIDEDockingManager().removeFrame(sKey);
	}
}

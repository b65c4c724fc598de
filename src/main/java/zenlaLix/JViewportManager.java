package zenlaLix;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlCObjectPickingFBO;
import talraRix.core.dlGLViewport;
import talraRix.core.dlLayer;
import talraRix.core.dlViewportManager;
import talraRix.util.dlGLU;

import java.io.IOException;
import java.util.TreeMap;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.swing.JOptionPane;

import net.belvetor.io.mbProgressBarEvent;
import net.belvetor.io.mbProgressBarListener;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.preference.Plugin;
import net.belvetor.mbat.preference.Workspace;

import org.java.plugin.PluginManager;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.PluginDescriptor;

/**
 * The OpenGL canvas and its viewports. Objects to show are queued with the name of the viewer
 * plug-in that makes their layer; the next frame loads them, with the canvas's context current,
 * into new layers (or into a target layer) of the target viewport. It also links layers and
 * viewports, lays the viewports out side by side or one over the whole canvas, switches the
 * layers' crosshair, renders the layers' object ids for picking and hands on progress events.
 */
public class JViewportManager extends dlViewportManager implements GLEventListener
{
	/** The plug-in that defines the extension point of the viewer's layer plug-ins. */
	public static final String PLUGIN_ID = "net.belvetor.mbat.plugins.viewer.core";
	/** The extension point of the layer plug-ins; see getHashmapPlugins. */
	public static final String EXTENSION_POINT_ID = "Viewer";

	/** One object to load: by which plug-in, into which layer or viewport, with which saved features. */
	public static class MBObjectPluginProperties
	{
		private mbObject m_object;
		private String m_sPluginDisplayName;
		private dlLayer m_layerTarget;
		private boolean m_bNewEmptyLayer;
		private dlGLViewport m_viewportTarget;
		private Object m_layerFeatures;

		/**
		 * @param obj the object to load; ignored for a new empty layer
		 * @param sPluginDisplayName display name of the layer plug-in that makes the layer
		 * @param layerTarget an existing layer to load the object into, or null for a new layer
		 * @param bNewEmptyLayer make a layer without loading anything into it
		 * @param viewportTarget the viewport of the new layer, or null for the current target
		 * @param layerFeatures saved layer settings to restore after loading, or null
		 */
		public MBObjectPluginProperties(mbObject obj, String sPluginDisplayName, dlLayer layerTarget,
				boolean bNewEmptyLayer, dlGLViewport viewportTarget, Object layerFeatures)
		{
			m_object = obj;
			m_sPluginDisplayName = sPluginDisplayName;
			m_layerTarget = layerTarget;
			m_bNewEmptyLayer = bNewEmptyLayer;
			m_viewportTarget = viewportTarget;
			m_layerFeatures = layerFeatures;
		}

		public mbObject getObject() { return m_object; }
		public String getPluginDisplayName() { return m_sPluginDisplayName; }
		public dlLayer getLayerTarget() { return m_layerTarget; }
		public boolean getIsNewEmptyLayer() { return m_bNewEmptyLayer; }
		public dlGLViewport getViewportTarget() { return m_viewportTarget; }
		public Object getLayerFeatures() { return m_layerFeatures; }
	}

	protected static GLCanvas m_canvas;
	/**
	 * The queue is static and a Vector, so objects can be queued from any thread and before any
	 * manager exists. display drains it on the GL thread.
	 */
	protected static Vector<MBObjectPluginProperties> m_vLoadObjectPluginProperties = new Vector<MBObjectPluginProperties>();
	private static dlGLViewport m_viewportTarget;
	/**
	 * Listeners are static, so every manager's fireProgressBarEvent reaches all of them.
	 */
	private static Vector<mbProgressBarListener> m_vProgressBarListeners = new Vector<mbProgressBarListener>();

	protected boolean m_bfirstRender = true;
	protected boolean m_bOpenGLRequirementsPassed = false;
	protected boolean m_bObjectPickingEnabled = false;
	protected dlCObjectPickingFBO m_objectPickingFBO;
	protected dlGLViewport m_viewportSelected;

	private String m_sWorkspaceID;
	private boolean m_bIsLoadingObjects = false;
	private boolean m_bIsDirty = false;
	private boolean m_bFullscreen = false;
	private boolean m_bCrossHair = false;

	public JViewportManager(String sWorkspaceID)
	{
		m_sWorkspaceID = sWorkspaceID;
		// The canvas is static, so a second manager replaces the canvas that getCanvas and repaint
		// use.
		m_canvas = new GLCanvas();
		m_canvas.addGLEventListener(this);
		JLayerGUI.setViewportManager(this);
	}

	public static GLCanvas getCanvas()
	{
		return m_canvas;
	}

	public GLAutoDrawable getCanvas2()
	{
		return m_canvas;
	}

	public static void repaint()
	{
		if (m_canvas != null)
			m_canvas.repaint();
	}

	public void addProgressBarListener(mbProgressBarListener listener)
	{
		if (!m_vProgressBarListeners.contains(listener))
			m_vProgressBarListeners.add(listener);
	}

	public static void fireProgressBarEvent(mbProgressBarEvent event)
	{
		// Iterates a copy, so a listener may add listeners while the event is being handed on.
		for (mbProgressBarListener listener : new Vector<mbProgressBarListener>(m_vProgressBarListeners))
			listener.stateChanged(event);
	}

	/** The viewport that queued objects without a viewport of their own go to. */
	public static void setViewportTarget(dlGLViewport viewport)
	{
		m_viewportTarget = viewport;
	}

	public static void addLoadObjectPluginProperties(MBObjectPluginProperties properties)
	{
		m_vLoadObjectPluginProperties.add(properties);
	}

	public dlGLViewport getSelectedViewport()
	{
		return m_viewportSelected;
	}

	public boolean getIsLoadingObjects()
	{
		return m_bIsLoadingObjects;
	}

	public boolean getIsDirty()
	{
		return m_bIsDirty;
	}

	public void setIsDirty(boolean bIsDirty)
	{
		m_bIsDirty = bIsDirty;
	}

	/** The row of the layer in the controls, from whichever viewport holds it; null if none. */
	public JLayerGUI getJLayerGUI(dlLayer layer)
	{
		for (dlGLViewport viewport : getViewports())
		{
			if (viewport instanceof JViewport)
			{
				JLayerGUI layerGUI = ((JViewport)viewport).getLayerGUI(layer);
				if (layerGUI != null)
					return layerGUI;
			}
		}
		return null;
	}

	/**
	 * The layer plug-ins: display name to extension unique id, for every extension of the viewer
	 * extension point that the workspace's configuration does not list as disabled.
	 */
	public TreeMap<String,String> getHashmapPlugins()
	{
		TreeMap<String,String> hashmapPlugins = new TreeMap<String,String>();
		ExtensionPoint point = mbManagerPlugin.getInstance().getExtensionPoint(PLUGIN_ID, EXTENSION_POINT_ID);
		if (point == null)
			return hashmapPlugins;

		Workspace workspace = null;
		try {
			workspace = JManagerConfig.getInstance().getWorkspaceByID(m_sWorkspaceID);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		for (Extension extension : point.getConnectedExtensions())
		{
			Plugin plugin = (workspace != null) ? workspace.getPluginByID(extension.getId()) : null;
			// A plug-in the workspace does not list counts as enabled. So does every plug-in if
			// the workspace cannot be read.
			if (plugin != null && !plugin.enabled)
				continue;
			// Sorted by display name. Two extensions with the same display name leave only the
			// last one seen.
			hashmapPlugins.put(extension.getParameter("displayName").valueAsString(), extension.getUniqueId());
		}
		return hashmapPlugins;
	}

	/** A new layer of the plug-in's class, made by the plug-in's class loader. */
	protected JLayer createLayer(String sPluginDisplayName) throws Exception
	{
		// A name the map lacks, such as a disabled plug-in's, gives no extension id.
		String sExtensionID = getHashmapPlugins().get(sPluginDisplayName);
		Extension extension = mbManagerPlugin.getInstance().getExtension(sExtensionID);
		if (extension == null)
			throw new Exception("Viewer plugin '" + sPluginDisplayName + "' not found");

		PluginManager pluginManager = mbManagerPlugin.getInstance().getPluginManagerJPF();
		PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
		pluginManager.activatePlugin(descriptor.getId());
		Class<?> cls = pluginManager.getPluginClassLoader(descriptor).loadClass(extension.getParameter(mbManagerPlugin.PARAMETER_CLASS).valueAsString());
		// The layer class needs a no-argument constructor and must be a JLayer. Any failure here
		// reaches the catch in loadObjects.
		return (JLayer)cls.getDeclaredConstructor().newInstance();
	}

	/**
	 * Loads every queued object; the GL context must be current. Returns the number of layers
	 * added. An object that cannot be loaded is reported and dropped.
	 */
	public int loadObjects(GL gl)
	{
		int nLayersAdded = 0;
		// Guards against re-entry, for example while the error dialog below is open. A nested call
		// returns 0 and leaves the queue to the outer loop.
		if (m_bIsLoadingObjects)
			return nLayersAdded;

		m_bIsLoadingObjects = true;
		try
		{
			while (m_vLoadObjectPluginProperties.size() > 0)
			{
				// First in, first out. The item leaves the queue before loading, so an item that
				// fails is dropped, not retried.
				MBObjectPluginProperties properties = m_vLoadObjectPluginProperties.remove(0);
				dlGLViewport viewport = properties.getViewportTarget();
				// Viewport order: the item's own, then the set target, then the selected one, then
				// the first. It stays null only if there are no viewports.
				if (viewport == null)
					viewport = (m_viewportTarget != null) ? m_viewportTarget : m_viewportSelected;
				if (viewport == null && getViewports().size() > 0)
					viewport = getViewports().firstElement();
				try
				{
					// Only a JLayer target is loaded into. A null or other target makes a new
					// layer. This path ignores the viewport and plug-in name and is not counted in
					// nLayersAdded.
					if (properties.getLayerTarget() instanceof JLayer)
					{
						// load into the existing layer, which keeps its row
						((JLayer)properties.getLayerTarget()).load(gl, properties.getObject());
						JLayerGUI layerGUI = getJLayerGUI(properties.getLayerTarget());
						if (layerGUI != null)
							layerGUI.updateValues(true);
						JControlPanel.getControlPanelInfo().setActiveLayer((JLayer)properties.getLayerTarget());
						continue;
					}

					JLayer layer = createLayer(properties.getPluginDisplayName());
					// An empty layer skips load but still gets loadPostGL and any saved features.
					if (!properties.getIsNewEmptyLayer())
						layer.load(gl, properties.getObject());
					layer.loadPostGL();
					if (properties.getLayerFeatures() != null)
						layer.deserialize(properties.getLayerFeatures());

					// A layer without a viewport, or one that is not a dlLayer, has already been
					// loaded. It is reported and then discarded, not counted.
					if (!(layer instanceof dlLayer) || viewport == null)
					{
						System.err.println("JViewportManager::loadObjects(): " + properties.getPluginDisplayName() + " makes no layer to show");
						continue;
					}
					dlLayer layerNew = (dlLayer)layer;
					layerNew.setParentPluginName(properties.getPluginDisplayName());
					// New layers take the crosshair setting last given to
					// viewportsEnableCrossHair.
					layerNew.setIsCrosshairEnabled(m_bCrossHair);
					JLayerGUI layerGUI = layer.createLayerGUIFactory();
					viewport.addLayer(layerNew);
					layerNew.reshape(gl, viewport.getDimensions().x, viewport.getDimensions().y); // lays out its overlays
					if (viewport instanceof JViewport)
						((JViewport)viewport).addLayerGUI(layerGUI != null ? layerGUI : new JLayerGUI(layerNew));
					nLayersAdded++;
				}
				catch (Throwable ex)
				{
					ex.printStackTrace();
					String sName = (properties.getObject() != null) ? properties.getObject().getName() : properties.getPluginDisplayName();
					JOptionPane.showMessageDialog(m_canvas, "Could not load " + sName + ":\n" + ex.getMessage(),
							"Error loading object", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		finally
		{
			m_bIsLoadingObjects = false;
		}
		// Link states are renewed only when a new layer was added, not for loads into existing
		// layers.
		if (nLayersAdded > 0)
			updateLayerLinkStates();
		return nLayersAdded;
	}

	/** Links all selected layers of all viewports into one group. */
	public void selectedLayersLink()
	{
		Vector<dlLayer> vSelected = new Vector<dlLayer>();
		for (dlGLViewport viewport : getViewports())
			vSelected.addAll(viewport.getSelectedLayers());
		// Every selected layer is linked to the first one found. With fewer than two selected,
		// nothing is linked.
		for (int i = 1; i < vSelected.size(); i++)
			vSelected.get(0).link(vSelected.get(i), true);
		updateLinkedObjects();
	}

	/** Takes every selected layer out of its group. */
	public void selectedLayersUnlink()
	{
		for (dlGLViewport viewport : getViewports())
		{
			for (dlLayer layer : viewport.getSelectedLayers())
			{
				Vector<dlCLinkedObject> vLinked = new Vector<dlCLinkedObject>();
				// The group is collected into a list first; the layer then leaves each member
				// except itself.
				layer.getLinkedObjectsAll(vLinked);
				for (dlCLinkedObject linked : vLinked)
					if (linked != layer)
						layer.unlink(linked, true);
			}
		}
		updateLinkedObjects();
	}

	/** Renews every layer's cached group and the link states. */
	private void updateLinkedObjects()
	{
		for (dlGLViewport viewport : getViewports())
			for (dlLayer layer : viewport.getLayers())
				layer.clearAndUpdateLinkedObjects();
		updateLayerLinkStates();
	}

	/** Links all viewports: mouse moves in one go to all. Returns true if one was not linked yet. */
	public boolean viewportsLink()
	{
		boolean bChanged = false;
		for (dlGLViewport viewport : getViewports())
		{
			for (dlGLViewport other : getViewports())
				if (other != viewport)
					viewport.link(other, true);
			// Read before setIsLinked(true), so it reports whether this call changed anything.
			bChanged |= !viewport.getIsLinked();
			viewport.setIsLinked(true);
		}
		return bChanged;
	}

	/** Returns true if a viewport was linked. */
	public boolean viewportsUnlink()
	{
		boolean bChanged = false;
		for (dlGLViewport viewport : getViewports())
		{
			for (dlGLViewport other : getViewports())
				viewport.unlink(other, true);
			bChanged |= viewport.getIsLinked();
			viewport.setIsLinked(false);
		}
		return bChanged;
	}

	/** Shows or hides the crosshair of every layer, and of the layers loaded later. */
	public void viewportsEnableCrossHair(boolean bEnable)
	{
		m_bCrossHair = bEnable;
		for (dlGLViewport viewport : getViewports())
			for (dlLayer layer : viewport.getLayers())
				layer.setIsCrosshairEnabled(bEnable);
	}

	/** Fullscreen shows the selected viewport over the whole canvas; otherwise they stand side by side. */
	public void viewportsEnableFullscreen(boolean bEnable)
	{
		m_bFullscreen = bEnable;
	}

	public boolean getIsFullscreen()
	{
		return m_bFullscreen;
	}

	/** Lays the viewports out on a w by h canvas; gl may be null. */
	public void resizeViewports(GL gl, int w, int h)
	{
		Vector<dlGLViewport> vViewports = getViewports();
		int nCount = vViewports.size();
		if (nCount == 0)
			return;
		// Fullscreen shows the selected viewport only while it is still among the viewports;
		// otherwise it shows the first one.
		dlGLViewport viewportFull = (m_viewportSelected != null && vViewports.contains(m_viewportSelected)) ? m_viewportSelected : vViewports.firstElement();
		for (int i = 0; i < nCount; i++)
		{
			dlGLViewport viewport = vViewports.get(i);
			if (m_bFullscreen)
			{
				viewport.setIsVisible(viewport == viewportFull);
				viewport.setOrigin(0, 0);
				viewport.setDimensions(w, h);
			}
			else
			{
				viewport.setIsVisible(true);
				// Integer division makes the widths add up to exactly w. For w=1000 and 3
				// viewports the origins are 0, 333 and 666, and the widths are 333, 333 and 334.
				viewport.setOrigin(i * w / nCount, 0);
				viewport.setDimensions((i + 1) * w / nCount - i * w / nCount, h);
			}
			// The crosshair keeps its normalized position across the size change.
			viewport.updateCrossHairPosFromNormalized();
			// Without a context only the layout changes, and the layers are not reshaped.
			if (gl != null)
				viewport.reshape(gl, viewport.getDimensions().x, viewport.getDimensions().y);
		}
	}

	public void init(GLAutoDrawable drawable)
	{
		GL gl = drawable.getGL();
		m_bOpenGLRequirementsPassed = dlGLU.isOpenGLSupported(150) && dlGLU.isGLSLSupported(110);

		gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);

		// a new context has no frame buffer of the old one
		m_objectPickingFBO = new dlCObjectPickingFBO();
		// Picking is on only if both requirement checks pass and the frame buffers were made.
		// Otherwise the buffer is dropped and display skips the id pass.
		m_bObjectPickingEnabled = m_bOpenGLRequirementsPassed && m_objectPickingFBO.genFrameBuffers(gl);
		if (!m_bObjectPickingEnabled)
			m_objectPickingFBO = null;

		m_bfirstRender = false;
	}

	public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height)
	{
		resizeViewports(drawable.getGL(), width, height);
	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged)
	{
	}

	/** Loads the queued objects, draws the viewports and renders the layers' ids for picking. */
	public void display(GLAutoDrawable drawable)
	{
		GL gl = drawable.getGL();
		int w = drawable.getWidth();
		int h = drawable.getHeight();

		// Queued objects are loaded before drawing, so they appear in this same frame.
		loadObjects(gl);

		gl.glViewport(0, 0, w, h);
		gl.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
		for (dlGLViewport viewport : getViewports())
		{
			viewport.display(gl, w, h);
			viewport.drawOverlay(gl, w, h);
			viewport.drawStatusBar(gl);
		}

		// Object ids go into the off-screen buffer after the visible frame, so picking reads the
		// layout just drawn.
		if (m_objectPickingFBO != null && m_bObjectPickingEnabled)
		{
			m_objectPickingFBO.begin(gl);
			m_objectPickingFBO.clear(gl, GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
			for (dlGLViewport viewport : getViewports())
				viewport.drawObjectID(gl, w, h, m_objectPickingFBO.getDimensions());
			m_objectPickingFBO.end(gl);
		}
	}

	/** Releases the layers' GL objects; the context must be current. */
	public void dispose(GL gl)
	{
		for (dlGLViewport viewport : getViewports())
			viewport.dispose(gl);
		if (m_objectPickingFBO != null)
			m_objectPickingFBO.deleteOpenGLObjects(gl);
	}
}

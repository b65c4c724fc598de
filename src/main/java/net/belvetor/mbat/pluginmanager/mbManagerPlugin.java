package net.belvetor.mbat.pluginmanager;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.java.plugin.JpfException;
import org.java.plugin.ObjectFactory;
import org.java.plugin.PluginManager;
import org.java.plugin.PluginManager.PluginLocation;
import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.Identity;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.registry.PluginRegistry;
import org.java.plugin.standard.StandardPluginLocation;

/**
 * Singleton over the JPF plug-in manager. Plug-ins are archives (zip or jar) with plugin.xml at
 * their root; an extension names the class to instantiate in its parameter "class".
 */
public class mbManagerPlugin {
	/** Extension parameter that names the class to instantiate. */
	public static final String PARAMETER_CLASS = "class";

	private static mbManagerPlugin m_instance;

	private PluginManager m_pluginManager;

	/** Published identities by manifest URL, so a directory registered again gives the same map. */
	private Map<String, Identity> m_mapPublished = new HashMap<String, Identity>();

	/** Instances made by getPluginAsClass, by extension unique id. */
	private Map<String, Object> m_mapCache = new HashMap<String, Object>();

	protected mbManagerPlugin() {
		m_pluginManager = ObjectFactory.newInstance().createManager();
	}

	public static synchronized mbManagerPlugin getInstance() {
		if (m_instance == null) {
			m_instance = new mbManagerPlugin();
		}
		return m_instance;
	}

	public PluginManager getPluginManagerJPF() {
		return m_pluginManager;
	}

	/**
	 * Publishes every plug-in archive (*.zip, *.jar) of the directory. Returns the published
	 * plug-ins by manifest URL; a manifest that cannot be read or published gives a
	 * RuntimeException.
	 */
	public synchronized Map<String, Identity> registerPluginsByDirectory(File dir) throws FileNotFoundException {
		// A path that is not a directory publishes nothing.
		if (!dir.isDirectory()) {
			throw new FileNotFoundException(dir.getPath());
		}
		File[] files = dir.listFiles();
		// Sorting visits the archives in name order, whatever order the file system lists them in.
		Arrays.sort(files);
		Map<String, Identity> result = new HashMap<String, Identity>();
		Map<String, PluginLocation> newLocations = new HashMap<String, PluginLocation>();
		try {
			for (File file : files) {
				// Lower-cased so that ".JAR" and ".Zip" archives are accepted as well.
				String name = file.getName().toLowerCase();
				if (!file.isFile() || !(name.endsWith(".zip") || name.endsWith(".jar"))) {
					continue;
				}
				PluginLocation location = StandardPluginLocation.create(file);
				if (location == null) {
					continue; // no plugin.xml in this archive
				}
				String sManifest = location.getManifestLocation().toExternalForm();
				// A manifest published before is not published again. Its earlier identity is
				// reported, so registering a directory twice gives the same map.
				if (m_mapPublished.containsKey(sManifest)) {
					result.put(sManifest, m_mapPublished.get(sManifest));
				} else {
					// Keyed by manifest URL, so the same manifest found twice in one call is
					// published once.
					newLocations.put(sManifest, location);
				}
			}
			if (!newLocations.isEmpty()) {
				// All new plug-ins of the directory are published together in one call.
				Map<String, Identity> published = m_pluginManager.publishPlugins(
						newLocations.values().toArray(new PluginLocation[0]));
				// Recorded only after the call succeeds. A JpfException records nothing from this
				// directory.
				m_mapPublished.putAll(published);
				result.putAll(published);
			}
		} catch (MalformedURLException ex) {
			throw new RuntimeException(ex);
		} catch (JpfException ex) {
			throw new RuntimeException(ex);
		}
		return result;
	}

	/** Null if the plug-in or the extension point is not registered. */
	public ExtensionPoint getExtensionPoint(String sPluginID, String sPointID) {
		PluginRegistry registry = m_pluginManager.getRegistry();
		// Checked first, so an unknown plug-in or point gives null instead of the registry's
		// error.
		if (!registry.isExtensionPointAvailable(sPluginID, sPointID)) {
			return null;
		}
		return registry.getExtensionPoint(sPluginID, sPointID);
	}

	/** The extension with this unique id ("pluginId@extensionId"), or null. */
	public Extension getExtension(String sExtensionUniqueID) {
		// The id needs an '@' after at least one character: "core@GraphViewer" passes,
		// "@GraphViewer" and "core" give null.
		if (sExtensionUniqueID == null || sExtensionUniqueID.indexOf('@') <= 0) {
			return null;
		}
		PluginRegistry registry = m_pluginManager.getRegistry();
		String sPluginID = registry.extractPluginId(sExtensionUniqueID);
		if (!registry.isPluginDescriptorAvailable(sPluginID)) {
			return null;
		}
		return registry.getPluginDescriptor(sPluginID).getExtension(registry.extractId(sExtensionUniqueID));
	}

	/** The extension of this extension point with this unique id, or null. */
	public Extension getExtension(String sPluginID, String sPointID, String sExtensionUniqueID) {
		ExtensionPoint point = getExtensionPoint(sPluginID, sPointID);
		if (point == null || !point.isExtensionAvailable(sExtensionUniqueID)) {
			return null;
		}
		return point.getAvailableExtension(sExtensionUniqueID);
	}

	/**
	 * Activates the extension's plug-in and returns an instance of the class its "class" parameter
	 * names, loaded by the plug-in's class loader and kept in the cache. Null if the extension is
	 * unknown or the class cannot be made.
	 */
	public synchronized Object getPluginAsClass(String sPluginID, String sPointID, String sExtensionUniqueID) {
		// The cache is keyed by the extension's unique id only, so on a hit the plug-in and point
		// ids are not checked. All callers share one instance.
		Object instance = m_mapCache.get(sExtensionUniqueID);
		if (instance != null) {
			return instance;
		}
		Extension extension = getExtension(sPluginID, sPointID, sExtensionUniqueID);
		if (extension == null) {
			System.err.println("mbManagerPlugin::getPluginAsClass(): unknown extension '" + sExtensionUniqueID + "'");
			return null;
		}
		try {
			PluginDescriptor descriptor = extension.getDeclaringPluginDescriptor();
			m_pluginManager.activatePlugin(descriptor.getId());
			ClassLoader loader = m_pluginManager.getPluginClassLoader(descriptor);
			Class<?> cls = loader.loadClass(extension.getParameter(PARAMETER_CLASS).valueAsString());
			instance = cls.getDeclaredConstructor().newInstance();
			// Only instances that were made are cached, so a failed creation is tried again on the
			// next call.
			m_mapCache.put(sExtensionUniqueID, instance);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return instance;
	}

	/** The instance getPluginAsClass made for this extension, or null. */
	public Object getPluginFromCache(String sExtensionUniqueID) {
		return m_mapCache.get(sExtensionUniqueID);
	}

	public Collection<PluginDescriptor> getDescriptors() {
		return m_pluginManager.getRegistry().getPluginDescriptors();
	}
}

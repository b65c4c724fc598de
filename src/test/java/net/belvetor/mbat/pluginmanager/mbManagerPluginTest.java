/*
 * Tests that the plug-in manager from getInstance registers the plug-in archives of a directory
 * and then serves their extension points, extensions and extension classes. The first test reads
 * the archives the build puts in plugins/workspaces, and the second expects a
 * FileNotFoundException for a directory that does not exist. The third writes a zip that holds
 * only a manifest into a fresh temporary directory and registers it. It then checks that asking
 * for the extension's class makes an instance, caches it under the extension's unique id and
 * activates the declaring plug-in.
 */
package net.belvetor.mbat.pluginmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.belvetor.mbat.preference.Plugin;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.Identity;
import org.java.plugin.registry.PluginDescriptor;
import org.junit.Test;

/**
 * Plug-in archives of a directory, as the program registers them at start: the packed workspace
 * core from plugins/workspaces (made by the build), and an extension's class made through its
 * plug-in.
 */
public class mbManagerPluginTest {

	@Test
	public void registersPackedWorkspaceCore() throws Exception {
		mbManagerPlugin manager = mbManagerPlugin.getInstance();
		// As the lookup at the end of this test shows, the returned map is keyed by each
		// descriptor's location in external form, not by plug-in id.
		Map<String, Identity> map = manager.registerPluginsByDirectory(new File("plugins/workspaces"));
		PluginDescriptor core = null;
		// Because the keys are locations, the core is found by scanning the values for its id.
		for (Identity identity : map.values()) {
			if (identity.getId().equals("net.belvetor.mbat.plugins.workspace.core"))
				core = (PluginDescriptor) identity;
		}
		assertNotNull(core);
		// mbManagerWorkspace cuts the archive path out of this location
		String sLocation = core.getLocation().toString();
		// The location is the assertion's message, so a failure prints it; it must be a jar: URL
		// into an archive under plugins/workspaces/ that points at that archive's plugin.xml.
		assertTrue(sLocation, sLocation.startsWith("jar:") && sLocation.contains("plugins/workspaces/")
				&& sLocation.endsWith("!/plugin.xml"));
		assertNotNull(manager.getExtensionPoint("net.belvetor.mbat.plugins.workspace.core", "Workspace"));
		// registering the directory again gives the same plug-ins
		assertSame(core, manager.registerPluginsByDirectory(new File("plugins/workspaces")).get(core.getLocation().toExternalForm()));
	}

	@Test(expected = FileNotFoundException.class)
	public void missingDirectory() throws Exception {
		// No folder of this name exists, so registration has no directory to list.
		mbManagerPlugin.getInstance().registerPluginsByDirectory(new File("plugins/no-such-folder"));
	}

	@Test
	public void makesAndCachesExtensionClass() throws Exception {
		// A new temporary directory holds only the archive written below, which is why exactly one
		// plug-in is registered from it.
		File dir = Files.createTempDirectory("mbat-plugins").toFile();
		// The manifest declares extension point Tool with a class parameter, and one extension
		// ToolA whose class is Plugin, a class on the test's own classpath, so the manager can
		// make an instance of it.
		String xml = "<?xml version=\"1.0\"?>\n<!DOCTYPE plugin PUBLIC \"-//JPF//Java Plug-in Manifest 1.0\" "
				+ "\"http://jpf.sourceforge.net/plugin_1_0.dtd\">\n"
				+ "<plugin id=\"test.tool\" version=\"1.0\">\n"
				+ " <extension-point id=\"Tool\"><parameter-def id=\"class\"/></extension-point>\n"
				+ " <extension plugin-id=\"test.tool\" point-id=\"Tool\" id=\"ToolA\">\n"
				+ "  <parameter id=\"class\" value=\"" + Plugin.class.getName() + "\"/>\n"
				+ " </extension>\n</plugin>\n";
		// Try-with-resources closes the zip, which writes its central directory before the manager
		// reads the archive.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "tool.zip")))) {
			zip.putNextEntry(new ZipEntry("plugin.xml"));
			zip.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		mbManagerPlugin manager = mbManagerPlugin.getInstance();
		assertEquals(1, manager.registerPluginsByDirectory(dir).size());

		// The unique id of an extension is the plug-in id and the extension id joined by @.
		Extension extension = manager.getExtension("test.tool@ToolA");
		assertNotNull(extension);
		// Nothing is cached before the class is first asked for.
		assertEquals(null, manager.getPluginFromCache(extension.getUniqueId()));
		Object instance = manager.getPluginAsClass("test.tool", "Tool", extension.getUniqueId());
		assertTrue(instance instanceof Plugin);
		// The cache returns the very object getPluginAsClass made, not a new one.
		assertSame(instance, manager.getPluginFromCache(extension.getUniqueId()));
		assertTrue(manager.getPluginManagerJPF().isPluginActivated(extension.getDeclaringPluginDescriptor()));
		// An extension id that the manifest does not declare gives null rather than an exception.
		assertEquals(null, manager.getPluginAsClass("test.tool", "Tool", "test.tool@NoSuchTool"));
	}
}

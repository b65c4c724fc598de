/*
 * Points user.home at a new temporary directory before each test and clears the cached
 * JManagerConfig singleton by reflection, so each getInstance call after a reset loads the
 * configuration from that directory again. The first test checks the defaults written on a first
 * start, saves an added workspace and reads it back through a fresh instance. The second test
 * expects an IOException from a file whose content is not a configuration.
 */
package net.belvetor.mbat.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The configuration under ~/.mbat: written with its defaults on the first start, read back by the
 * next start.
 */
public class JManagerConfigTest {
	private String m_sHome;
	private File m_home;

	@Before
	public void tempHome() throws Exception {
		m_sHome = System.getProperty("user.home");
		m_home = Files.createTempDirectory("mbat-home").toFile();
		System.setProperty("user.home", m_home.getPath());
		// The reset comes after the home change, so the next getInstance looks under the temporary
		// home and not at an instance loaded earlier.
		restart();
	}

	@After
	public void restoreHome() throws Exception {
		System.setProperty("user.home", m_sHome);
		// The reset is repeated so that later code loads from the real home instead of keeping the
		// temporary one.
		restart();
	}

	/** Forgets the loaded configuration, as a new start of the program does. */
	private static void restart() throws Exception {
		// The private static field is found by name; if it were renamed, getDeclaredField would
		// throw NoSuchFieldException.
		Field field = JManagerConfig.class.getDeclaredField("m_instance");
		field.setAccessible(true);
		field.set(null, null);
	}

	@Test
	public void firstStartWritesSecondStartReads() throws Exception {
		JManagerConfig config = JManagerConfig.getInstance();
		File file = new File(m_home, ".mbat/" + JManagerConfig.CONFIG_FILE_NAME);
		assertTrue(file.isFile());
		assertEquals("WorkspaceWelcome", config.getDefaultWorkspace());
		assertEquals("", config.getBackgroundImagePath());
		assertTrue(new File(config.getDefaultCartFilePath()).isDirectory());

		Workspace workspace = new Workspace();
		workspace.id = "WorkspaceViewer";
		workspace.displayname = "Viewer";
		workspace.enabled = true;
		Plugin plugin = new Plugin();
		plugin.id = "LayerImage2D";
		plugin.enabled = false;
		workspace.addPlugin(plugin);
		config.getWorkspaces().add(workspace);
		config.saveConfig();

		restart();
		JManagerConfig read = JManagerConfig.getInstance();
		// Different objects prove that the reset forced a new load from the file.
		assertNotSame(config, read);
		Workspace readWorkspace = read.getWorkspaceByID("WorkspaceViewer");
		assertTrue(readWorkspace.enabled);
		// The plugin was saved as "LayerImage2D" and is looked up in lower case, so the lookup is
		// expected to ignore case.
		assertEquals(false, readWorkspace.getPluginByID("layerimage2d").enabled);
		assertEquals(null, read.getWorkspaceByID("WorkspaceSearch"));
		assertEquals(Color.black, read.getDefaultFont().fontColor);
	}

	@Test(expected = IOException.class)
	public void unreadableFile() throws Exception {
		File dir = new File(m_home, ".mbat");
		dir.mkdirs();
		// The file already exists when getInstance first runs, so it is read instead of being
		// written with defaults.
		Files.writeString(new File(dir, JManagerConfig.CONFIG_FILE_NAME).toPath(), "<no-config/>");
		JManagerConfig.getInstance();
	}
}

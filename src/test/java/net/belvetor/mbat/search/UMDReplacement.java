package net.belvetor.mbat.search;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import net.belvetor.mbat.search.metadata.Config;
import net.belvetor.mbat.search.metadata.UMD;

import org.junit.rules.ExternalResource;

import stubs.umd.UMDServer;

/**
 * Test rule: the UMD replacement on a free loopback port, serving stubs/data/umd_metadata.xml,
 * and a fresh home whose search configuration (the default one, with the address replaced) points
 * at it. Forgets the configuration and metadata read before, as a new start of the program does.
 */
public class UMDReplacement extends ExternalResource {
	private String m_sHome;
	private File m_home;
	private UMDServer m_server;

	@Override
	protected void before() throws Throwable {
		m_server = UMDServer.start(0, new File("stubs/data/umd_metadata.xml"));
		m_sHome = System.getProperty("user.home");
		m_home = Files.createTempDirectory("mbat-search-home").toFile();
		File config = new File(m_home, Constants.SEARCH_CONFIG_FILE_USER);
		config.getParentFile().mkdirs();
		String sDefault = new String(Config.class.getResourceAsStream(Constants.SEARCH_CONFIG_FILE_DEFAULT).readAllBytes(), "UTF-8");
		Files.writeString(config.toPath(), sDefault.replace("http://localhost:8090", m_server.getURL()));
		System.setProperty("user.home", m_home.getPath());
		forget();
	}

	@Override
	protected void after() {
		m_server.stop();
		System.setProperty("user.home", m_sHome);
		forget();
	}

	public UMDServer getServer() {
		return m_server;
	}

	public File getHome() {
		return m_home;
	}

	private static void forget() {
		try {
			set(Config.class, "instance");
			set(UMD.class, "paramGroupMap");
			set(UMD.class, "paramMap");
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	private static void set(Class<?> cls, String sField) throws Exception {
		Field field = cls.getDeclaredField(sField);
		field.setAccessible(true);
		field.set(null, null);
	}
}

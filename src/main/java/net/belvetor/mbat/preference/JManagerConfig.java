package net.belvetor.mbat.preference;

import java.awt.Color;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

import net.belvetor.mbat.applicationNEW.mbConfiguration;

import com.thoughtworks.xstream.XStream;

/**
 * The program's configuration: the workspaces with their plug-ins and enabled flags, the default
 * workspace, the cart and snapshot folders, the default font and the background. It is kept as
 * XStream XML in ~/.mbat/mbat_config.xml; the first start writes the defaults there.
 */
public class JManagerConfig {
	public static final String CONFIG_FILE_NAME = "mbat_config.xml";

	/** Font settings: a family name, a size ("8", "10", "12", "14") and a colour. */
	public static class FontConfig {
		public String fontType = "Dialog";
		public String fontSize = "12";
		public Color fontColor = Color.black;
	}

	private static JManagerConfig m_instance;

	private static XStream m_xstream = new XStream();
	static {
		// Adds these classes to the types XStream accepts when it reads the file.
		m_xstream.allowTypes(new Class[] { JManagerConfig.class, FontConfig.class, Workspace.class,
				Plugin.class, Color.class });
	}

	private Vector<Workspace> workspaces = new Vector<Workspace>();
	private String defaultWorkspace = "WorkspaceWelcome";
	private String defaultCartFilePath;
	private String defaultWorkspaceSnapshotPath;
	private FontConfig defaultFont = new FontConfig();
	/** Null means no background colour. */
	private Color backgroundColor;
	/** "" means no background image. */
	private String backgroundImagePath = "";

	/**
	 * Builds the defaults for a first start. Example: a home of /h gives the cart folder /h/cart
	 * and the snapshot folder /h/workspaces.
	 */
	private JManagerConfig() {
		String sHome = mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.MBAT_HOME);
		defaultCartFilePath = sHome + File.separator + "cart";
		defaultWorkspaceSnapshotPath = sHome + File.separator + "workspaces";
	}

	/**
	 * Reads the configuration file on the first call, or writes the defaults there if there is
	 * none yet.
	 */
	public static synchronized JManagerConfig getInstance() throws IOException {
		if (m_instance == null) {
			File file = getConfigFile();
			if (file.isFile()) {
				try (Reader reader = new FileReader(file)) {
					// XStream reports parse and type errors as runtime exceptions. They are
					// rethrown as IOException and m_instance stays null, so the next call reads
					// the file again.
					m_instance = (JManagerConfig) m_xstream.fromXML(reader);
				} catch (RuntimeException ex) {
					throw new IOException("Cannot read configuration " + file, ex);
				}
			} else {
				JManagerConfig config = new JManagerConfig();
				mbConfiguration.createPath(config.defaultCartFilePath);
				mbConfiguration.createPath(config.defaultWorkspaceSnapshotPath);
				config.saveConfig();
				// m_instance is set only after the first save succeeds, so a failed save is tried
				// again on the next call.
				m_instance = config;
			}
		}
		return m_instance;
	}

	private static File getConfigFile() throws IOException {
		String sHome = mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.MBAT_HOME);
		// Without this check, new File(null, name) would name a file relative to the working
		// directory.
		if (sHome == null) {
			throw new IOException("Cannot create the application folder in " + System.getProperty("user.home"));
		}
		return new File(sHome, CONFIG_FILE_NAME);
	}

	public void saveConfig() throws IOException {
		// Each save rewrites the whole file from this object's current state.
		try (Writer writer = new FileWriter(getConfigFile())) {
			m_xstream.toXML(this, writer);
		}
	}

	/** The live vector: workspaces added to it are saved by the next saveConfig. */
	public Vector<Workspace> getWorkspaces() {
		return workspaces;
	}

	/** The workspace with this id, or null. */
	public Workspace getWorkspaceByID(String sID) {
		Iterator<Workspace> it = workspaces.iterator();
		while (it.hasNext()) {
			Workspace workspace = it.next();
			// A workspace with a null id never matches, and a null sID matches nothing. With
			// duplicate ids the first one wins.
			if (workspace.id != null && workspace.id.equals(sID)) {
				return workspace;
			}
		}
		return null;
	}

	public String getDefaultWorkspace() {
		return defaultWorkspace;
	}

	public String getDefaultCartFilePath() {
		return defaultCartFilePath;
	}

	public String getDefaultWorkspaceSnapshotPath() {
		return defaultWorkspaceSnapshotPath;
	}

	public void setDefaultCartFilePath(String sPath) {
		defaultCartFilePath = sPath;
	}

	public void setDefaultWorkspaceSnapshotPath(String sPath) {
		defaultWorkspaceSnapshotPath = sPath;
	}

	public FontConfig getDefaultFont() {
		return defaultFont;
	}

	public Color getBackgroundColor() {
		return backgroundColor;
	}

	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}
}

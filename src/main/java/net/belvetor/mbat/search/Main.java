package net.belvetor.mbat.search;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.belvetor.common.constants.Icon;
import net.belvetor.io.mbProgressBar;
import net.belvetor.mbat.workspace.SearchMediator;
import net.belvetor.mbat.workspace.mbManagerWorkspace;

/**
 * A test main() that runs the SearchMediator in a standalone frame.
 */
public class Main {

	public static JFrame gui;

	/**
	 * Runs the search screen standalone for testing; any exception not caught here ends startup.
	 */
	public static void main(String args[]) throws Exception {

		try {
			// A missing or unsupported look and feel is ignored, leaving Swing's default in place.
			UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
		} catch (UnsupportedLookAndFeelException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
		}

		Icon.mbSetUIProperties();

		// Create the GUI
		gui = new JFrame();
		gui.setSize(new Dimension(1024, 768));
		gui.setTitle("MBAT Search");
		gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
		// Make mbProgressBar GUI blocking
		mbProgressBar.setOwnerFrame(gui);
		
		// Show the GUI
		String iconPath = "/net/belvetor/mbat/search/resources/icons/mouseBirnFavicon.gif";
		// The path starts with "/", so it resolves from the class path root.
		URL iconURL = Main.class.getResource(iconPath);
		if (iconURL == null) {
			System.out.println("Null icon URL for " + iconPath);
			// Exits with status 1 before the workspace loads if the icon cannot be found.
			System.exit(1);
		}
		gui.setIconImage(new ImageIcon(iconURL).getImage());
		gui.setVisible(true);
		
		// Instantiate mbManagerWorkspace, register plugins from resource directory
		mbManagerWorkspace.getInstance().registerPlugins("plugins/workspaces");

		SearchMediator search = new SearchMediator("WorkspaceSearch");
		search.setSearchSubworkspace(SearchMediator.SEARCHSUBWORKSPACE_TYPE.KEYWORD);
		gui.add(search.getMainPanel());
		// The panel is added after the frame is already visible, so revalidate is needed to lay it
		// out.
		search.getMainPanel().revalidate();
	}
}

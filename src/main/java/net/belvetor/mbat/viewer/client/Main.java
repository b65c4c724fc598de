/*
 * Starts the standalone viewer. It sets the system look and feel and shared UI properties, builds
 * a 1024x768 frame that exits on close, and registers workspace plugins. It then creates the
 * "WorkspaceViewer" viewer, docks its control component as a "Controls" frame, and puts its main
 * component into the workspace area. The shared progress bar listens to the viewer and is owned by
 * the same frame.
 */
package net.belvetor.mbat.viewer.client;

import com.jidesoft.plaf.LookAndFeelFactory;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.belvetor.common.constants.Icon;
import net.belvetor.io.mbProgressBar;
import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.workspace.Viewer;
import net.belvetor.mbat.workspace.mbManagerWorkspace;

public class Main
{
	public static JFrame gui;

    public static void main(String[] args) 
    {
    	try 
    	{
			// Each failure is ignored, so the default Swing look and feel stays in place when the
			// system one cannot be loaded.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} 
    	catch (UnsupportedLookAndFeelException e) 
		{
		} 
    	catch (ClassNotFoundException e)
		{
		} 
    	catch (InstantiationException e) 
		{
		} 
    	catch (IllegalAccessException e) 
		{
		}
    	
		Icon.mbSetUIProperties();
		
        gui = new JFrame();
        gui.setSize(new Dimension(1024, 768));
        gui.setTitle("Comparison Workspace");
        gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        LookAndFeelFactory.installJideExtension(0);
        
        // Plugin registration runs before the Viewer is constructed.
        mbManagerWorkspace.getInstance().registerPlugins("plugins/workspaces");

        System.setProperty("NO_MENUBAR", "NO_MENUBAR");

        Viewer viewer = new Viewer("WorkspaceViewer");
		Component mainPanel = viewer.getComponentMain();

		JPanel jpanelMainContainer = new JPanel();

        mbManagerDocking managerDocking = mbManagerDocking.getInstance();

        // The docking manager is bound to the frame and container before any dockable frame or
        // workspace component is added to it.
        managerDocking.createDockingManager(gui, jpanelMainContainer);
        managerDocking.addDockableFrame
			(
					viewer.getComponentControl(),
					"Controls",
					new ImageIcon(Main.class.getResource("/net/belvetor/common/resources/icons/gear.png"))
			);
		managerDocking.addComponentToWorkspace(mainPanel);

		viewer.addProgressBarListener(mbProgressBar.getInstance());
		mbProgressBar.setOwnerFrame(gui);

        gui.getContentPane().add(jpanelMainContainer);

		// The frame is shown only after every component has been added.
		gui.setVisible(true);
    }
}

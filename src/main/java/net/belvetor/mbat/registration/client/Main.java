/*
 * Starts the registration client as its own Swing window: applies the system look and feel and
 * shared UI properties, builds a 1024x768 frame that exits the program on close, registers it as
 * the workspace parent frame, loads workspace plugins from a directory, then shows the
 * registration workspace's panel inside it.
 */
package net.belvetor.mbat.registration.client;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.belvetor.common.constants.Icon;
import net.belvetor.mbat.workspace.Registration;
import net.belvetor.mbat.workspace.mbManagerWorkspace;
import net.belvetor.mbat.workspace.mbWorkspaceBase;

public class Main
{
	public static JFrame gui;
	
	public static void main(String[] args)
	{
		// Any failure here is ignored, so Swing keeps its default look and feel.
		try {
			// use the system look and feel
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	    } catch (UnsupportedLookAndFeelException e) {
	    } catch (ClassNotFoundException e) {
	    } catch (InstantiationException e) {
	    } catch (IllegalAccessException e) {
	    }
		
		Icon.mbSetUIProperties();

		gui = new JFrame();
		gui.setSize(new Dimension(1024, 768));
		gui.setTitle("Registration Workspace");
		gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		mbWorkspaceBase.setParentFrame(gui);
		
		mbManagerWorkspace.getInstance().registerPlugins("plugins/workspaces");
		
		Registration registrationWorkspace = new Registration("WorkspaceRegistration");
		JPanel mainPanel = registrationWorkspace.getPanel();
		gui.getContentPane().add(mainPanel);

		gui.setVisible(true);
	}
}

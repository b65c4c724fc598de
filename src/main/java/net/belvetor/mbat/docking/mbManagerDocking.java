package net.belvetor.mbat.docking;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;

/**
 * Singleton over the docking manager of the main frame: one workspace area plus dockable side
 * frames (the cart, the viewer's layer controls, graph views) shown and hidden by their key.
 */
public class mbManagerDocking {
	private static mbManagerDocking m_instance;

	/**
	 * Null until createDockingManager() is called. Every method below except
	 * getJIDEDockingManager() then throws NullPointerException.
	 */
	private DockingManager m_dockingManager;

	protected mbManagerDocking() {
	}

	public static synchronized mbManagerDocking getInstance() {
		if (m_instance == null) {
			m_instance = new mbManagerDocking();
		}
		return m_instance;
	}

	/** Makes the container the frame's docking host; call before adding frames or components. */
	public void createDockingManager(JFrame frame, JPanel container) {
		// Calling this again replaces the manager this class uses. Frames added before are not
		// carried over.
		m_dockingManager = new DockingManager(frame, container);
	}

	public DockingManager getJIDEDockingManager() {
		return m_dockingManager;
	}

	/** Adds a shown side frame holding the component, titled and keyed by sKey. */
	public void addDockableFrame(Component component, String sKey, ImageIcon icon) {
		DockableFrame frame = new DockableFrame(sKey, icon);
		frame.getContentPane().add(component);
		m_dockingManager.addFrame(frame);
	}

	public void addComponentToWorkspace(Component component) {
		// Goes into the single workspace area, not into a dockable frame.
		m_dockingManager.getWorkspace().add(component);
	}

	public void showFrame(String sKey) {
		m_dockingManager.showFrame(sKey);
	}

	public void hideFrame(String sKey) {
		m_dockingManager.hideFrame(sKey);
	}

	/** True also for a key no frame was added under. */
	public boolean isFrameHidden(String sKey) {
		DockableFrame frame = m_dockingManager.getFrame(sKey);
		return frame == null || !frame.isVisible();
	}
}

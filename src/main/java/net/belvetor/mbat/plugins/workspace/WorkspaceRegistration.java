/*
 * Turns a Registration component into a workspace. init must run first: it builds the Registration
 * from the workspace ID and styles its add and remove buttons and its two file chooser expand
 * buttons. Until then the field is null, and getMainPanel, show and hide would fail on it. show
 * registers the Registration as a cart listener, disables the File New menu item and shows the
 * active registration plugin if there is one. hide undoes the listener and hides that plugin.
 * createConfigurationPath sets up a folder under the plugins home.
 */
package net.belvetor.mbat.plugins.workspace;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import net.belvetor.common.constants.Icon;
import net.belvetor.mbat.applicationNEW.mbConfiguration;
import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.workspace.Registration;
import net.belvetor.mbat.workspace.mbWorkspaceBase;
import net.belvetor.mbat.workspace.mbWorkspaceEvent;

public class WorkspaceRegistration extends mbWorkspaceBase {
	/**
	 * Assigned only in init and used by every later call; null before init.
	 */
	private Registration m_registration;

	//  **********************************************************************
	public void init(Object data) {
		String sWorkspaceID;
		
		// The caller must pass the workspace ID as a String, or this cast throws
		// ClassCastException.
		sWorkspaceID = (String)data;
		m_registration = new Registration(sWorkspaceID);
		
		// Add image to additing and removing files
		Dimension dimension = new Dimension(24 , 24);
		ImageIcon imageIconPlus = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_add_24x24.png"));
		ImageIcon imageIconPlusPressed = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_add_24x24_pressed.png"));
		ImageIcon imageIconPlusRollover = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_add_24x24_rollover.png"));
		ImageIcon imageIconMinus = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24.png"));
		ImageIcon imageIconMinusPressed = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24_pressed.png"));
		ImageIcon imageIconMinusRollover = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/edit_remove_24x24_rollover.png"));
		// Both buttons get their base icon at 24x24; the pressed and rollover variants are set
		// separately below.
		Icon.initButton(m_registration.getButtonAdd(), imageIconPlus, null, dimension);
		Icon.initButton(m_registration.getButtonRemove(), imageIconMinus, null, dimension);
		// With no content area and no border painted, only the icon image is visible, so the three
		// icon states alone show press and hover.
		m_registration.getButtonAdd().setContentAreaFilled(false);
		m_registration.getButtonAdd().setBorderPainted(false);
		m_registration.getButtonAdd().setPressedIcon(imageIconPlusPressed);
		m_registration.getButtonAdd().setRolloverIcon(imageIconPlusRollover);
		m_registration.getButtonRemove().setContentAreaFilled(false);
		m_registration.getButtonRemove().setBorderPainted(false);
		m_registration.getButtonRemove().setPressedIcon(imageIconMinusPressed);
		m_registration.getButtonRemove().setRolloverIcon(imageIconMinusRollover);
		
		// Add icons to filebrowsers and change orientation
		ImageIcon iconCollapsed = new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/collapsed.png"));
		// The scale by -1 mirrors the icon horizontally. On its own it would map pixels to
		// negative x, outside the image.
		AffineTransform transform = AffineTransform.getScaleInstance(-1, 1);
		// The translate is applied to a point before the scale, so x becomes w - x. For a
		// 16-pixel-wide icon, x=0 maps to 16 and x=16 maps to 0, keeping the mirrored image inside
		// its bounds.
		transform.translate(- iconCollapsed.getIconWidth(), 0);
		iconCollapsed = Icon.transformIcon(iconCollapsed, transform);
		m_registration.getListFileChooserSource().getButtonExpand().setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/expanded.png")));
		// The button shows the expanded icon normally and the mirrored collapsed icon while
		// selected.
		m_registration.getListFileChooserSource().getButtonExpand().setSelectedIcon(iconCollapsed);
		// Clearing the text leaves the icon as the button's only content.
		m_registration.getListFileChooserSource().getButtonExpand().setText("");
		m_registration.getListFileChooserTemplate().getButtonExpand().setIcon(new ImageIcon(getClass().getResource("/net/belvetor/common/resources/icons/expanded.png")));
		m_registration.getListFileChooserTemplate().getButtonExpand().setSelectedIcon(iconCollapsed);
		m_registration.getListFileChooserTemplate().getButtonExpand().setText("");
	}

	//  **********************************************************************
	public void createConfigurationPath() {
		String sPath;
		
		// The path is the plugins home, then the platform separator, then "mbRegistration".
		sPath = mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.PLUGINS_HOME) +
				File.separator + "mbRegistration";
		mbConfiguration.createPath(sPath);
		// The directory is created before its path is recorded as this workspace's configuration
		// path.
		setConfigurationPath(sPath);			
	}

	//  **********************************************************************
	public void initMenuBar() {
	}
    
    //  **********************************************************************
    public void onEvent(mbWorkspaceEvent event) {
    }

	//  **********************************************************************
	public JPanel getMainPanel() {
    	// Fails with NullPointerException if init has not run.
    	return m_registration.getPanel();
	}
	
	//  **********************************************************************
	public void hide() {
		// Stop listening to cart changes
		JManagerCart.getInstance().removeCartListener(m_registration);
		
		// Hide active registration plugin
		if (m_registration.getActiveRegistrationPlugin() != null)
			m_registration.getActiveRegistrationPlugin().hide();
	}
	
	//  **********************************************************************
	public void show() {
		// Force Cart to notify to keep track of cart changes
		JManagerCart.getInstance().addCartListener(m_registration);

		// Disable New file button
		mbWorkspaceBase.getMenuFileNew().setEnabled(false);

		// Show active registration plugin
		if (m_registration.getActiveRegistrationPlugin() != null)
			m_registration.getActiveRegistrationPlugin().show();
	}
}

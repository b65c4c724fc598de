/*
 * A workspace plugin that wraps a SearchMediator and adds a Search menu whose radio items switch
 * the mediator between keyword and query-term search. On graph events it fills the keyword search
 * with the node names from the event. init must run before getMainPanel, show, hide or any event,
 * since all of them use the mediator it creates. initMenuBar must run before show or hide, which
 * add and remove the menu it builds from the shared application menu bar.
 */
package net.belvetor.mbat.plugins.workspace;

import talraRix.util.dluCursor;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

import net.belvetor.mbat.applicationNEW.mbConfiguration;
import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.workspace.SearchMediator;
import net.belvetor.mbat.workspace.SearchMediator.SEARCHSUBWORKSPACE_TYPE;
import net.belvetor.mbat.workspace.mbWorkspaceBase;
import net.belvetor.mbat.workspace.mbWorkspaceEvent;

public class WorkspaceSearch extends mbWorkspaceBase implements ActionListener {

	private SearchMediator m_searchMediator;
	private JMenu m_menuSearchSubworkspaces;

	/**
	 * The workspace argument is cast to String and used as the workspace ID, so any other type
	 * throws ClassCastException. The configuration path is set up first because the mediator is
	 * built with it.
	 */
	public void init(final Object workspace) {
		String sWorkspaceID = (String) workspace;

		// --- Initialize the configuration path.
		createConfigurationPath();

		// --- Create the mediator.
		m_searchMediator = new SearchMediator(sWorkspaceID, getConfigurationPath());
	}

	/**
	 * Joins the plugins home directory and "mbSearch" with the platform separator, has
	 * mbConfiguration create that path, then stores it as this workspace's configuration path.
	 */
	public void createConfigurationPath() {
		// Initialize the search configuration path.
		String sPath = mbConfiguration.getApplicationPath(mbConfiguration.PATH_TYPES.PLUGINS_HOME) + File.separator + "mbSearch";
		mbConfiguration.createPath(sPath);
		setConfigurationPath(sPath);
	}

	public JPanel getMainPanel() {
		return m_searchMediator.getMainPanel();
	}

	public void hide() {
		m_searchMediator.hide();
		mbWorkspaceBase.getMenuBar().remove(m_menuSearchSubworkspaces);
		// Revalidating makes the menu bar lay itself out again so the removed menu no longer
		// shows.
		mbWorkspaceBase.getMenuBar().revalidate();
	}

	public void show() {
		m_searchMediator.show();
		mbWorkspaceBase.getMenuFileNew().setEnabled(false);
		// Inserting at the component count minus one puts the Search menu just before the bar's
		// last component; with four menus present it goes at index 3.
		mbWorkspaceBase.getMenuBar().add(m_menuSearchSubworkspaces, mbWorkspaceBase.getMenuBar().getComponentCount() - 1);
		mbWorkspaceBase.getMenuBar().revalidate();
	}

	/**
	 * Builds the search menu with one radio item per search mode.
	 */
	public void initMenuBar() {
		m_menuSearchSubworkspaces = new JMenu("Search");
		m_menuSearchSubworkspaces.setMnemonic(KeyEvent.VK_S);
		m_menuSearchSubworkspaces.getAccessibleContext().setAccessibleDescription("Choose the search method");

		// The group keeps at most one of the two search-mode items selected at a time.
		ButtonGroup buttongroupSearchModes = new ButtonGroup();

		JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem("By keyword");
		System.err.println("rbMenuItem.UI.getClass()= " + rbMenuItem.getUI().getClass().toString());
		rbMenuItem.setSelected(true);
		rbMenuItem.setMnemonic(KeyEvent.VK_K);
		// The action command holds the enum constant's text, which actionPerformed compares to
		// choose the mode.
		rbMenuItem.setActionCommand(SEARCHSUBWORKSPACE_TYPE.KEYWORD.toString());
		buttongroupSearchModes.add(rbMenuItem);
		rbMenuItem.addActionListener(this);
		m_menuSearchSubworkspaces.add(rbMenuItem);

		rbMenuItem = new JRadioButtonMenuItem("By query terms");
		rbMenuItem.setSelected(true);
		rbMenuItem.setMnemonic(KeyEvent.VK_Q);
		rbMenuItem.setActionCommand(SEARCHSUBWORKSPACE_TYPE.QUERYTERMS.toString());
		buttongroupSearchModes.add(rbMenuItem);
		rbMenuItem.addActionListener(this);
		m_menuSearchSubworkspaces.add(rbMenuItem);
	}

	/**
	 * The listener for the search submode JRadioButtonMenuItems.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Display the wait cursor while switching the search mode.
		dluCursor.getInstance().pushCursor(m_searchMediator.getMainPanel(), Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		JMenuItem source = (JMenuItem) (e.getSource());
		String s = "Action event detected." + "\n" + "    Event source: " + source.getText();
		System.out.println(s);

		// A command that matches neither mode leaves the mediator's search mode unchanged.
		if (source.getActionCommand() == SEARCHSUBWORKSPACE_TYPE.QUERYTERMS.toString()) {
			m_searchMediator.setSearchSubworkspace(SEARCHSUBWORKSPACE_TYPE.QUERYTERMS);
		} else if (source.getActionCommand() == SEARCHSUBWORKSPACE_TYPE.KEYWORD.toString()) {
			m_searchMediator.setSearchSubworkspace(SEARCHSUBWORKSPACE_TYPE.KEYWORD);
		}
		// This pops the wait cursor pushed at the start of the method, after the mode switch.
		dluCursor.getInstance().popCursor(m_searchMediator.getMainPanel());
	}

	/**
	 * Only events whose wrapped AWT event is an mbGraphEvent are handled; all others are ignored.
	 */
	public void onEvent(mbWorkspaceEvent event) {
		// --- Update search parameters based on a graph selection
		// event.
		if (((Object) event.getAWTEvent()) instanceof mbGraphEvent) {
			m_searchMediator.setSearchSubworkspace(SEARCHSUBWORKSPACE_TYPE.KEYWORD);
			String sKeywords = new String();
			Vector<String> vNodeNames = ((mbGraphEvent) (Object) event.getAWTEvent()).getNodeNames();
			// Each node name is followed by a space, so nodes A and B give "A B " with a trailing
			// space, and an empty name list gives an empty string.
			for (String sName : vNodeNames) {
				sKeywords += sName + " ";
			}
			m_searchMediator.setKeywords(sKeywords);
		}
	}
}

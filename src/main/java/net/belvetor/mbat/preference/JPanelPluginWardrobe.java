/*
 * Keeps one registry of plugin pages shared by all instances, and lays out an instance's pages as
 * a JList that drives a CardLayout. The static methods guard the registry with the class lock, and
 * getPluginPanels hands out a copy. Each addPage keeps three things in step: the icon paths, the
 * list model and the card panel. The renderer reads icons by list row, and selecting a row shows
 * the card with that name.
 */
package net.belvetor.mbat.preference;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.net.URL;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The pages of the Preferences dialog: a list of page icons and names on the left, the chosen
 * page on the right. Plugins hand in their pages with addNewPanel; a page given again under the
 * same name replaces the earlier one.
 */
public class JPanelPluginWardrobe extends JPanel
{
	/**
	 * Static, so it outlives any one dialog; each new wardrobe only sees these pages if its caller
	 * passes them to addPage.
	 */
	private static Vector<mbPanelPlugin> s_vPluginPanels = new Vector<mbPanelPlugin>();

	private DefaultListModel m_listModel = new DefaultListModel();
	/**
	 * Row i of m_listModel has its icon path at index i here, so addPage must add to both.
	 */
	private Vector<String> m_vIconPaths = new Vector<String>();
	private JList m_list = new JList(m_listModel);
	private CardLayout m_cardLayout = new CardLayout();
	private JPanel m_panelPages = new JPanel(m_cardLayout);

	public static synchronized void addNewPanel(mbPanelPlugin panel)
	{
		for (int i = 0; i < s_vPluginPanels.size(); i++)
		{
			if (s_vPluginPanels.get(i).getName().equals(panel.getName()))
			{
				s_vPluginPanels.set(i, panel);
				return;
			}
		}
		s_vPluginPanels.add(panel);
	}

	public static synchronized Vector<mbPanelPlugin> getPluginPanels()
	{
		// A copy, so callers can iterate while plugins register more pages; the panel objects
		// themselves are shared.
		return new Vector<mbPanelPlugin>(s_vPluginPanels);
	}

	public JPanelPluginWardrobe()
	{
		super(new BorderLayout());
		m_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		m_list.setCellRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				label.setHorizontalTextPosition(SwingConstants.CENTER);
				label.setVerticalTextPosition(SwingConstants.BOTTOM);
				label.setHorizontalAlignment(SwingConstants.CENTER);
				String sIconPath = m_vIconPaths.get(index);
				// A null path or one not found on the class path leaves the row without an icon.
				URL url = (sIconPath == null) ? null : getClass().getResource(sIconPath);
				label.setIcon(url == null ? null : new ImageIcon(url));
				return label;
			}
		});
		m_list.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				if (m_list.getSelectedValue() != null)
				{
					// List values are the page names that addPage used as card keys.
					m_cardLayout.show(m_panelPages, (String) m_list.getSelectedValue());
				}
			}
		});
		add(new JScrollPane(m_list), BorderLayout.WEST);
		add(m_panelPages, BorderLayout.CENTER);
	}

	/** Adds a page; the first page added is shown. */
	public void addPage(String sName, String sIconPath, JComponent page)
	{
		m_vIconPaths.add(sIconPath);
		m_listModel.addElement(sName);
		m_panelPages.add(page, sName);
		// Only the first page finds no selection; selecting it fires the listener and shows that
		// page.
		if (m_list.getSelectedIndex() < 0)
		{
			m_list.setSelectedIndex(0);
		}
	}

	public void showPage(String sName)
	{
		// A name not in the list clears the selection, and the listener then leaves the current
		// card showing.
		m_list.setSelectedValue(sName, true);
	}
}

/*
 * Builds a search toolbar whose one live control is an icon button. Pressing the button sends a
 * SEARCH_REQUESTED event to every listener in the searchListeners vector inherited from ActionBar.
 * The other overrides supply ActionBar with names and optional components; the load box, save,
 * open and new-search getters all return null here. setSearchEnabled turns the button on and off,
 * so callers can block requests while a search cannot run.
 */
package net.belvetor.mbat.search.gui.search;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.gui.ActionBar;
import net.belvetor.mbat.search.gui.QueryTermMainPanel;

/**
 * This is an action bar that can be placed in a search dialog.
 * It is intended to include a button to run the search and possibly
 * include UI components to allow the user to select and open
 * saved queries, or save the current query.
 */
public class SearchActionBar extends ActionBar
{

	private JComboBox loadBox = null; // not currently used

	private JButton actionButton;

	private JButton saveButton = null; // not currently used

	private JButton openButton = null; // not currently used

	private Object savedObj;

	private QueryTermMainPanel mainPanel;
	
	public SearchActionBar()
	{
		actionButton = new JButton();

		// The leading slash makes these resource paths absolute, so DataCheckBox only supplies the
		// class loader.
		URL actionIconURL = DataCheckBox.class.getResource("/net/belvetor/mbat/search/resources/icons/search.png");
		URL actionOverIconURL = DataCheckBox.class.getResource("/net/belvetor/mbat/search/resources/icons/search_over.png");

		ImageIcon icon = new ImageIcon(actionIconURL);
		actionButton.setIcon(icon);
		actionButton.setRolloverIcon(new ImageIcon(actionOverIconURL));
		actionButton.setRolloverEnabled(true);
		// Pressed and rollover states show the same image.
		actionButton.setPressedIcon(new ImageIcon(actionOverIconURL));
		actionButton.setBorder(BorderFactory.createEmptyBorder());
		actionButton.setBorderPainted(false);
		// With an empty, unpainted border, the preferred size equal to the icon makes the button
		// exactly the image.
		actionButton.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		actionButton.setFocusable(false);
		// actionButtonListener is set by a field initializer, and those run before the constructor
		// body, so it is not null here.
		actionButton.addActionListener(actionButtonListener);
		
		// The press handler reads this vector at event time, so listeners added after construction
		// are still notified.
		this.searchListeners = new Vector<SearchListener>();
		setBorder(BorderFactory.createLineBorder(Constants.ACTION_BAR_BORDER_COLOR));
		 init();
	}
	
	protected void setSavedObject(Object obj)
	{
		savedObj = obj;
	}
	
	public void setMainPanel(QueryTermMainPanel main)
	{
		mainPanel = main;
	}
	
	@Override
	protected String getLoadBoxName()
	{
		return "Saved Searches";
	}
	
	@Override
	protected JComboBox getLoadBox()
	{
		return loadBox;
	}
	
	@Override
	protected String getSaveButtonName()
	{
		return "Save Current Search";
	}
	
	@Override
	protected JButton getSaveButton()
	{
		return saveButton;
	}

	protected ActionListener getSaveButtonListener()
	{
		// Each call returns a new listener that does nothing.
		return new ActionListener(){	
			public void actionPerformed(ActionEvent e)
			{
			}
		};
	}
        
        @Override
	protected JButton getOpenButton()
	{
		return openButton;
	}
    
	@Override
	protected String getOpenButtonName()
	{
		return "Open Saved Search Results";
	}
        
        @Override
	protected JButton getNewSearchButton()
	{
		return null;
	}
	
	@Override
	protected JButton getActionButton()
	{
		return actionButton;
	}


	private ActionListener actionButtonListener = new ActionListener(){

		public void actionPerformed(ActionEvent e) 
		{
			SearchEvent event = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_REQUESTED);
			event.setMessage("Search Requested");
			// Listeners are called synchronously on the thread handling the press, in registration
			// order, all with the same event object.
			for (SearchListener searchListener : searchListeners)
					searchListener.searchStatusChanged(event);
	}};

	public void setSearchEnabled(boolean b)
	{
		actionButton.setEnabled(b);
	}
}

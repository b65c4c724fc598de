/*
 * Fills the ActionBar hooks for the search-results bar. It supplies labels, a "Load..." combo box
 * and a new-search icon button, and returns null for the open, save and action buttons. Clicking
 * the combo box, or choosing an entry other than the placeholder, calls loadFile and keeps its
 * result in savedObj. The new-search button sends a SEARCH_CONFIGURED event to every registered
 * search listener.
 */
package net.belvetor.mbat.search.gui.result;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.gui.ActionBar;
import net.belvetor.mbat.search.gui.QueryTermMainPanel;
import net.belvetor.mbat.search.gui.search.DataCheckBox;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.search.gui.search.SearchListener;

@SuppressWarnings("serial")
public class ResultActionBar extends ActionBar
{
	/**
	 * Placeholder first entry; loadBoxListener ignores a selection equal to it.
	 */
	private static final String LOAD_STR = "Load...";
	private JComboBox loadBox;
	/**
	 * Holds the latest loadFile result from either load path, each one overwriting the last;
	 * subclasses read it through getSavedObject.
	 */
	private Object savedObj;
	/**
	 * Passed to loadFile when the box is clicked; it stays null until setMainPanel is called.
	 */
	private QueryTermMainPanel mainPanel;

	public ResultActionBar()
	{
		this.setBorder(BorderFactory.createLineBorder(Constants.ACTION_BAR_BORDER_COLOR));
		this.init();
	}

	protected void setSavedObject(Object obj)
	{
		this.savedObj = obj;
	}

	protected Object getSavedObject()
	{
		return this.savedObj;
	}

	public void setMainPanel(QueryTermMainPanel main)
	{
		this.mainPanel = main;
	}
	
	@Override
	protected String getLoadBoxName()
	{
		return "Saved Results";
	}
	@Override
	protected JButton getOpenButton()
	{

		return null;
	}

	@Override
	protected String getOpenButtonName()
	{
		return "Open Saved Search Results";
	}

	@Override
	protected JComboBox getLoadBox()
	{
		// Each call builds a fresh combo box and reassigns loadBox, so loadBoxListener reads
		// whichever box was created last.
		loadBox = new JComboBox();
		loadBox.addItem(LOAD_STR);
		loadBox.setEditable(false);
		loadBox.addActionListener(loadBoxListener);
		loadBox.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Any click on the box, including one that only opens the dropdown, runs loadFile
				// with mainPanel.
				savedObj = loadFile("Load Search Result", mainPanel);
			}
		});
		return loadBox;
	}

	protected ActionListener getSaveBoxListener()
	{
		return new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				System.out.println("Save feature not implemented");
			}
		};
	}

	@Override
	protected String getSaveButtonName()
	{
		return "Save Current Search Results";
	}

	@Override
	protected JButton getSaveButton()
	{
		return null;
	}

	protected ActionListener getSaveButtonListener()
	{
		return new ActionListener()
		{			
			@Override
			public void actionPerformed(ActionEvent e)
			{
			}
		};
	}

	@Override
	protected JButton getNewSearchButton()
	{
		JButton button = new JButton();
		// The absolute resource path is resolved from DataCheckBox's class, not this class.
		URL actionIconURL = DataCheckBox.class
				.getResource("/net/belvetor/mbat/search/resources/icons/new_search.png");
		URL actionOverIconURL = DataCheckBox.class
				.getResource("/net/belvetor/mbat/search/resources/icons/new_search_over.png");
		
		ImageIcon icon = new ImageIcon(actionIconURL);
		button.setIcon(icon);
		button.setRolloverIcon(new ImageIcon(actionOverIconURL));
		button.setRolloverEnabled(true);
		button.addActionListener(newSearchListener);
		
		button.setPressedIcon(new ImageIcon(actionOverIconURL));
		button.setBorder(BorderFactory.createEmptyBorder());
		button.setBorderPainted(false);
		// With an empty, unpainted border, sizing the button to the icon makes it show only the
		// image; the rollover and pressed states use the same over icon.
		button.setPreferredSize(new Dimension(icon.getIconWidth(), icon.getIconHeight()));
		button.setFocusable(false);
		
		return button;
	}
	
	@Override
	protected JButton getActionButton()
	{
		return null;
	}
	
	/**
	 * Field initializers run before the constructor body calls init(), so both listeners already
	 * exist when the widgets are built.
	 */
	private ActionListener loadBoxListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			String fileName = loadBox.getSelectedItem().toString();

			if (fileName.compareTo(LOAD_STR) != 0)
			{
				savedObj = loadFile("Load Search Result", fileName);
			}
		}
	};

	private ActionListener newSearchListener = new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			SearchEvent event = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_CONFIGURED);
			// searchListeners comes from ActionBar; each listener gets the same event object.
			for (SearchListener searchListener : searchListeners)
				searchListener.searchStatusChanged(event);
		}
	};

}

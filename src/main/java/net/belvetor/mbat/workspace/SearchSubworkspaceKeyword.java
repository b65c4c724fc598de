/*
 * Builds and drives a keyword-search screen: the constructor sorts keyword-capable data sources
 * into literature and other sources, each shown in its own checkbox list beside a keyword text
 * field on a wallpaper panel. A search request from the action bars or the Enter key arrives in
 * searchStatusChanged, which validates the input, asks for logins for non-public sources, starts a
 * Search and swaps the main panel to the results view. Search events come back through the same
 * listener; results and errors that arrive while no result panel exists are buffered in two lists
 * and replayed into the next panel that doSearch creates. Reset events swap back to the search
 * view.
 */
package net.belvetor.mbat.workspace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.Main;
import net.belvetor.mbat.search.dataengine.mbDataSourceBase;
import net.belvetor.mbat.search.gui.result.ResultActionBar;
import net.belvetor.mbat.search.gui.result.ResultPanel;
import net.belvetor.mbat.search.gui.search.DataSelectEvent;
import net.belvetor.mbat.search.gui.search.DataSelectListener;
import net.belvetor.mbat.search.gui.search.DataSelectPanelCheckbox;
import net.belvetor.mbat.search.gui.search.Search;
import net.belvetor.mbat.search.gui.search.SearchActionBar;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.search.gui.search.SearchListener;
import net.belvetor.mbat.search.gui.search.SourceResult;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.UMDObject;
import net.belvetor.mbat.security.BasicSourceInfo;
import net.belvetor.mbat.security.gui.JLoginDialog;
import net.belvetor.swing.PanelRounded;
import net.belvetor.swing.PanelWallpaper;

/**
 * Acts as its own listener for data selection and search events, so every search lifecycle change,
 * including those from its own action bars, flows through searchStatusChanged and searchError.
 */
public class SearchSubworkspaceKeyword
extends SearchSubworkspaceBase
implements DataSelectListener, SearchListener
{
	private JPanel                         		m_mainPanel;
	private DataSelectPanelCheckbox        		m_dataSelectPanelCheckBox;
	private DataSelectPanelCheckbox        		m_litsourceSelectPanelCheckBox;
	/**
	 * Filled once by the constructor with keyword-capable sources whose search type is not a
	 * literature source; never null after construction.
	 */
	Vector<DataSourceRef>                  		m_vDataSourceRefsKeyword            = null;
	Vector<DataSourceRef>                  		m_vLitSourceRefsKeyword             = null;
	protected JLoginDialog								m_loginDialog							= null;
	/**
	 * Image resource used by loadWallPaper when no background colour is set and no existing custom
	 * image file is configured.
	 */
	protected static URL						   m_defaultURL 		= 
			SearchSubworkspaceKeyword.class.getResource("/net/belvetor/mbat/search/resources/chaos4.jpg");
	/**
	 * Each instance has its own wallpaper; initPanelWallpaper runs only while it is null, so the
	 * contents are built once and later calls just reload colours or images.
	 */
	private PanelWallpaper          		m_panelWallpaper;
	private JSearchPanelKeyword            		m_searchPanelKeyword;
	private SearchActionBar                		m_searchActionBar;
	private ResultPanel                    		m_currentResultPanel;
	private ResultActionBar                		m_resultActionBar;
	/**
	 * Holds results received while m_currentResultPanel is null; doSearch clears it before
	 * starting a search and replays it into the panel afterwards.
	 */
	private Vector<SourceResult>		   		m_vEarlyResultList;
	private Vector<SourceResult>		   		m_vEarlyErrorList;
	
	public SearchSubworkspaceKeyword(Vector<DataSourceRef> vDataSourceRefs)
	{
		super();
		m_vDataSourceRefsKeyword = new Vector<DataSourceRef>();
		m_vLitSourceRefsKeyword = new Vector<DataSourceRef>();
		m_vEarlyResultList = new Vector<SourceResult>();
		m_vEarlyErrorList = new Vector<SourceResult>();

		//initialize main interface panels
		m_mainPanel = new JPanel();
		m_mainPanel.setLayout(new BorderLayout());
		m_mainPanel.setBorder(BorderFactory.createEmptyBorder());
		
		m_searchActionBar = new SearchActionBar();
		m_searchActionBar.addSearchListener(this);
		
		m_dataSelectPanelCheckBox = new DataSelectPanelCheckbox();
		m_dataSelectPanelCheckBox.setTitle("Data Sources");
		m_dataSelectPanelCheckBox.setSelectAll(true);
		
		m_litsourceSelectPanelCheckBox = new DataSelectPanelCheckbox();
		m_litsourceSelectPanelCheckBox.setTitle("Literature Sources");
		m_litsourceSelectPanelCheckBox.setSelectAll(true);
		
		m_searchPanelKeyword = new JSearchPanelKeyword();
		m_currentResultPanel = new ResultPanel();
		m_resultActionBar = new ResultActionBar();
		
		// listen to reset/search request from ActionBar
		m_resultActionBar.addSearchListener(this);
		// Runs before the loop below fills the source lists, so the checkbox panels are placed
		// empty here and populated later by addDataObjectArray and updatePanel.
		showSearchPanel();
		
		// Sources with no data source or without keyword search are dropped; the rest split by
		// search type, compared case-insensitively. For three refs typed "literaturesource",
		// "database" and one lacking keyword search, each list gets one entry.
		for (DataSourceRef dataSourceRef : vDataSourceRefs)
		{
			mbDataSourceBase dataSource = dataSourceRef.getDataSource();
			if (dataSource != null && dataSource.hasKeywordSearch()) {
				System.out.println("SearchSubworkspaceKeyword::setDataSource(): add " + dataSource.getDisplayName());
				if (dataSource.getSearchType().equalsIgnoreCase("LiteratureSource")) {
					m_vLitSourceRefsKeyword.add(dataSourceRef);
				} else {
					m_vDataSourceRefsKeyword.add(dataSourceRef);
				}
			}
		}
		
		if (m_vDataSourceRefsKeyword.size() > 0) {
			m_dataSelectPanelCheckBox.addDataObjectArray(
					m_vDataSourceRefsKeyword.toArray(new DataSourceRef[m_vDataSourceRefsKeyword.size()]));
			m_dataSelectPanelCheckBox.updatePanel();
		}
		
		if (m_vLitSourceRefsKeyword.size() > 0) {
			m_litsourceSelectPanelCheckBox.addDataObjectArray(
					m_vLitSourceRefsKeyword.toArray(new DataSourceRef[m_vLitSourceRefsKeyword.size()]));
			m_litsourceSelectPanelCheckBox.updatePanel();
		}
	}

	public JPanel getMainPanel() {
		return m_mainPanel;
	}
	
	/**
	 * Hiding and showing this workspace only toggles the result panel's worker threads and reloads
	 * the wallpapers; panel contents are kept.
	 */
	public void hide()
	{
		eanbleWorkerThreads(false);
	}

	public void show()
	{
		eanbleWorkerThreads(true);
	}
	
	/**
	 * Builds the wallpaper contents on first use and otherwise just refreshes its background, then
	 * replaces whatever the main panel held, such as the results view, with the search view.
	 */
	protected void showSearchPanel()
	{
		if (m_panelWallpaper == null)
			initPanelWallpaper();
		else
			loadWallPaper();
		
		m_mainPanel.removeAll();
		m_mainPanel.add(m_panelWallpaper, BorderLayout.CENTER);
		m_mainPanel.add(m_searchActionBar, BorderLayout.SOUTH);
		
		// update
		m_mainPanel.updateUI();
	}
	
	/**
	 * Mirror of showSearchPanel for the results view; does nothing beyond logging when no result
	 * panel exists.
	 */
	private void showResultsPanel()
	{
		if (m_currentResultPanel == null) {
			System.err.println("SearchSubworkspaceKeyword::showResultsPanel(): null resultPanel");
			return;
		}
		m_currentResultPanel.loadWallPaper();
		m_mainPanel.removeAll();
		m_mainPanel.add(m_currentResultPanel, BorderLayout.CENTER);
		m_mainPanel.add(m_resultActionBar, BorderLayout.SOUTH);
		
		// update
		m_mainPanel.updateUI();
	}
	
	public ResultPanel getCurrentResultsPanel() {
		return m_currentResultPanel;
	}
	
	/**
	 * Returns true only when a search was started; each false return leaves the current view
	 * unchanged, and the two input checks show an error dialog first.
	 */
	private boolean doSearch()
	{
		// get keywords search param
		SearchParam searchParamKeyword = m_searchPanelKeyword.getSearchParamKeyword();
		String sKeywords = (String) searchParamKeyword.getValue();
		if (sKeywords.trim().isEmpty()){
			this.searchError("Please enter keywords.");
			return false;
		}
		// Null only when both checkbox panels report null selections; empty selections give an
		// empty array and pass this check.
		DataSourceRef[] pSourceRefs = getSelDataSourceRefs();
		if (pSourceRefs == null) {
			this.searchError("No data sources selected.");
			return false;
		}
		
		// getPrivateDataSourceRefs returns null only for null input, so with all sources public
		// this is an empty array and the login dialog is still prepared with an empty list.
		DataSourceRef[] privateRefs = getPrivateDataSourceRefs(pSourceRefs);
		if (privateRefs != null) {
			this.showLoginDialog(privateRefs);
			// The cancel flag is reset to false in showLoginDialog, so this reads only the outcome
			// of the dialog just prepared.
			if (this.isCancelledSearch()){
				return false;
			}
		}
		
		// Buffers are cleared before startSearch so events delivered for this search while no
		// panel exists are kept and replayed below.
		m_vEarlyResultList.clear();
		m_vEarlyErrorList.clear();
		
		SearchParam[] pSearchParams = new SearchParam[1];
		pSearchParams[0] = searchParamKeyword;

		// perform the search
		Search m_currentSearch = new Search(pSourceRefs, pSearchParams);
		// Registered before startSearch so no result or completion event for this search is
		// missed.
		m_currentSearch.addSearchListener(this);
		m_currentSearch.startSearch(SearchMediator.SEARCHSUBWORKSPACE_TYPE.KEYWORD);
		
		// SEARCH_COMPLETE sets the panel to null, so every search after the first completed one
		// gets a fresh ResultPanel here.
		if (m_currentResultPanel == null) {
			m_currentResultPanel = new ResultPanel();
		}
		m_currentResultPanel.setSearch(m_currentSearch);
		
		for (SourceResult earlyResult : m_vEarlyResultList) {
			m_currentResultPanel.addResult(earlyResult);
		}
		
		for (SourceResult errorResult : m_vEarlyErrorList) {
			m_currentResultPanel.setSourceError(errorResult);
		}
		
		return true;
	}
	
	/**
	 * Creates the login dialog lazily on first need and reuses it afterwards; it also owns the
	 * cancel flag read by isCancelledSearch, so isCancelledSearch and setCancelSearch must not run
	 * before this method.
	 */
	public void showLoginDialog(DataSourceRef[] privateRefs) {
		if (m_loginDialog == null) {
			m_loginDialog = new JLoginDialog(Main.gui);
		}
		this.setCancelSearch(false);
		Vector<BasicSourceInfo> aliasList = new Vector<BasicSourceInfo>();
		// Each private source becomes one login entry carrying its code, display name, access type
		// and id, tagged with fixed workspace and plugin names.
		for (DataSourceRef ds : privateRefs) {
			BasicSourceInfo sourceInfo = new BasicSourceInfo();
			sourceInfo.set_workspace("mbSearch");
			sourceInfo.set_pluginName("database");
			sourceInfo.set_sourceName(ds.getDataSource().getCode());
			sourceInfo.set_sourceDesc(ds.getDataSource().getDisplayName());
			sourceInfo.set_accessType(ds.getDataSource().getDBAccessType());
			sourceInfo.set_id(ds.getDataSource().getID());
			aliasList.add(sourceInfo);
		}
		m_loginDialog.createLoginList(aliasList);
	}
	
	private boolean isCancelledSearch() {
		return m_loginDialog.isCancelledSearch();
	}
	
	private void setCancelSearch(boolean search) {
		m_loginDialog.setCancelSearch(search);
	}
	
	/**
	 * Any access type other than "public", compared case-insensitively, counts as private; with
	 * five selected sources of which two are not public, a two-element array is returned.
	 */
	private DataSourceRef[] getPrivateDataSourceRefs(DataSourceRef[] pSourceRefs) {
		Vector<DataSourceRef> vPrivateDataSources = new Vector<DataSourceRef>();
		if (pSourceRefs != null) {
			for (int i = 0; i < pSourceRefs.length; i++) {
				DataSourceRef currSource = pSourceRefs[i];
				if (!currSource.getDataSource().getDBAccessType().equalsIgnoreCase("public")) {
					vPrivateDataSources.add(currSource);
				}
			}
			return vPrivateDataSources.toArray(new DataSourceRef[vPrivateDataSources.size()]);
		} else {
			return null;
		}
	}
	
	/**
	 * Combines the selections of both checkbox panels, data sources first and literature sources
	 * second; selected items are cast to DataSourceRef, so each checkbox entry must be one.
	 */
	private DataSourceRef[] getSelDataSourceRefs()
	{
		Vector<DataSourceRef> vSelDataSources 	= new Vector<DataSourceRef>();
		UMDObject[] selSources 			= m_dataSelectPanelCheckBox.getSelectedArray();
		UMDObject[] selLitSources 		= m_litsourceSelectPanelCheckBox.getSelectedArray();
		
		if (selSources == null && selLitSources == null) {
			return null;
		}
		if (selSources != null) { 
			for (UMDObject selSource : selSources) {
				vSelDataSources.add((DataSourceRef) selSource);
			}
		}
		if (selLitSources != null) {
			for (UMDObject selLitSource : selLitSources) {
				vSelDataSources.add((DataSourceRef) selLitSource);
			}
		}
		return vSelDataSources.toArray(new DataSourceRef[vSelDataSources.size()]);
	}
	
	public void loadWallPaper() {
		URL bgURL = m_defaultURL;
		// The wallpaper is created here on first use. initPanelWallpaper depends on this
		// before it sets the layout.
		if (m_panelWallpaper == null) {
			m_panelWallpaper = new PanelWallpaper();
		}
		// A configured background colour wins: the wallpaper becomes a gradient from that colour
		// to white and any image is cleared.
		if (SearchWSPreference.getBackgroundColor() != null) {
			m_panelWallpaper.setStartColor(SearchWSPreference.getBackgroundColor());
			m_panelWallpaper.setEndColor(Color.white);
			m_panelWallpaper.setImageBackground(null);
		} else {
			try
			{
				// A custom image path is used only when it is non-empty and the file exists;
				// otherwise the default resource stays in bgURL.
				if (!SearchWSPreference.getBackgroundImagePath().isEmpty()) {
					File backgroundImageFile = new File(SearchWSPreference.getBackgroundImagePath());
					if (backgroundImageFile.exists()) {
						bgURL = backgroundImageFile.toURI().toURL();
					}
				}
				m_panelWallpaper.setBackground(bgURL);
			}
			catch (IOException ex)
			{
				System.err.println("failed to load background image");
				ex.printStackTrace();
			}
			// Set even when loading the image threw, since the catch above only logs.
			m_panelWallpaper.setWallpaperType(1);
		}
		
		m_panelWallpaper.updateUI();
		m_panelWallpaper.revalidate();
		m_panelWallpaper.repaint();
		
		// The main panel is refreshed as well so a wallpaper change shows even while the results
		// view is on screen.
		m_mainPanel.updateUI();
		m_mainPanel.revalidate();
		m_mainPanel.repaint();
	}
	
	/**
	 * Relies on loadWallPaper to create m_panelWallpaper, then lays out the source lists on the
	 * west and the keyword panel in the center.
	 */
	public void initPanelWallpaper()
	{
		// initialize the PanelWallpaper class
		loadWallPaper();
		m_panelWallpaper.setLayout(new BorderLayout());

		// create left panel
		JPanel leftPanelContent = new JPanel(new GridLayout(2, 1));
		
		if (m_vDataSourceRefsKeyword != null) {
			leftPanelContent.add(m_dataSelectPanelCheckBox);
		} 
		if (m_vLitSourceRefsKeyword != null) {
			leftPanelContent.add(m_litsourceSelectPanelCheckBox);
		} 
		leftPanelContent.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		leftPanelContent.setOpaque(false);

		// add content to left panel
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(leftPanelContent, BorderLayout.CENTER);
		leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		leftPanel.setOpaque(false);
		
		// add panels to the wallpaper
		m_panelWallpaper.add(leftPanel, BorderLayout.WEST);
		m_panelWallpaper.add(m_searchPanelKeyword, BorderLayout.CENTER);
	}
	
	/**
	 * Also reloads both wallpapers so preference changes made while hidden appear when shown
	 * again.
	 */
	public void eanbleWorkerThreads(boolean bVal)
	{
		if (m_currentResultPanel != null)
		{
			m_currentResultPanel.enableWorkerThreads(bVal);
			m_currentResultPanel.loadWallPaper();
		}
		loadWallPaper();
	}

	public void searchStatusChanged(SearchEvent event)
	{
		switch (event.getEventType())
		{
			// Reset from the result action bar: worker threads stop before the view switches back
			// to the search panel.
			case SEARCH_CONFIGURED:
				// called when search panel configured/reset
				eanbleWorkerThreads(false);
				showSearchPanel();
				break;

			case SEARCH_ENABLED:
				m_searchActionBar.setSearchEnabled(true);
				break;

			case SEARCH_DISABLED:
				m_searchActionBar.setSearchEnabled(false);
				break;

			case SEARCH_REQUESTED:
				// called when user commits SEARCH action
				if (doSearch())
				{
					showResultsPanel();
				}
				break;

			case SEARCH_RESULT:
				SourceResult result = event.getSourceResult();
				System.out.println("SearchSubworkspaceKeyword: Result received: " + result);
				// Results with no panel to receive them are buffered and replayed by the next
				// doSearch.
				if (m_currentResultPanel != null) {
					m_currentResultPanel.addResult(result);
				} else {
					m_vEarlyResultList.add(result);
				}
				break;

			case SEARCH_COMPLETE:
				System.out.println("SearchKeyword complete");
				// Dropping the panel forces doSearch to create a new one and routes later results
				// into the early buffers.
				m_currentResultPanel = null;
				break;

			default:
				break;
		}		
	}

	public void optionDisplayChanged(DataSelectEvent e)
	{}

	public void dataSourceSelectionChanged(DataSelectEvent e)
	{}

	public void searchGroupSelectionChanged(DataSelectEvent e)
	{}

	/**
	 * Errors go to the panel only when both a result and a panel exist; otherwise the result,
	 * possibly null, is buffered and later passed to setSourceError by doSearch.
	 */
	public void searchError(SearchEvent event)
	{
		SourceResult result = event.getSourceResult();
		if (result != null && m_currentResultPanel != null) {
			m_currentResultPanel.setSourceError(result);
		} else {
			m_vEarlyErrorList.add(result);
		}
	}
	
	public void searchError(String sMessage)
	{
		JOptionPane.showMessageDialog(m_mainPanel, sMessage, "Search Error", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Works from the enclosing class because Java lets an outer class read an inner class's
	 * private field; this sets the text only and does not start a search.
	 */
	public void setKeywords(String sKeywords)
	{
		m_searchPanelKeyword.m_textField.setText(sKeywords);
	}
	
	/**
	 * Internal panel that holds the keyword search input.
	 */
	protected class JSearchPanelKeyword extends JPanel implements ActionListener
	{
		private JTextField	m_textField;
		private SearchParam	m_searchParam;

		/**
		 * Default constructor.
		 */
		public JSearchPanelKeyword()
		{
			// Rounded background holding the label and text field, itself placed in this panel's
			// grid so it stretches horizontally and anchors to the top.
			PanelRounded m_roundedPanel = new PanelRounded(Constants.SEARCH_GROUP_BACKGROUND_COLOR, Constants.SEARCH_GROUP_BORDER_COLOR, 3, 30);
			m_roundedPanel.setInsets(new Insets(10, 10, 10, 10));

			m_textField = new JTextField(50);
			m_textField.addActionListener(this);
			m_textField.setFont(Constants.FONT_SMALL);

			JLabel label = new JLabel("Enter Keyword Search:");
			label.setOpaque(false);
			label.setFont(Constants.FONT_PANEL_LABEL);
			label.setForeground(Constants.FONT_COLOR_BOLD);

			m_roundedPanel.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.fill = GridBagConstraints.BOTH;
			c.anchor = GridBagConstraints.PAGE_START;
			c.gridx = 0;
			c.gridy = 0;
			c.weighty = 1.0;
			c.weightx = 1.0;
			c.insets = new Insets(10, 10, 5, 10);
			m_roundedPanel.add(label, c);

			// Reuses the same constraints object, changing only the fields the text field row
			// needs.
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridy = 1;
			c.weighty = 0.0;
			c.insets = new Insets(20, 30, 20, 30);
			m_roundedPanel.add(m_textField, c);

			this.setLayout(new GridBagLayout());
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.PAGE_START;
			c.gridx = 0;
			c.gridy = 0;
			c.weightx = 1.0;
			c.weighty = 1.0;
			c.insets = new Insets(5, 5, 5, 5);
			this.add(m_roundedPanel, c);
			this.setOpaque(false);

			// One parameter object is kept for the panel's lifetime and refreshed on each read, so
			// callers share the same instance.
			m_searchParam = new SearchParam(-1, "keywords", "Keywords");
		}

		/**
		 * Call back when the user hits enter.
		 * 
		 * @param evt
		 *        the action event.
		 */
		public void actionPerformed(ActionEvent evt)
		{
			SearchEvent event;

			event = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_REQUESTED);
			// Calls the enclosing listener directly rather than firing through a listener list, so
			// Enter always reaches this workspace.
			SearchSubworkspaceKeyword.this.searchStatusChanged(event);
		}

		/**
		 * Get the keyword search parameter.
		 * 
		 * @return the keyword SearchParam holding the current text.
		 */
		public SearchParam getSearchParamKeyword()
		{
			String sText;

			// Copies the current text into the shared parameter at call time, so the value
			// reflects the field as it is when doSearch runs.
			sText = m_textField.getText();
			m_searchParam.setValue(sText, false);
			return m_searchParam;
		}
	}

}

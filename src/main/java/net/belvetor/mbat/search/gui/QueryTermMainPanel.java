/*
 * Builds the search workspace panel and switches it between three views: a search view, a results
 * view and a display view. The search view is a wallpaper holding the group, data-source and
 * literature-source checkbox panels and the search panel, with the search action bar at the
 * bottom. The results view is the mediator's result panel with the result action bar, and the
 * display view holds only the display action bar. One mediator created in init listens to every
 * checkbox panel, the search panel and both search action bars, and doSearch hands the search to
 * it. The searchPanelLoaded flag records whether the search view is showing, so the search view is
 * rebuilt only after another view has replaced it.
 */
package net.belvetor.mbat.search.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

import net.belvetor.mbat.search.Main;
import net.belvetor.mbat.search.gui.result.DisplayActionBar;
import net.belvetor.mbat.search.gui.result.ResultActionBar;
import net.belvetor.mbat.search.gui.result.ResultPanel;
import net.belvetor.mbat.search.gui.search.DataSelectPanelCheckbox;
import net.belvetor.mbat.search.gui.search.Search;
import net.belvetor.mbat.search.gui.search.SearchActionBar;
import net.belvetor.mbat.search.gui.search.SearchPanel;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParamGroup;
import net.belvetor.mbat.search.metadata.UMDObject;
import net.belvetor.mbat.security.BasicSourceInfo;
import net.belvetor.mbat.security.gui.JLoginDialog;
import net.belvetor.mbat.workspace.SearchWSPreference;
import net.belvetor.swing.PanelWallpaper;

/**
 * Main class GUI for searching workspace
 */
public class QueryTermMainPanel extends JPanel{ 

	/**
	 * Assigned only at the end of init, so it is null while the constructor is still building
	 * components; setVisible checks for that.
	 */
	private QueryTermPanelMediator m_mediator;
    protected DataSelectPanelCheckbox searchGroupSelectPanel;
    protected DataSelectPanelCheckbox sourceSelectPanel;
    protected DataSelectPanelCheckbox litsourceSelectPanel;
    protected SearchActionBar searchActionBar;
    protected ResultActionBar resultActionBar;
    protected DisplayActionBar displayActionBar;

    /**
     * Set by setSearchPanel and cleared by showResultsPanel and setDisplayPanel, so setSearchPanel
     * clears and re-adds the search view only after the panel has switched away from it.
     */
    private boolean searchPanelLoaded;
    protected SearchPanel searchPanel;
    
    /**
     * Stored and returned only; no code in this class runs it.
     */
    private Runnable closeAction;
    private SearchParamGroup[] groupArray;
    private DataSourceRef[] dataSourceRefArray;
    private DataSourceRef[] litSourceRefArray;
    
    protected ResultPanel resultPanel;
    /**
     * Starts at -1 in the constructor; no code in this class changes it.
     */
    protected int currentUMDDataType;
    /**
     * Each instance has its own wallpaper; initPanelWallpaper runs only while it is null.
     */
    protected static URL m_defaultURL = QueryTermMainPanel.class.getResource("/net/belvetor/mbat/search/resources/chaos4.jpg");
    /**
     * Created lazily by loadWallPaper and then reused, so preference changes are applied to the
     * same wallpaper object.
     */
    protected PanelWallpaper m_panelWallpaper;
    /**
     * Created on the first showLoginDialog call; isCancelledSearch and setCancelSearch rely on it
     * existing.
     */
    protected JLoginDialog m_loginDialog = null;

    public QueryTermMainPanel(SearchParamGroup[] groupArray, 
    		DataSourceRef[] dataSourceRefArray,
            DataSourceRef[] litSourceRefArray) 
    throws Exception {
        // Fields are stored before init because init reads all three arrays to decide which
        // checkbox panels to create.
        super();
        this.groupArray = groupArray;
        this.dataSourceRefArray = dataSourceRefArray;
        this.litSourceRefArray = litSourceRefArray;
        closeAction = null;
        currentUMDDataType = -1;
        searchPanelLoaded = false;
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder());
        init();
        this.updateUI();
    }
    public QueryTermMainPanel(SearchParamGroup[] groupArray, 
    		Vector<DataSourceRef> dataSourceRefList,
            Vector<DataSourceRef> litSourceRefList) throws Exception {
    	// Both vectors must be non-null, since toArray is called on each before the main
    	// constructor runs.
    	this(groupArray, 
    			dataSourceRefList.toArray(
    					new DataSourceRef[dataSourceRefList.size()]), 
    			litSourceRefList.toArray(
    					new DataSourceRef[litSourceRefList.size()]));
    }

    /**
     * Creates the components in the order the search view needs: the checkbox panels and search
     * panel must exist before setSearchPanel builds the wallpaper that contains them.
     */
    private void init() throws Exception {
    	QueryTermPanelMediator mediator = new QueryTermPanelMediator(this);
        
        searchGroupSelectPanel = new DataSelectPanelCheckbox();
        searchGroupSelectPanel.setTitle("Search Groups");
        searchGroupSelectPanel.addDataSelectListener(mediator);
        searchGroupSelectPanel.setOpaque(false);
        // The group panel always exists but is filled only when groups are given, whereas the two
        // source panels below are created only for non-empty arrays and may stay null.
        if(groupArray != null && groupArray.length > 0) {
            searchGroupSelectPanel.addDataObjectArray(groupArray);
            searchGroupSelectPanel.updatePanel();
        }
        if(dataSourceRefArray != null && dataSourceRefArray.length > 0) {
        	sourceSelectPanel = new DataSelectPanelCheckbox();
            sourceSelectPanel.setTitle("Data Sources");
            sourceSelectPanel.setSelectAll(true);
            sourceSelectPanel.addDataSelectListener(mediator);
            sourceSelectPanel.addDataObjectArray(dataSourceRefArray);
            sourceSelectPanel.updatePanel();
        }
        searchPanel = new SearchPanel(groupArray);
        searchPanel.setLayout(new BoxLayout(searchPanel, BoxLayout.Y_AXIS));
        searchPanel.setBorder(BorderFactory.createEmptyBorder());
        searchPanel.addDataSelectListener(mediator);
        searchPanel.addSearchListener(mediator);
        
        if(litSourceRefArray != null && litSourceRefArray.length > 0) {
        	litsourceSelectPanel = new DataSelectPanelCheckbox();
        	litsourceSelectPanel.setTitle("Literature Sources");
        	litsourceSelectPanel.setSelectAll(true);
        	litsourceSelectPanel.addDataSelectListener(mediator);
        	litsourceSelectPanel.addDataObjectArray(litSourceRefArray);
        	litsourceSelectPanel.updatePanel();
        }
        
        searchActionBar = new SearchActionBar();
        searchActionBar.addSearchListener(mediator);
        searchActionBar.setMainPanel(this);
        
        // add result action bar listener
        resultActionBar = new ResultActionBar();
        resultActionBar.addSearchListener(mediator);
        resultActionBar.setMainPanel(this);
        
        displayActionBar = new DisplayActionBar();
        // backListener is a field initializer, which runs before the constructor body, so it is
        // already set here.
        displayActionBar.addActionListener(backListener);
        
        resultPanel = null;
        //  add search action bar
        setSearchPanel();
        m_mediator = mediator;
    }
    
    protected void setSearchPanel() {
    	// The wallpaper and its child panels are built once; later calls only re-add the existing
    	// wallpaper.
    	if (m_panelWallpaper == null) {
    		initPanelWallpaper();
    	}
    	if(!searchPanelLoaded) {
    		removeAll();
    	    add(m_panelWallpaper, BorderLayout.CENTER);
    	    add(searchActionBar, BorderLayout.SOUTH);
    		searchPanelLoaded = true;
    		updateUI();
    	}
    }
    
    /**
     * A background colour preference wins: it draws a gradient from that colour to white with no
     * image. Otherwise the preferred image path is used only if the file exists, and the bundled
     * default image is used in its place; for example, an empty path leaves bgURL at m_defaultURL.
     * Wallpaper type 1 is set only in the image branch.
     */
    public void loadWallPaper() {
		URL bgURL = m_defaultURL;
    	if (m_panelWallpaper == null) {
    		m_panelWallpaper = new PanelWallpaper();
    	}
	    if (SearchWSPreference.getBackgroundColor() != null) {
	   	   	m_panelWallpaper.setStartColor(SearchWSPreference.getBackgroundColor());
	        m_panelWallpaper.setEndColor(Color.white);
	        m_panelWallpaper.setImageBackground(null);
	    }
	    else {
	        try {
	        	if (!SearchWSPreference.getBackgroundImagePath().isEmpty()) {
	                File backgroundImageFile = new File(SearchWSPreference.getBackgroundImagePath());
	                if (backgroundImageFile.exists()) {
	                	bgURL = backgroundImageFile.toURI().toURL();
	                }
	        	}
		   		m_panelWallpaper.setBackground(bgURL);
	        }
	        catch(IOException ex) {
	            System.err.println("failed to load background image");
	            ex.printStackTrace();
	        }
	        m_panelWallpaper.setWallpaperType(1);
		}
	    m_panelWallpaper.updateUI();
   		m_panelWallpaper.validate();
   		m_panelWallpaper.repaint();	    
    }
    
    /**
     * Load errors are printed and the layout is still built, since loadWallPaper creates the
     * wallpaper before anything that can throw. The left column stacks groups at the top, data
     * sources in the middle and literature sources at the bottom, leaving out absent panels.
     */
    public void initPanelWallpaper() {
		try {
	    	loadWallPaper();
		}
		catch(Exception ex) {
		    System.err.println("failed to load background image");
		    ex.printStackTrace();
	    }
		m_panelWallpaper.setLayout(new BorderLayout());
   		JPanel leftPanel = new JPanel(new BorderLayout()); 
   		leftPanel.add(searchGroupSelectPanel, BorderLayout.NORTH);
   		if (sourceSelectPanel != null) {
   			leftPanel.add(sourceSelectPanel, BorderLayout.CENTER);
   		}
   		if (litsourceSelectPanel != null) {
   			leftPanel.add(litsourceSelectPanel, BorderLayout.SOUTH);
   		}
   	    leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
   	    leftPanel.setOpaque(false);
   	    m_panelWallpaper.add(leftPanel, BorderLayout.WEST);
   	    m_panelWallpaper.add(searchPanel, BorderLayout.CENTER);
    }
    
    /**
     * A null panel is stored but leaves the current view in place.
     */
    public void setResultsPanel(ResultPanel resultPanel) {
    	this.resultPanel = resultPanel;
    	if (resultPanel != null) {
	        resultPanel.setBorder(BorderFactory.createEmptyBorder());
	        showResultsPanel();
    	}
    }

    
    /**
     * Clearing searchPanelLoaded makes the next setSearchPanel rebuild the search view.
     */
    private void showResultsPanel() {
    	if (resultPanel != null) {
        	removeAll();
        	resultPanel.loadWallPaper();
        	add(resultPanel , BorderLayout.CENTER);
            add(resultActionBar, BorderLayout.SOUTH);
            searchPanelLoaded = false;
            updateUI();
    	}
         
    }
    
    /**
     * Resets the dialog's cancel flag, then turns each given ref into a login entry for workspace
     * mbSearch and plugin database. Each entry is built from the source's code, display name,
     * access type and ID. privateRefs must be non-null.
     */
    public void showLoginDialog(DataSourceRef[] privateRefs) {
    	if (m_loginDialog == null) {
    		m_loginDialog = new JLoginDialog(Main.gui);
    	}
    	setCancelSearch(false);
    	Vector<BasicSourceInfo> aliasList = new Vector<BasicSourceInfo>();
    	for (DataSourceRef ds: privateRefs) {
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
    
    /**
     * Call this only after showLoginDialog has created the dialog.
     */
    protected boolean isCancelledSearch() {
    	return m_loginDialog.isCancelledSearch();
    }
    protected void setCancelSearch(boolean search) {
    	m_loginDialog.setCancelSearch(search);
    }

    public ResultPanel getCurrentResultsPanel() {
    	return resultPanel;
    } 
    
    /**
     * Shows only the display action bar; its back button returns to the results view through
     * backListener.
     */
    protected void setDisplayPanel() {
    	removeAll();
    	add(displayActionBar, BorderLayout.SOUTH);
        searchPanelLoaded = false;
        updateUI();
    }
    
    
    /**
     * Goes back to the last stored result panel; if none is stored, showResultsPanel does nothing.
     */
    private ActionListener backListener = new ActionListener() {
    	@Override
    	public void actionPerformed(ActionEvent e) {
    		showResultsPanel();
    		
    	}
    };
    
    /** 
     * @return the searchGroupSelectPanel
     */
    protected DataSelectPanelCheckbox getSearchGroupSelectPanel() {
        return searchGroupSelectPanel;
    }  
    
    public int getCurrentlySelectedDataType() {
    	return currentUMDDataType;
    }
    
    public DataSourceRef[] getDataSourceRefs() {
    	return dataSourceRefArray;
    }
    
    /**
     * Keeps refs whose access type is not public, ignoring case. For example, the types PUBLIC,
     * private and restricted keep the last two. A null array gives null, and an empty array gives
     * an empty array.
     */
    public DataSourceRef[] getPrivateDataSourceRefs(DataSourceRef[] pSourceRefs) {
    	Vector<DataSourceRef> vPrivateDataSources = new Vector<DataSourceRef>();
    	if (pSourceRefs != null) {
    		// go through and get the private sources
    		for (int i=0; i<pSourceRefs.length; i++) {
    			DataSourceRef currSource = pSourceRefs[i];
    			if (!currSource.getDataSource().getDBAccessType().equalsIgnoreCase("public")) {
    				vPrivateDataSources.add(currSource);
    			}
    		}
        	return vPrivateDataSources.toArray(new DataSourceRef[vPrivateDataSources.size()]);
    	}
    	return null;
    }
    
    /**
     * The checked data and literature sources; null when none is checked. Data source refs are
     * matched by code, ignoring case. Every ref whose code matches a selection is added, in
     * selection order, so a shared code yields several entries.
     */
    public DataSourceRef[] getSelDataSourceRefs() {
    	Vector<DataSourceRef> selDataSources = new Vector<DataSourceRef>();
    	UMDObject[] selSources = sourceSelectPanel == null ? null : sourceSelectPanel.getSelectedArray();
    	UMDObject[] selLitSources = litsourceSelectPanel == null ? null : litsourceSelectPanel.getSelectedArray();
    	if (selSources == null && selLitSources == null)
    		return null;
    	// A missing data-source selection is treated as an empty array. dataSourceRefArray is
    	// non-empty here whenever sourceSelectPanel exists, because that panel is created only for
    	// a non-empty array.
    	for (UMDObject selSource: selSources == null ? new UMDObject[0] : selSources) {
    		for (DataSourceRef dataSourceRef: dataSourceRefArray) {
    			if (dataSourceRef.getCode().equalsIgnoreCase(selSource.getCode())) {
    				selDataSources.add(dataSourceRef);
    			}
    		}
    	}
    	if (selLitSources != null) {
    		for (UMDObject selLitSource : selLitSources) {
    			// Selected literature objects are cast directly, so they must be DataSourceRef
    			// instances or the cast throws.
    			selDataSources.add((DataSourceRef) selLitSource);
    		}
    	}
    	
    	return 	selDataSources.toArray(new DataSourceRef[selDataSources.size()]);
    }
    
    public void setCloseAction(Runnable closeAction) {
    	this.closeAction = closeAction;
    }
    
    public Runnable getCloseAction() {
    	return closeAction;
    }
    
    
    /**
     * The mediator runs the search first, and its result panel is then shown. If that panel is
     * null, the current view stays.
     */
    public void doSearch(Search search) {
    	m_mediator.doSearch(search);
    	setResultsPanel(m_mediator.getResultPanel());
    }
    @Override
    public void setVisible(boolean b) {
    	super.setVisible(b);
    	if (m_mediator != null) {
    		m_mediator.enableWorkerThreads(b);
    	}
    }
}

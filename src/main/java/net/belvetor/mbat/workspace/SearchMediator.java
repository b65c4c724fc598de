/*
 * Builds the search workspace's shared state. On construction it loads the search data-source
 * plugins that the given workspace has enabled into two parallel lists, then shows the keyword
 * sub-workspace in a single panel. loadPluginsDataSource reads each extension connected to the
 * Search extension point, configures an instance from that extension's parameters, and appends it
 * together with a DataSourceRef wrapping it. setSearchSubworkspace creates each sub-workspace
 * once, passing it the shared reference list and the progress bar singleton, and swaps its panel
 * into the main panel. The outgoing sub-workspace's hide runs before the switch and the incoming
 * one's show runs after it.
 */
package net.belvetor.mbat.workspace;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.belvetor.io.mbProgressBar;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.preference.Plugin;
import net.belvetor.mbat.preference.Workspace;
import net.belvetor.mbat.search.dataengine.mbDataSourceBase;
import net.belvetor.mbat.search.dataengine.mbDataSourceHTTP;
import net.belvetor.mbat.search.metadata.DataSourceRef;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;

/**
 * This class owns the things that are common to the Search plugin
 * - Data Sources
 * - Search subworkspaces
 */
public class SearchMediator
{
    /**
     * RDF has no case in setSearchSubworkspace, so selecting it hides and re-shows the current
     * sub-workspace without changing it.
     */
    public enum SEARCHSUBWORKSPACE_TYPE { QUERYTERMS, KEYWORD, RDF }

    /**
     * Filled together with m_vDataSourceRefs, one reference per data source in the same order; the
     * sub-workspaces receive only the reference list.
     */
    private Vector<mbDataSourceBase>    m_vDataSources;
    private Vector<DataSourceRef>       m_vDataSourceRefs;
    /**
     * Null until the first setSearchSubworkspace call, which is why hide and show check for null.
     */
    private SearchSubworkspaceBase      m_currentSearchSubworkspace;
    /**
     * Created on first use and kept, so switching back reuses the same instance and whatever state
     * it holds.
     */
    private SearchSubworkspaceQueryTerms  m_searchSubworkspaceQueryTerms;
    private SearchSubworkspaceKeyword      m_searchSubworkspaceKeyword;

    private JPanel                      m_mainPanel;
    private String                      m_defaultWorkspacePath;
    SearchWSPreference                  m_searchWSPref = null;

    public SearchMediator(String sWorkspaceID)
    {
        // The default path stays null until setDefaultWorkspacePath is called.
        this(sWorkspaceID, null);
    }

    public SearchMediator(String sWorkspaceID, String defaultWorkspacePath)
    {
        m_defaultWorkspacePath = defaultWorkspacePath;
        // SearchWSPreference receives this while the lists, panel and current sub-workspace are
        // still null.
        m_searchWSPref = new SearchWSPreference( this );
        m_mainPanel = new JPanel(new BorderLayout());
        m_mainPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
      
        m_vDataSources = new Vector<mbDataSourceBase>();
        m_vDataSourceRefs = new Vector<DataSourceRef>();
        // Must run after both vectors exist, since it appends to them; the sub-workspaces built
        // afterwards get the filled reference list.
        loadPluginsDataSource( sWorkspaceID);

        setSearchSubworkspace(SEARCHSUBWORKSPACE_TYPE.KEYWORD);
    }
  
    public JPanel getMainPanel() { return m_mainPanel; }

    /**
     * Returns the live vector, so callers see and can change the mediator's own list.
     */
    public Vector<mbDataSourceBase> getDataSources() { return m_vDataSources; }

    public SearchSubworkspaceBase getCurrentSearchSubworkspace() { return m_currentSearchSubworkspace; }

    public String getDefaultWorkspacePath() { return m_defaultWorkspacePath; }

    public void setDefaultWorkspacePath(String defaultWorkspacePath)
    {
        m_defaultWorkspacePath = defaultWorkspacePath;
    }

    /**
    *   Instantiate the available data source plugins and add them to the list.
    */
    public void loadPluginsDataSource( String sWorkspaceID )
    {
        try{
            Workspace ws = JManagerConfig.getInstance().getWorkspaceByID( sWorkspaceID );
            // An unknown workspace ID leaves both lists empty, but construction still goes on and
            // the keyword sub-workspace gets an empty list.
            if ( ws==null ){
                System.err.println("SearchMediator::loadPluginsDataSource(): could not find workspace= " + sWorkspaceID);
                return;
            }            
            // Add data sources for the new workspace.
            // Get a reference to the Search extension point.
            ExtensionPoint extPoint = mbManagerPlugin.getInstance().getExtensionPoint(
                    "net.belvetor.mbat.plugins.search.core",
                    "Search");
            if ( extPoint!=null ){
                // Get all extensions for this extension point.
                for (Extension ext : extPoint.getConnectedExtensions()) {
                    // Only instantiate enabled plugins
                    Plugin p = ws.getPluginByID( ext.getId());
                    // An extension is skipped unless the workspace lists a plugin with its ID and
                    // that plugin is enabled.
                    if ( p==null || p.enabled==false ){
                        continue;
                    }
                    // Any exception from here onward is caught at the end of the method, which
                    // stops loading the remaining extensions but keeps those already added.
                    String sDisplayName = ext.getParameter("displayName").valueAsString();
                    String sAccessType = ext.getParameter("dbAccessType").valueAsString();
                    System.out.println("Search::loadPluginsDataSource(): instantiating plugin= "
                            + sDisplayName + " id= " + ext.getUniqueId());
                    // get search type for this plugin instance
                    String sSearchType = ext.getParameter("searchType").valueAsString();
                    // create an instance of the plugin
                    mbDataSourceBase ds = (mbDataSourceBase)mbManagerPlugin.getInstance().
                            getPluginAsClass("net.belvetor.mbat.plugins.search.core",
                            "Search", ext.getUniqueId());
                    // If no instance comes back, that extension is skipped and neither list grows.
                    if ( ds != null ){
                        ds.setDisplayName( sDisplayName);
                        ds.setDBAccessType( sAccessType);
                        ds.setID( ext.getUniqueId());
                        ds.setSearchType( sSearchType);
                        // Get any specific parameter params from the plugin and attach to the
                        // datasource instance.
                        if ( ds instanceof mbDataSourceHTTP ){
                            // fill the base url
                            String sBaseURL = ext.getParameter("baseURL").valueAsString();
                            ((mbDataSourceHTTP)ds).setURL( sBaseURL );                
                            // fill the url params, if any
                            Collection<Extension.Parameter> parameters = ext.getParameters("param");
                            if ( parameters != null ){
                                Vector<String> engineParams = new Vector<String>();
                                for (Extension.Parameter pa : parameters) {
                                    String value = pa.valueAsString();
                                    // Blank values are dropped: the values "q", "" and "n" give
                                    // the list [q, n].
                                    if ( value.equalsIgnoreCase("")==false ) engineParams.add( value );
                                }
                                ((mbDataSourceHTTP)ds).setUrlParams( engineParams );
                            }
                        }                
                        // Both lists are appended in the same step so that position i in each
                        // refers to the same data source.
                        m_vDataSources.add(ds);
                        m_vDataSourceRefs.add( new DataSourceRef(ds));
                    }
                }
            }
            else{
                System.out.println("Search::loadPluginsDataSource(): Warning: Extensions for " +
                        "net.belvetor.mbat.plugins.search.core could not be loaded.");
            }
      
        }catch(Exception e){
            // The error is printed but not rethrown, so the constructor still sets up the keyword
            // sub-workspace.
            e.printStackTrace();
        }
    }

    public void setSearchSubworkspace(SEARCHSUBWORKSPACE_TYPE nWorkspace)
    {
        // Set only for QUERYTERMS and KEYWORD, so the RDF case leaves the panel untouched.
        boolean bRepaint = false;
      
        // Runs the outgoing sub-workspace's exit hook before the current reference is replaced.
        hide();
        switch(nWorkspace)
        {
            case QUERYTERMS:
                if ( m_searchSubworkspaceQueryTerms == null )
                {
                    m_searchSubworkspaceQueryTerms = new SearchSubworkspaceQueryTerms( m_vDataSourceRefs );
                    m_searchSubworkspaceQueryTerms.addProgressBarListener(mbProgressBar.getInstance());
                }
                m_currentSearchSubworkspace = m_searchSubworkspaceQueryTerms;
                bRepaint = true;
                break;
            case KEYWORD:
                if ( m_searchSubworkspaceKeyword == null )
                {
                    m_searchSubworkspaceKeyword = new SearchSubworkspaceKeyword( m_vDataSourceRefs );
                    m_searchSubworkspaceKeyword.addProgressBarListener(mbProgressBar.getInstance());
                }
                m_currentSearchSubworkspace = m_searchSubworkspaceKeyword;
                bRepaint = true;
                break;
            default:
                break;
        }
        show();
        if ( bRepaint )
        {
            // Clears the previous sub-workspace's panel so that only the current one is shown in
            // the BorderLayout.
            m_mainPanel.removeAll();
            m_mainPanel.add( m_currentSearchSubworkspace.getMainPanel() );
            m_mainPanel.updateUI();
            m_mainPanel.revalidate(); 
            m_mainPanel.repaint();
        }
    }

    public void hide()
    {
        if ( m_currentSearchSubworkspace == null ) return;
        m_currentSearchSubworkspace.hide();
    }
  
    public void show()
    {
        if ( m_currentSearchSubworkspace == null ) return;
        m_currentSearchSubworkspace.show();
    }

    public void setKeywords(String sKeywords)
    {
        // This is a reference comparison, so keywords are ignored whenever another sub-workspace
        // is current.
        if ( m_currentSearchSubworkspace == m_searchSubworkspaceKeyword )
        {
            m_searchSubworkspaceKeyword.setKeywords(sKeywords);
            m_searchSubworkspaceKeyword.showSearchPanel();
        }
    }
}

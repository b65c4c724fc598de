/*
 * Mediates the query-term search workspace by routing search status, result and error events and
 * data-selection events to the main panel and the current result panel. A SEARCH_REQUESTED event
 * runs startSearch, which validates the selection and builds a Search; doSearch then registers
 * this mediator on that search and binds it to a result panel. Results and per-source errors that
 * arrive while no result panel is held are queued and then flushed into the panel by doSearch.
 * SEARCH_COMPLETE drops the panel, so the next search gets a fresh one.
 */
package net.belvetor.mbat.search.gui;

import java.util.Vector;

import javax.swing.JOptionPane;

import net.belvetor.mbat.search.gui.result.ResultPanel;
import net.belvetor.mbat.search.gui.search.DataSelectEvent;
import net.belvetor.mbat.search.gui.search.DataSelectListener;
import net.belvetor.mbat.search.gui.search.Search;
import net.belvetor.mbat.search.gui.search.SearchEvent;
import net.belvetor.mbat.search.gui.search.SearchListener;
import net.belvetor.mbat.search.gui.search.SourceResult;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.SearchParamGroup;
import net.belvetor.mbat.workspace.SearchMediator;

/**
 * 
 * MBAT Search Tool subworkspace mediator.
 * 
 */
public class QueryTermPanelMediator implements DataSelectListener, SearchListener {

    private QueryTermMainPanel mainPanel;
    private ResultPanel currentResultPanel;
    /**
     * Per-source errors that arrived while no result panel was held; cleared at the start of each
     * search and replayed by doSearch.
     */
    private Vector<SourceResult> errorResultList;
    private Vector<SourceResult> earlyResultList;
    /**
     * Search this mediator is registered on; replaced on each search that passes validation, after
     * unregistering from the old one.
     */
    private Search currentSearch;

    //
    // Constructor
    //

	QueryTermPanelMediator(QueryTermMainPanel mainPanel) {

		this.mainPanel = mainPanel;
		currentSearch = null;
		currentResultPanel = new ResultPanel();
		
		// A concession to multithreading: initialize to empty and
		// set in separate step because of possibility of the builder
		// thread messaging before the initial panel is created.
		//

		errorResultList = new Vector<SourceResult>();
		earlyResultList = new Vector<SourceResult>();
	}

    //
    // Private methods
    //

	/**
	 * Start the search. Called in response to a SearchEvent.
	 */
	private boolean startSearch() {

        System.out.println("MainMediator Search requested");

        // Emptied first so messages queued for an earlier search are not flushed into the panel of
        // this one.
        errorResultList.clear();
        earlyResultList.clear();

		try {
			SearchParam[] selParams = mainPanel.searchPanel.getSelectedParameters();
			DataSourceRef[] sourceRefs = mainPanel.getSelDataSourceRefs();
			
			// Check for need for login credentials.
			
			DataSourceRef[] privateRefs = mainPanel.getPrivateDataSourceRefs(sourceRefs);
			// Login is prompted before the null checks below; a cancelled login returns false
			// without an error dialog, so the view stays on the search panel.
			if (privateRefs != null) {
				mainPanel.showLoginDialog(privateRefs);
				if (mainPanel.isCancelledSearch()) {
					return false;
				}
			}
			
			if (selParams == null) {
				searchError("No query terms selected.");
				return false;
			}
			
			if (sourceRefs == null) {
				searchError("No data sources selected.");
				return false;
			}

			// Unregister from the previous search so its later events no longer reach this
			// mediator.
			if (currentSearch != null) {
				currentSearch.removeSearchListener(this);
			}
			currentSearch = new Search(sourceRefs, selParams);
			doSearch(currentSearch);			
		}
		
		catch (Exception ex) {
			// Any exception while gathering parameters is shown with its message as the list of
			// missing values, and no search is started.
			searchError("Please enter values for:"+"\n\n"+ex.getMessage()+"\n");
			return false;
		}

        return true;
    }

    public void doSearch(Search currentSearch) {

		currentSearch.addSearchListener(this);
		currentSearch.startSearch(SearchMediator.SEARCHSUBWORKSPACE_TYPE.QUERYTERMS);

         // With no panel held (after SEARCH_COMPLETE), a new one is created here and queued
         // messages are flushed to it below.
         if (currentResultPanel==null) { currentResultPanel = new ResultPanel(); }
	        // Cart listeners are removed before the panel is bound to the new search.
	        currentResultPanel.removeCartListeners();
			currentResultPanel.setSearch(currentSearch);
		
		// flush deferred error and result messages
		// for concurrency purposes
		//
		
       	for (SourceResult earlyResult : earlyResultList) {
       		currentResultPanel.addResult(earlyResult);
       	}

       	// Errors are flushed after results, so a source's queued error is applied after its queued
       	// results.
       	for (SourceResult errorResult : errorResultList) {
       		currentResultPanel.setSourceError(errorResult);
       	}
    }

    public void enableWorkerThreads(boolean bVal) {
        if (currentResultPanel != null)
            currentResultPanel.enableWorkerThreads(bVal);
    }

    //
    // Public methods
    //

	@Override
	public void searchStatusChanged(SearchEvent event) {
		
		switch (event.getEventType()) {
		case SEARCH_CONFIGURED:
			// Worker threads of any held panel are turned off before the view returns to the
			// search panel.
			enableWorkerThreads(false);
			mainPanel.setSearchPanel();
			break;

		case SEARCH_ENABLED:
			mainPanel.searchActionBar.setSearchEnabled(true);
			break;

		case SEARCH_DISABLED:
			mainPanel.searchActionBar.setSearchEnabled(false);
			break;

		case SEARCH_REQUESTED:
			if (this.startSearch()) {
	              // The view switches to the results panel only for a search that passed
	              // validation.
	              mainPanel.setResultsPanel(currentResultPanel);
			}
			break;
			
		case SEARCH_RESULT:
			SourceResult result = event.getSourceResult();
			System.out.println("MainMediator Result received: " + result);
			// A null panel means SEARCH_COMPLETE has already run, so the result is held for the
			// next doSearch flush.
			if (currentResultPanel != null) {
				currentResultPanel.addResult(result);
			} else {
				earlyResultList.add(result);
			}
			break;

		case SEARCH_COMPLETE:
			System.out.println("MainMediator Search complete");
			// With no panel held, later results and errors are queued, and doSearch creates a new
			// panel for the next search.
			currentResultPanel = null;
			break;
		}
	}
	
	public ResultPanel getResultPanel() { return currentResultPanel; }
	
	@Override
	public void searchError(SearchEvent event) {
		
		SourceResult result = event.getSourceResult();

		// An error is queued when no panel is held, and also when the event carries no
		// SourceResult.
		if ((result != null) && (currentResultPanel != null)) {
			currentResultPanel.setSourceError(result);
		} else {
			errorResultList.add(result);
		}
	}

	public void searchError(String msg) {
		
		//
		// Display modal error message.
		//
		
		System.out.println("MainMediator error: " + msg);
		// Modal, so the calling thread waits until the dialog is dismissed.
		JOptionPane.showMessageDialog(mainPanel, msg, "Search Error", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void optionDisplayChanged(DataSelectEvent e) {
		mainPanel.searchGroupSelectPanel.updatePanel();
	}

	@Override
	public void dataSourceSelectionChanged(DataSelectEvent e) {
	}

	@Override
	public void searchGroupSelectionChanged(DataSelectEvent e) {
		SearchParamGroup searchGroup = (SearchParamGroup)e.getItem();

		// Ticking a group adds its parameters to the search panel and unticking removes them; the
		// event item is cast to SearchParamGroup.
		if (searchGroup.isSelected()) {
			mainPanel.searchPanel.addParamGroup(searchGroup);
		} else {
			mainPanel.searchPanel.removeParamGroup(searchGroup);
		}
	}
}

/*
 * Starts one Query thread per data source, all using the same search params. It hands each query
 * this object's own listener vector, so every listener added beforehand receives each source's
 * result or error on the Swing event thread. A missing-params error and cancellation are reported
 * directly on the caller's thread instead. Because the vector is shared by reference, adding or
 * removing listeners here, or a Query clearing its listeners, changes what every running query
 * notifies.
 */
package net.belvetor.mbat.search.gui.search;

import java.util.Arrays;
import java.util.Vector;

import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.workspace.SearchMediator;

public class Search
{
	private Vector<SearchListener>	m_vSearchListeners;
	private Vector<SourceResult>	m_vSourceResults;

	private DataSourceRef []		m_pSourceRefs;
	private SearchParam [] 			m_pSearchParams;

	private String					m_sErrorLog;

	private int						m_nQueriesSubmitted, m_nSourceResultsReceived, m_nQueryResultsReceived, m_nQueryResultErrors;

	public Search(DataSourceRef [] sourceRefs, SearchParam [] searchParams)
	{
		m_pSourceRefs = sourceRefs;
		m_pSearchParams = searchParams;
		m_vSearchListeners = new Vector<SearchListener>();
		m_vSourceResults = new Vector<SourceResult>();
		m_nQueriesSubmitted = 0;
		m_nQueryResultsReceived = 0;
		m_nQueryResultErrors = 0;
		m_nSourceResultsReceived = 0;
		m_sErrorLog = "";
	}

        /**
	 * @return array of the search data sources
	 */
	public DataSourceRef [] getDataSourceRefs(){
		return m_pSourceRefs;
	}
	
	public void startSearch(SearchMediator.SEARCHSUBWORKSPACE_TYPE queryType)
	{
		System.out.println("Starting search..." + m_pSourceRefs.length + " data Sources");
		
		// Only a null array stops the search here, before any thread starts; an empty array still
		// launches queries.
		if (m_pSearchParams == null)
		{
			String msg = "Empty query terms";
			SearchEvent event = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_ERROR);
			event.setMessage(msg);

			for (SearchListener listener : m_vSearchListeners)
				listener.searchError(event);
			return;
		}

		// One vector is shared by all queries; for keyword searches a Query may build its own copy
		// with altered values.
		Vector<SearchParam> vSearchParams = new Vector<SearchParam>(Arrays.asList(m_pSearchParams));
		// With zero data sources, no thread starts and no event is fired.
		for (DataSourceRef dataSourceRef : m_pSourceRefs)
		{
			Query query = new Query(queryType, dataSourceRef, vSearchParams);
			// Each query runs on its own thread and calls the listeners on the Swing event thread.
			query.setSearchListeners(m_vSearchListeners);
			new Thread(query).start();
			// Counts started threads, for example 3 for three data sources, whether or not they
			// later succeed.
			m_nQueriesSubmitted++;
		}
	}

	/**
	 * Only notifies listeners synchronously with SEARCH_CANCELLED through searchStatusChanged; it
	 * keeps no reference to the Query threads.
	 */
	public void cancel()
	{
		SearchEvent event = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_CANCELLED);
		event.setMessage("Search cancelled");

		for (SearchListener listener : m_vSearchListeners)
			listener.searchStatusChanged(event);
	}

	protected void checkResults()
	{
		System.out.println("Checking results:  ");
		System.out.println("   Queries submitted: " + m_nQueriesSubmitted);
		System.out.println("   Query Results received: " + m_nQueryResultsReceived);
		System.out.println("   Query Errors received: " + m_nQueryResultErrors);
		System.out.println("   Source Results received: " + m_nSourceResultsReceived);
	}

	public SourceResult [] getSourceResults()
	{
		int nSourceResults = m_vSourceResults.size();
		// Returns null rather than an empty array when nothing is stored, so callers must check
		// for null.
		if (nSourceResults > 0)
			return m_vSourceResults.toArray(new SourceResult[nSourceResults]);
		return null;
	}

	public void addSearchListener(SearchListener searchListener)
	{
		// Null is ignored, so the notification loops never meet a null listener.
		if (searchListener != null)
			m_vSearchListeners.add(searchListener);
	}

	public void removeSearchListener(SearchListener searchListener)
	{
		if (searchListener != null)
			m_vSearchListeners.remove(searchListener);
	}

	public String getErrorLog()
	{
		return m_sErrorLog;
	}

	public SearchParam [] getUserSelectedSearchParams()
	{
		return m_pSearchParams;
	}
}

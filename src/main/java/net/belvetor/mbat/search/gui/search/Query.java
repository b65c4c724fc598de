package net.belvetor.mbat.search.gui.search;

import java.util.Vector;

import javax.swing.SwingUtilities;

import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceBase;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;
import net.belvetor.mbat.search.dataengine.mbLitSourceBase;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.security.BasicAuthentication;
import net.belvetor.mbat.security.BasicLoginCredential;
import net.belvetor.mbat.workspace.SearchMediator;

/**
 * Runs one search against one data source on its own thread and reports the outcome to its
 * listeners. Search creates one Query per data source.
 */
public class Query implements Runnable
{
	/* data source */
	private DataSourceRef			m_DataSource;

	/* search parameters */
	private Vector<SearchParam>		m_vSearchParams;
	
	/* search listener */
	private Vector<SearchListener>	m_vSearchListeners;
	
	private SearchMediator.SEARCHSUBWORKSPACE_TYPE	m_QueryType;
	
	private boolean					m_bCancel			= false;

	public Query (SearchMediator.SEARCHSUBWORKSPACE_TYPE queryType, DataSourceRef dataSourceRef, Vector<SearchParam> vSearchParams)
	{
		m_DataSource = dataSourceRef;
		boolean bAssignSearchParams = true;
		
		/**
		 * Keyword searches on data sources that do not support inline search
		 * options get copies of the search params with the '-' (exclude term)
		 * options removed from the keyword.
		 */
		if (queryType == SearchMediator.SEARCHSUBWORKSPACE_TYPE.KEYWORD
				&& m_DataSource != null
				&& m_DataSource.getDataSource() != null
				&& !m_DataSource.getDataSource().supportsKeywordInlineSearchOptions()
				)
		{
			// A new vector is built here, because Search passes the same vector to every Query.
			// Editing it in place would change the terms sent to other sources.
			bAssignSearchParams = false;
			m_vSearchParams = new Vector<SearchParam>();
			for (SearchParam searchParam : vSearchParams)
			{
				// Keyword params are expected to hold a String value.
				String sKeyword = (String) searchParam.getValue();
				SearchParam searchParamCopy = null;
				
				/**
				 * Strip off '-' search terms
				 */
				if (sKeyword.contains("-"))
				{
					int nPos = 0;
					int i = -1;
					boolean bReplaceCommandString = true;
					// A '-' term is removed only at the start or after a space, up to and
					// including the next space. For example, "cat -dog fish" becomes "cat fish",
					// "-dog cat" becomes "cat", and "x-ray" stays unchanged.
					while ((i = sKeyword.indexOf("-",nPos)) != -1)
					{
						/* assume we are replacing command unless determine otherwise below */
						bReplaceCommandString = true;
						
						/* Skip replacing this command if there is a character in the keyword
						 *  previous to this one which is not a space. In other words, only
						 *  match for commands separated by spaces, and assume there is always
						 *  a space or null string ("") before the string associated with the command.
						 */ 
						if (i > 0 && !sKeyword.substring(i-1, i).equalsIgnoreCase(" "))
							bReplaceCommandString = false;

						/** go forward until next space, or end of string */
						int j = sKeyword.indexOf(' ',i); 
						/** set j = length of string if no more characters */
						if (j == -1)
							j = sKeyword.length();
						else
							j++;	// include terminating space char
						
						/* set next search position */
						nPos = j;	
						
						if (bReplaceCommandString)
						{
						String sTarget = sKeyword.substring(i, j); 
						// String.replace removes every occurrence of sTarget, and trim shifts the
						// remaining text, so earlier positions no longer hold.
						sKeyword = sKeyword.replace(sTarget, "").trim();
						// Rescanning from i covers the text that moved left into the removed span.
						nPos = i; /* revert back to start of string to see if there are more matches */
						}
					}
					
					if (System.getProperty("DEBUG_MBAT") != null)
						System.out.println(this.getClass().getSimpleName() + "::" + this.getClass().getSimpleName()
								+ "(): datasource= '" + m_DataSource.getDataSource().getDisplayName()
								+ "' cloning and removing search options from search param= '"
								+ searchParam.getValue()
								+ "' replaced with sKeyword= '" + sKeyword
								+ "'"
								);
					
					// The copy keeps the shared param's value unchanged and carries over its
					// default-value flag.
					searchParamCopy = new SearchParam(searchParam);
					searchParamCopy.setValue(sKeyword, searchParam.isDefaultValue());
				} else
				{
					// Params without '-' are shared, not copied.
					searchParamCopy = searchParam;
				}
				
				
				m_vSearchParams.add(searchParamCopy);
			}
		} 
		
		// In every other case the caller's vector is used directly and shared with the other
		// queries.
		if (bAssignSearchParams)
			m_vSearchParams = vSearchParams;
		
		setQueryType(queryType);
		
		m_vSearchListeners = new Vector<SearchListener>();
	}

	public void setQueryType (SearchMediator.SEARCHSUBWORKSPACE_TYPE queryType)
	{
		m_QueryType = queryType;
	}
	
	public SearchMediator.SEARCHSUBWORKSPACE_TYPE getQueryType ()
	{
		return m_QueryType;
	}
	
	public void addSearchListener(SearchListener searchListener)
	{
		m_vSearchListeners.add(searchListener);
	}

	/**
	 * After this call the vector belongs to the caller too, so cancel() clears the caller's list
	 * as well.
	 */
	public void setSearchListeners(Vector<SearchListener> vSearchListeners)
	{
		m_vSearchListeners = vSearchListeners;
	}

	@Override
	public void run()
	{
		mbDataSourceBase dataSource = m_DataSource.getDataSource();
		// A null data source is reported as SEARCH_ERROR with a message but no SourceResult.
		if (dataSource == null) {
			System.out.println(this.getClass().getSimpleName() + "::run(): null dataSource");
			SearchEvent searchEvent = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_ERROR);
			searchEvent.setMessage("null data source");
			fireSearchListenerSearchError(searchEvent);
			return;
		}
		
		System.out.println("Running new query for " + dataSource.getDisplayName());
		
		try {
			/** Assign the user's stored credential for this data source, then run query */
			BasicAuthentication auth = BasicAuthentication.getInstance();
			BasicLoginCredential userCredential = auth.getUser(dataSource.getID());
                        dataSource.setCredential(userCredential);
			Vector<mbQueryResult> vQueryResults = null;
			if (m_QueryType == SearchMediator.SEARCHSUBWORKSPACE_TYPE.QUERYTERMS)
			{
                            // Literature sources post their own results. vQueryResults stays null,
                            // as it does for any unlisted query type.
                            if (dataSource.getSearchType().equalsIgnoreCase("LiteratureSource")) {
                                ((mbLitSourceBase) dataSource).postSearchByQueryTerms(m_vSearchParams);
                            } else {
                               vQueryResults = dataSource.searchByQueryTerms(m_vSearchParams);
                            }
			} else if (m_QueryType == SearchMediator.SEARCHSUBWORKSPACE_TYPE.KEYWORD)
			{
				 if (dataSource.getSearchType().equalsIgnoreCase("LiteratureSource")) {
                                ((mbLitSourceBase) dataSource).postSearchByKeyword(m_vSearchParams);
                            } else {
                                vQueryResults = dataSource.searchByKeyword(m_vSearchParams);
                            } 
			} else if (m_QueryType == SearchMediator.SEARCHSUBWORKSPACE_TYPE.RDF)
			{
				vQueryResults = dataSource.searchBySemantic(m_vSearchParams);	
			}
			
			// SEARCH_RESULT is fired even when vQueryResults is null.
			SourceResult sourceResult = new SourceResult(m_DataSource, m_vSearchParams, vQueryResults);

			SearchEvent searchEvent = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_RESULT);
			searchEvent.setSourceResult(sourceResult);
			fireSearchListenerSearchStatusChanged(searchEvent);

		} catch (mbDataSourceException ex)
		{
			// On failure the SourceResult holds only the data source and the exception, with no
			// params or results.
			SourceResult sourceResult = new SourceResult();
			sourceResult.setDataSource(m_DataSource);
			sourceResult.setException(ex);

			SearchEvent searchEvent = new SearchEvent(SearchEvent.EVENT_TYPE.SEARCH_ERROR);
			searchEvent.setSourceResult(sourceResult);

			System.err.println(this.getClass().getSimpleName() + "::run(): mbDataSourcException for " + dataSource.getDisplayName() + ": " + ex.getMessage());
			fireSearchListenerSearchError(searchEvent);
			return;
		}
		// The cancel flag is read only after the search call has returned and its event has been
		// fired.
		if (m_bCancel)
			cancel();
	}

	public void cancel()
	{
		m_bCancel = true;
		// Any event fired after this point reaches no listener.
		m_vSearchListeners.clear();
	}

	/**
	 * Listeners are called on the Swing event thread, after the event that started the search
	 * (which sets up the result panel), never at the same time as each other.
	 */
	private void fireSearchListenerSearchStatusChanged(final SearchEvent result)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				for (SearchListener searchListener : m_vSearchListeners)
				{
					searchListener.searchStatusChanged(result);
				}
			}
		});
	}

	private void fireSearchListenerSearchError(final SearchEvent result)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run()
			{
				for (SearchListener searchListener : m_vSearchListeners)
				{
					searchListener.searchError(result);
				}
			}
		});
	}
}

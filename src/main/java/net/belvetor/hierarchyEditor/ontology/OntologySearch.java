/*
 * Runs one Lucene query against an OBOModel and reports its progress to listeners as SearchEvents.
 * The query is built in the constructor, either parsed from free text or assembled from a
 * GraphNode's name, abbreviation and description as OR-ed clauses over the "all" field. Parsing
 * uses the model's Lucene version and analyzer. run is meant for a worker thread and fires
 * STARTED, then COMPLETED with the result IDs, or ERROR. Listeners must be added before run, and
 * cancel suppresses any events not yet fired.
 */
package net.belvetor.hierarchyEditor.ontology;

import java.util.Vector;

import net.belvetor.hierarchyEditor.GraphNode;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public class OntologySearch implements Runnable
{

	private Vector<SearchListener> listeners;
	private OBOModel oboModel;
	private Query query;
	private QueryParser parser;
	/**
	 * Volatile so that a cancel called from another thread is seen by the thread executing run.
	 */
	private volatile boolean cancelled;
	
	
	/**
	 * Shared setup for both public constructors; the parser's default field is "all", so query
	 * words without a field prefix search that field.
	 */
	private OntologySearch(OBOModel oboModel)
	{
		this.oboModel = oboModel;
		listeners = new Vector<SearchListener>();
		
		parser = new QueryParser(oboModel.getLuceneVersion(), 
								 "all", 
								 oboModel.getAnalyzer());
		
	}
	
	
	public OntologySearch(String queryText, OBOModel oboModel)
	throws OBOModelException
	{
		this(oboModel);
		
		try
		{
			// A ParseException is wrapped as OBOModelException, so bad query text fails at
			// construction, before any thread is started.
			query = parser.parse(queryText);
		}
		catch (ParseException ex)
		{
			String msg = "Error parsing query text.  " + ex.getMessage();
			throw new OBOModelException(msg);
		}
	}
	
	
	public OntologySearch(GraphNode node, OBOModel oboModel)
	{
		this(oboModel);
				
		
		//right now generates a boolean OR  query of all terms for a node
		BooleanQuery booleanQuery = new BooleanQuery();
		
		// Name words become TermQuery clauses as they are, without going through the analyzer, so
		// their exact case is searched.
		String[] nameTermStrs  = node.getName().split("\\s");
		// This Term only supplies the field; createTerm makes a new Term with the same field and
		// the given text.
		Term term = new Term("all");
		
		for (String termStr : nameTermStrs)
		{	
			TermQuery termQuery = new TermQuery(term.createTerm(termStr));
			booleanQuery.add(termQuery, BooleanClause.Occur.SHOULD);
		}

		String abbrev = node.getAbbreviation();
		if (abbrev != null)
		{
			String[] abbrevTermStrs  = abbrev.split("\\s");
			
			for (String termStr : abbrevTermStrs)
			{
				boolean duplicate = false;
				//compare against the names so we don't have duplicates
				for(String nameTermStr : nameTermStrs)
				{
					// Abbreviation words are compared case-insensitively with the name words only:
					// for the name "Left Hippocampus" and the abbreviation "left HC", only "HC" is
					// added.
					if (nameTermStr.equalsIgnoreCase(termStr))
					{
						duplicate = true;
						break;
					}
				}
				
				//not a duplicate, add this abbrev. term to query
				if (!duplicate)
				{
					TermQuery termQuery = new TermQuery(term.createTerm(termStr));
					booleanQuery.add(termQuery, BooleanClause.Occur.SHOULD);		
				}
			}			
		}
				
		// The description is run through the parser as one more SHOULD clause.
		String desc = node.getDescription();
		if (desc != null)
		{
			try
			{
				booleanQuery.add(parser.parse(desc), BooleanClause.Occur.SHOULD);
			}
			catch (ParseException ex)
			{
				// If the description fails to parse, the error is logged and skipped, and the name
				// and abbreviation clauses still form the query.
				System.err.println("Error parsing \"desc\" text for "
								   + node.getID()
								   + "("
								   + node.getName()
								   + "):" + ex.getMessage());
			}
		}
		
				
		query = booleanQuery;
	}
	
	
	
	public void addSearchListener(SearchListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Stops this search from telling its listeners anything more, as when a newer search replaces it.
	 */
	public void cancel()
	{
		cancelled = true;
	}
	
	@Override
	public void run()
	{
		boolean debug = System.getProperty("DEBUG_MBAT") != null;
		
		fireSearchEvent(new SearchEvent(SearchEvent.STARTED, "Search running"));
		
		
		
		if (debug)
		{
			System.out.println("Running search for query:  " + query.toString());
		}
		
		try
		{
			// The model search runs on the thread calling run, and its result IDs travel to
			// listeners inside the COMPLETED event.
			Vector<OBOID> resultIDs = oboModel.search(query);
			fireSearchEvent(new SearchEvent(SearchEvent.COMPLETED, "Search complete", resultIDs));
			
			
			if (debug)
			{
				System.out.println("Search complete.  Result count: " + resultIDs.size());
			}
		}
		catch (OBOModelException ex)
		{
			fireSearchEvent(new SearchEvent(SearchEvent.ERROR, "Search error.  " + ex.getMessage()));
		}
		
	}


	private void fireSearchEvent(SearchEvent event)
	{
		// Checked for each event, so a cancel between STARTED and COMPLETED drops the completion;
		// no CANCELLED event is sent from here.
		if (cancelled)
			return;
		for (SearchListener listener : listeners)
		{
			listener.searchStatusChanged(event);
		}
	}
	

}

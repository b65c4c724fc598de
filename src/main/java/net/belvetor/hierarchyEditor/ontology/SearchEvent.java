/*
 * Describes one change in search status: a status code from the constants below, a message, and
 * the result IDs. The two-argument constructor sets the results to an empty vector, so getResults
 * returns a non-null vector for events built that way.
 */
package net.belvetor.hierarchyEditor.ontology;

import java.util.Vector;

public class SearchEvent 
{
	public static final int STARTED = 1;
	public static final int COMPLETED = 2;
	public static final int CANCELLED = 3;
	public static final int ERROR = 4;
	
	private int status;
	private Vector<OBOID> searchResults;
	private String msg;
	
	public SearchEvent(int status, String msg, Vector<OBOID> searchResults)
	{
		this.status = status;
		this.msg = msg;
		this.searchResults = searchResults;
	}
	
	public SearchEvent(int status, String msg)
	{
		this(status, msg, new Vector<OBOID>());
	}
	
	public int getStatus()
	{
		return status;
	}
	
	public String getMsg()
	{
		return msg;
	}
	
	public Vector<OBOID> getResults()
	{
		return searchResults;
	}
}

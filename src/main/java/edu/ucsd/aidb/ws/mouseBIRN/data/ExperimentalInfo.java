package edu.ucsd.aidb.ws.mouseBIRN.data;

import java.io.Serializable;

/**
 * This is one of the query-term types sent to the search servlet, and the main method fills only
 * the any field.
 */
public class ExperimentalInfo extends AIDBBasicType  implements Serializable
{
	/**
	 * Both fields are free-text strings, and null means they are not set.
	 */
	private String any = null;
	private String projectKeywords = null;

	/**
	 * @return the any
	 */
	public String getAny() {
		return any;
	}

	/**
	 * @param any the any to set
	 */
	public void setAny(String any) {
		this.any = any;
	}

	/**
	 * @return the projectKeywords
	 */
	public String getProjectKeywords() 
	{
		return projectKeywords;
	}
	
	/**
	 * @param projectKeywords the projectKeywords to set
	 */
	public void setProjectKeywords(String projectKeywords) 
	{
		this.projectKeywords = projectKeywords;
	}
}

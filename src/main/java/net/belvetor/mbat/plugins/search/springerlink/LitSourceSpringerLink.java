package net.belvetor.mbat.plugins.search.springerlink;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import net.belvetor.common.util.BrowserOpener;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;
import net.belvetor.mbat.search.dataengine.mbLitSourceHTTP;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.security.BasicLoginCredential;

import org.w3c.dom.Document;

/**
 * Literature source that searches the SpringerLink web site.
 */	
public class LitSourceSpringerLink extends mbLitSourceHTTP  {
	private final String SRC_NAME = "Springer Link";
	private final String SRC_SHORT_DESC = "springer link"; 
	private final String SRC_LONG_DESC = "Springer Link";
	private final int MAX_REC = 1000;


/**
 * Default constructor
 */
public LitSourceSpringerLink() throws mbDataSourceException {
	this(null);
}

/**
 * Constructor
 * @param ref datasource ref
 */
public LitSourceSpringerLink(DataSourceRef ref) throws mbDataSourceException {
	super();
	// The code matches SRC_SHORT_DESC.
	setCode("springer link");
}

/**
 * Return true if the datasource supports field searching
 * @return boolean true - support field search (Query Terms)
 */
public boolean hasQueryTermSearch() {
	return false;
}
/**
 * Return true if the datasource supports basic keyword search
 * @return boolean true - support keyword search
 */
public boolean hasKeywordSearch() {
	return true;
}
/**
 * Return true if the datasource supports semantic search
 * @return boolean true - support semantic search
 */
public boolean hasSemanticSearch() {
	return false;
}

public void loadConnectStr() {
	setURL("http://www.springerlink.com/content?");
}

/**
 * This source takes no login, so credentials passed in are ignored.
 */
@Override
public void setCredential(BasicLoginCredential bc) {
}

/**
 * Set all the parameters available for search 
 * in SpringerLink web pages
 */
public void loadParams() {
	Vector<String> paramList = new Vector<String>();
	paramList.add("k");
	paramList.add("sortorder=asc");
	paramList.add("Content Status");
	paramList.add("Content Type");
	paramList.add("Language");
	paramList.add("Subject");
	paramList.add("Copyright");
	paramList.add("Author");
	paramList.add("Online Date");
	setUrlParams(paramList);
}
/**
 * Set all the keyword parameters
 */
public void loadKeywordParams() {
	Vector<String> paramList = new Vector<String>();
	paramList.add("k");
	setUrlParams(paramList);
}
/**
 * Construct a search result given a set of search parameters/criteria
 * @param vSearchParams search criteria
 * @return Vector query results
 * @exception mbDataSourceException, specific error message
 */
public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
	String url;
	Document jdomDoc;
	
	try {	
		url = constructURL(vSearchParams);
		jdomDoc = getDOM(url);
		if (jdomDoc==null) {
			throw new mbDataSourceException("Invalid url.");
		}
	}
	catch(Exception ex) {
		ex.printStackTrace();
		// The cause's message is kept, and the stack trace is printed first.
		throw new mbDataSourceException(ex.getMessage());
	}
	return null;
}

/**
 * Search the datasource using simple keyword search
 * @param vSearchParams search criteria
 * @return Vector query results
 * @exception mbDataSourceException, specific error message
 */
public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
	try {
		// The keyword parameter list must be loaded before constructURL, because that list decides
		// which parameters appear in the URL.
		loadKeywordParams();
		String urlString = constructURL(vSearchParams);

		Document jdomDoc = getDOM(urlString);
		if (jdomDoc==null) {
			throw new mbDataSourceException("Invalid url.");
		}
		// Need to write some code to get the contents
	}
	catch(Exception ex) {
		// Any failure, including the null-document case above, is rethrown with a
		// SpringerLink-specific message.
		throw new mbDataSourceException("Error occurs when connecting to SpringerLink website: " + ex.getMessage());
	}
	return null;
}
/**
 * Search the datasource using semantic search
 * @param vSearchParams search criteria
 * @return Vector query results
 * @exception mbDataSourceException, specific error message
 */
public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
	return null;
}
/**
 * Open a web page of search result using simple keyword search
 * @param searchParams search criteria
 * @exception mbDataSourceException, error message
 */
public void postSearchByKeyword(Vector<SearchParam> searchParams) 
								throws mbDataSourceException {
    // Only "k" is emitted here, so the browser opens a plain keyword search.
    loadKeywordParams();
    
	String urlString = constructURL(searchParams);	
	BrowserOpener.openURL(urlString);
}
/**
 * Opens a web page using field search
 * @param searchParams search criteria
 * @exception mbDataSourceException, error message
 */
public void postSearchByQueryTerms(Vector<SearchParam> searchParams) 
								throws mbDataSourceException {
    // The full list adds the fixed "sortorder=asc" and any field terms found among the collected
    // criteria.
    loadParams();

	String urlString = constructURL(searchParams);
	BrowserOpener.openURL(urlString);
}
/**
 * Construct the URL for search
 * in SpringerLink
 * @param vSearchParams search criteria
 * @return String url string including all params and keywords
 * @exception mbDataSourceException, specific error message
 */
private String constructURL(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
	String urlString = null;  // general url including all params
	String keywords = null;   // keyword query terms
	
	String baseURL = "";	  // basic url
	String urlParam;	// param=
	String term;		// param terms in url 
	HashMap<String,String> paramTermsList = new HashMap<String,String>();
	
	try {
		// The connect string is loaded lazily when the URL is unset or empty, so a URL set
		// beforehand is kept.
		if (getURL() == null)	 loadConnectStr();
		else if (getURL().equalsIgnoreCase("")) loadConnectStr();
		baseURL = getURL();
	}	catch(Exception e) {
		String msg = "Springer Link access error: ";
		throw new mbDataSourceException(msg + e.getMessage());
	}

	// Parse params and create search terms to be encoded
	Vector<SearchParam> vSearchParamsClone = (Vector<SearchParam>) vSearchParams.clone();
	Iterator<SearchParam> itSearchParams = vSearchParamsClone.iterator();
	while (itSearchParams.hasNext()) {
		SearchParam searchParam = (SearchParam) itSearchParams.next();
		
		// Keyword, phrase and exclude-word codes fall through without continue, because all three
		// build the single keywords string. The codes below return to the loop once matched.
		if (searchParam.getCode().equalsIgnoreCase("keywords")) {
			keywords = (String)searchParam.getValue();
			paramTermsList.put("k", keywords);
		}
		
		// A phrase is marked "(exact)" and joined with " AND " when keywords already holds text.
		if (searchParam.getCode().equalsIgnoreCase("phase")) {
			if (keywords.equals(""))
				keywords += searchParam.getValue() + "(exact)";
			else
				keywords += " AND " + searchParam.getValue() + "(exact)";
		}
		
		if (searchParam.getCode().equalsIgnoreCase("exclude_words")) {
			if (keywords.equals(""))
				keywords += " Not " + searchParam.getValue();
			else
				keywords += " AND Not " + searchParam.getValue();
		}
		
		if (searchParam.getCode().equalsIgnoreCase("author")) {
			paramTermsList.put("Author", (String)searchParam.getValue());
			continue;
		} 
		if (searchParam.getCode().equalsIgnoreCase("publisher")) {
			paramTermsList.put("Publisher", (String)searchParam.getValue());
			continue;
		}
		if (searchParam.getCode().equalsIgnoreCase("year_start")) {
			paramTermsList.put("db", (String)searchParam.getValue());
			continue;
		}
		if (searchParam.getCode().equalsIgnoreCase("year_end")) {
			paramTermsList.put("de", (String)searchParam.getValue());
			continue;
		}
		if (searchParam.getCode().equalsIgnoreCase("subject")) {
			paramTermsList.put("Subject",(String)searchParam.getValue());
			continue;
		}
	}
	
	// This replaces the "k" entry stored at 214, so the emitted keyword term includes any phrase
	// and exclude-word additions made later in the loop. When no "keywords" parameter was seen,
	// keywords stays null and the URL is refused.
	paramTermsList.put("k", keywords);
	if (keywords != null) urlString = baseURL;
	else throw new mbDataSourceException("keyword term not found.");
	
	try {
		// Parameters are emitted in the order of the url param list, not the order of the search
		// criteria. Only keys named in that list reach the URL, so collected entries such as
		// "Publisher", "db" and "de" are left out when the list lacks them.
		ListIterator<String> itUrlParams = getUrlParams().listIterator();
		while (itUrlParams.hasNext()) {
			urlParam = (String) itUrlParams.next();
			if (urlString != null) {
				try {
					if (paramTermsList.containsKey(urlParam)) {
						term = (String) paramTermsList.get(urlParam);
						// Empty terms are skipped, so a blank criterion adds no "name=" pair.
						if (!term.equals("")) {
							if (urlString.charAt(urlString.length() - 1) != '?')
								urlString += "&" + urlParam + "=" + URLEncoder.encode(term, "UTF-8");
							else
								urlString += urlParam + "=" + URLEncoder.encode(term, "UTF-8");
						}
					}
					else {
						// fixed params such as "sortorder=asc" are appended as they are
						if (urlParam.contains("=")) {
							// List entries that already contain '=' and have no collected term are
							// appended unencoded, using the same separator rule as above.
							if (urlString.charAt(urlString.length() - 1) != '?')
								urlString += "&" + urlParam;
							else
								urlString += urlParam;
						}
					}
				}
				catch(UnsupportedEncodingException ee)  {
					throw new mbDataSourceException(ee.getMessage());
				}	
			}
		}
	}
	catch(Exception ex) {
		throw new mbDataSourceException("Error occurs when connecting to SpringerLink website: " + ex.getMessage());
	}
	return urlString;
}

/**
 * Main function to test the method execution
 * @param args arguments
 */
public static void main(String[] args) {
	try {		
		Vector<SearchParam> searchParams = new Vector<SearchParam>();
		// A keyword-only request is enough for constructURL, which requires a "keywords"
		// parameter.
		SearchParam param = new SearchParam(4, "keywords","Keywords", -1);
		param.setValue("calb Cerebellum", false);
		searchParams.add(param);

        LitSourceSpringerLink litSL = new LitSourceSpringerLink();	
        
        litSL.postSearchByKeyword(searchParams);
	}
	catch (Exception ex) {
		ex.printStackTrace();
	}

}

}

/*
 * Turns a list of search parameters into a Google Scholar query URL, then either fetches that URL
 * as a DOM or opens it in a browser. loadParams and loadKeywordParams store an ordered list of URL
 * parameters through setUrlParams, and constructURL reads it back through getUrlParams, so one of
 * them must run before constructURL. The base address comes from loadConnectStr, which is called
 * lazily when no URL is set yet. A keywords parameter is required for every URL built here.
 */
package net.belvetor.mbat.plugins.search.googleScholar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Vector;

import net.belvetor.common.util.BrowserOpener;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;
import net.belvetor.mbat.search.dataengine.mbLitSourceHTTP;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.security.BasicLoginCredential;

import org.w3c.dom.Document;

/** Google Scholar interface */
public class LitSourceGoogleScholar extends mbLitSourceHTTP {

	// information related to the datasource
	private final String SRC_NAME = "Google Scholar";
	private final String SRC_SHORT_DESC = "GOGL";
	private final String SRC_LONG_DESC = "Google Scholar";

	private final int MAX_REC = 1000;

	/** construtor */
	public LitSourceGoogleScholar() throws mbDataSourceException {
		this(null);
	}

	/** construtor */
	public LitSourceGoogleScholar(DataSourceRef ref) throws mbDataSourceException {
		super();

		// The short description is the code this source registers with the superclass.
		setCode(SRC_SHORT_DESC);
	}

	// Data Source Description
	public boolean hasQueryTermSearch() { return false; }
	/**
	 * Only keyword search is reported as supported, which matches the keyword parameter list
	 * loaded by searchByKeyword.
	 */
	public boolean hasKeywordSearch() { return true; }
	public boolean hasSemanticSearch() { return false; }

	/* Access Url for this datasource */
	public void loadConnectStr() {
		// The trailing '?' matters, because constructURL looks at the last character to decide
		// whether the next parameter needs a leading '&'.
		setURL("http://scholar.google.com/scholar?");
	}

	public void setCredential(BasicLoginCredential userCredential) {}

	/* Url fishing parameters for query term search */
	public void loadParams() {

		// Entries come in two forms: bare names, emitted only when constructURL has a non-empty
		// term for them, and fixed "name=value" pairs, emitted as they are. The list order is the
		// order the parameters appear in the URL.
		Vector<String> paramList = new Vector<String>();

		paramList.add("num=10"); // maximum # of results displayed in a web page
		paramList.add("btnG=Search+Scholar");
		paramList.add("as_epq"); // exact phrase
		paramList.add("as_oq"); // at least one of the words
		paramList.add("as_eq"); // exclude words
		paramList.add("as_occt"); // occurences of words
		paramList.add("as_sauthors"); // authors
		paramList.add("as_publication"); // publisher
		paramList.add("as_ylo"); // year start
		paramList.add("as_yhi"); // year end
		paramList.add("as_allsubj"); // subject
		paramList.add("as_subj"); // subject terms
		paramList.add("hl=en"); // interface language
		paramList.add("lr="); // article language

		setUrlParams(paramList);
	}

	/* Url fishing parameters for keyword search */
	public void loadKeywordParams() {
		Vector<String> paramList = new Vector<String>();

		// With this list only q, hl and lr can reach the URL, so the advanced-search terms
		// gathered by constructURL are ignored.
		paramList.add("q"); // keywords
		paramList.add("hl=en"); // interface language
		paramList.add("lr="); // article language

		setUrlParams(paramList);
	}

	/** Methods implement the abstract methods of the superclass */
	public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> vSearchParams)
			throws mbDataSourceException {

		try {
			// No parameter list is loaded here, so the URL uses whatever list getUrlParams
			// currently holds.
			String url = constructURL(vSearchParams);
			Document jdomDoc = getDOM(url);

			if (jdomDoc == null) {
				throw new mbDataSourceException("Invalid url.");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any failure, including the null-DOM case above, is rethrown as mbDataSourceException
			// carrying only the message.
			throw new mbDataSourceException(ex.getMessage());
		}

		return null;
	}

	public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams)
			throws mbDataSourceException {
		try {// Retrieve DOM and object's data
			// The keyword list must be in place before constructURL, otherwise a previously loaded
			// advanced list would be used.
			loadKeywordParams();
			String urlString = constructURL(vSearchParams);
			Document jdomDoc = getDOM(urlString);

			if (jdomDoc == null) {
				throw new mbDataSourceException("Invalid url.");
			}

		} catch (Exception ex) {// Throw data source exception
			throw new mbDataSourceException("Error occurs when connecting to Gensat(Entrez) database: " + ex.getMessage());
		}

		return null;
	}

	public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams)
			throws mbDataSourceException {
		return null;
	}

	/** Method browse the raw query result for given list of parameter values */
	public void postSearchByKeyword(Vector<SearchParam> searchParams)
			throws mbDataSourceException {
		loadKeywordParams();
		String urlString = constructURL(searchParams);
		BrowserOpener.openURL(urlString);
	}

	public void postSearchByQueryTerms(Vector<SearchParam> searchParams)
			throws mbDataSourceException {
		// Loading the full list lets the advanced terms (authors, years, subject and so on) appear
		// in the opened URL.
		loadParams();
		String urlString = constructURL(searchParams);
		BrowserOpener.openURL(urlString);
	}

	/** Method to construct the query url based on the list of parameter values */
	private String constructURL(Vector<SearchParam> vSearchParams)
			throws mbDataSourceException {
		String urlString = null, keywords = null;
		String baseURL = "";
		HashMap<String, String> paramTermsList = new HashMap<String, String>();

		try {
			// A null or empty URL both trigger loadConnectStr, so the base address is set on first
			// use and reused afterwards.
			if (getURL() == null) {
				loadConnectStr();
			} else {
				if (getURL().equalsIgnoreCase("")) {
					loadConnectStr();
				}
			}
			baseURL = getURL();
		} catch (Exception e) {// Throw data source exception
			String msg = "Google Scholar access error: ";
			throw new mbDataSourceException(msg + e.getMessage());
		}

		// Match Google Scholar parameters to search parameters
		Vector<SearchParam> vSearchParamsClone = (Vector<SearchParam>) vSearchParams.clone();
		for (SearchParam searchParam : vSearchParamsClone) {
			// Codes are matched case-insensitively; if several keywords parameters are given, the
			// last one overwrites q.
			if (searchParam.getCode().equalsIgnoreCase("keywords")) {
				keywords = (String) searchParam.getValue();
				paramTermsList.put("q", keywords);
			} else {// TODO: Advance search
				// defaults, kept if an earlier parameter already set them
				if (!paramTermsList.containsKey("as_allsubj"))
					paramTermsList.put("as_allsubj", "all");
				if (!paramTermsList.containsKey("as_occt"))
					paramTermsList.put("as_occt", "any");
				// Unrecognised codes add nothing of their own, but they still trigger the two
				// defaults set above.
				if (searchParam.getCode().equalsIgnoreCase("phase")) {
					paramTermsList.put("as_epq", (String) searchParam.getValue());
				} else if (searchParam.getCode().equalsIgnoreCase("words")) {
					paramTermsList.put("as_oq", (String) searchParam.getValue());
				} else if (searchParam.getCode().equalsIgnoreCase("exclude_words")) {
					paramTermsList.put("as_eq", (String) searchParam.getValue());
				} else if (searchParam.getCode().equalsIgnoreCase("word_loc")) {
					paramTermsList.put("as_occt", (String) searchParam.getValue());
				} else if (searchParam.getCode().equalsIgnoreCase("author")) {
					paramTermsList.put("as_sauthors", (String) searchParam.getValue());
				} else if (searchParam.getCode().equalsIgnoreCase("publisher")) {
					paramTermsList.put("as_publication", (String) searchParam.getValue());
				} else if (searchParam.getCode().equalsIgnoreCase("year_start")) {
					paramTermsList.put("as_ylo", (String) searchParam.getValue());
				} else if (searchParam.getCode().equalsIgnoreCase("year_end")) {
					paramTermsList.put("as_yhi", (String) searchParam.getValue());
				} else if (searchParam.getCode().equalsIgnoreCase("subject")) {
					// A subject term switches as_allsubj from the default "all" to "some" so that
					// as_subj takes effect.
					paramTermsList.put("as_allsubj", "some");
					paramTermsList.put("as_subj", (String) searchParam.getValue());
				}
			}
		} // end for

		// Without a keywords parameter no URL is built, even when advanced terms are present.
		if (keywords != null) {
			urlString = baseURL;

			try {
				for (String urlParam : getUrlParams()) {
					if (urlString != null) {
						try {
							if (paramTermsList.containsKey(urlParam)) {
								String term = (String) paramTermsList.get(urlParam);
								// Empty terms are skipped. A null value makes term.equals throw,
								// and the outer catch turns that into mbDataSourceException.
								if (!term.equals("")) {
									// Example with the keyword list and keywords "calb
									// Cerebellum": the URL ends in '?', so q is appended without
									// '&', giving "...scholar?q=calb+Cerebellum&hl=en&lr=".
									// URLEncoder turns the space into '+'.
									if (urlString.charAt(urlString.length() - 1) != '?')
										urlString += "&" + urlParam + "="
												+ URLEncoder.encode(term, "UTF-8");
									else
										urlString += urlParam + "="
												+ URLEncoder.encode(term, "UTF-8");
								}
							} else {
								// Bare names with no term are dropped, while fixed pairs such as
								// "hl=en" or "lr=" are always appended.
								if (urlParam.contains("=")) {
									if (urlString.charAt(urlString.length() - 1) != '?')
										urlString += "&" + urlParam;
									else
										urlString += urlParam;
								}
							}

						} catch (UnsupportedEncodingException ex) {
							throw new mbDataSourceException(ex.getMessage());
						}
					}
				}
			} catch (Exception ex) {// Throw data source exception
				throw new mbDataSourceException(
						"Error occurs when connecting to Gensat(Entrez) database: "
								+ ex.getMessage());
			}

		} else {
			throw new mbDataSourceException("keyword term not found.");
		}
		return urlString;
	}

	/** ***************************** Test Methods *******************************/
	public static void main(String[] args) {
		try {
			Vector<SearchParam> searchParams = new Vector<SearchParam>();
			SearchParam param = new SearchParam(4, "keywords",
					"Keywords", -1);
			param.setValue("calb Cerebellum", false);
			searchParams.add(param);
			LitSourceGoogleScholar litGS = new LitSourceGoogleScholar();
			// Builds the keyword URL from the single parameter and opens it in the browser instead
			// of fetching it.
			litGS.postSearchByKeyword(searchParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

} // end class LitSourceGoogleScholar

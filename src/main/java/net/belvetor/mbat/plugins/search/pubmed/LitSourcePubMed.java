/*
 * Builds PubMed search URLs from search parameters and either fetches them as a DOM or opens them
 * in the system browser. loadParams and loadKeywordParams each replace the shared, ordered list of
 * URL parameter names, and constructURL walks whatever list was set last. constructURL fills the
 * slots "term", "report" and "dispmax" from the SearchParam codes keywords, report_type and
 * max_rec, and copies fixed "name=value" entries as they stand. The search methods check only that
 * a document came back, while the post methods hand the URL to the browser.
 */
package net.belvetor.mbat.plugins.search.pubmed;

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

/**
 * Literature source that queries the PubMed website over HTTP
 */
public class LitSourcePubMed extends mbLitSourceHTTP {

    //  For PubMed
    private final String SRC_NAME = "Pub Med";
    private final String SRC_SHORT_DESC = "PubMed";
    private final String SRC_LONG_DESC = "Pub Med";
    private final int MAX_REC = 1000;

    /**
     * create the PubMed data source without a data source reference
     *
     * @throws mbDataSourceException
     */
    public LitSourcePubMed() throws mbDataSourceException {
        // Delegates with a null reference; the other constructor only sets the code to the short
        // description and does not read its argument.
        this(null);
    }

    public LitSourcePubMed(DataSourceRef dsEchbRef) throws mbDataSourceException {
        this.setCode(SRC_SHORT_DESC);
    }

    /**
     * true if this uses query terms
     *
     * @return boolean
     */
    public boolean hasQueryTermSearch() {
        return false;
    }

    /**
     * true if this uses keywords
     *
     * @return boolean
     */
    public boolean hasKeywordSearch() {
        return true;
    }

    /**
     * true if this uses semantic search
     *
     * @return boolean
     */
    public boolean hasSemanticSearch() {
        return false;
    }

    /**
     * load connection string
     */
    public void loadConnectStr() {
        // The trailing '?' matters: constructURL looks at the last character to decide whether the
        // next parameter needs a leading '&'.
        this.setURL("http://www.ncbi.nlm.nih.gov/pubmed?");
    }

    /**
     * PubMed does not require authentication
     */
    @Override
    public void setCredential(BasicLoginCredential userCredential) {
    }

    /**
     * load additional parameters
     */
    public void loadParams() {
        // List order becomes URL order; entries containing '=' are appended verbatim, while the
        // bare name "term" is filled from the keywords parameter.
        Vector<String> paramList = new Vector<String>();
        paramList.add("cmd=Search");
        paramList.add("db=PubMed");
        paramList.add("term");
        setUrlParams(paramList);
    }

    public void loadKeywordParams() {
        Vector<String> paramList = new Vector<String>();
        // Here "rettype=full" is fixed and term, report and dispmax are slots. With keywords
        // "Cellulite", report_type "AbstractPlus" and no max_rec, the URL becomes
        // pubmed?rettype=full&term=Cellulite&report=AbstractPlus.
        paramList.add("rettype=full");
        paramList.add("term");
        paramList.add("report");
        paramList.add("dispmax");
        setUrlParams(paramList);
    }

    /**
     * given search facets (parameters, ex <key, value> pairs), get back the list
     * of mbQueryResults Note: some data sources do not provide this capability
     * (query terms vs keywords)
     *
     * @param vSearchParams
     * @return Vector<mbQueryResult>
     * @throws mbDataSourceException
     */
    public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
        try {
            // No parameter list is loaded here, so the URL depends on the list last set through
            // setUrlParams.
            String url = constructURL(vSearchParams);
            Document jdomDoc = this.getDOM(url);

            // A null DOM counts as a bad URL; this exception is caught just below and rethrown
            // carrying its message.
            if (jdomDoc == null) {
                throw new mbDataSourceException("Invalid url.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new mbDataSourceException(ex.getMessage());
        }
        return null;
    }

    /**
     * do a keyword search (should be done on a search string)
     *
     * @param vSearchParams
     * @return Vector<mbQueryResult>
     * @throws mbDataSourceException
     */
    public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
        try {
            loadKeywordParams();

            String urlString = constructURL(vSearchParams);
            Document jdomDoc = this.getDOM(urlString);

            if (jdomDoc == null) {
                throw new mbDataSourceException("Invalid url.");
            }
        } catch (Exception ex) {
            // Every failure, including the null-document case, is rewrapped with a PubMed
            // connection prefix.
            throw new mbDataSourceException("Error occurs when connecting to PubMed website: " + ex.getMessage());
        }
        return null;
    }

    /**
     * do a semantic search (should be done on a search string)
     *
     * @param vSearchParams
     * @return Vector<mbQueryResult>
     * @throws mbDataSourceException
     */
    public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
        return null;
    }

    @Override
    public void postSearchByKeyword(Vector<SearchParam> searchParams)
            throws mbDataSourceException {
        // Replaces the parameter list with the keyword one, then opens the page in a browser
        // instead of fetching it.
        loadKeywordParams();
        String urlString = constructURL(searchParams);
        BrowserOpener.openURL(urlString);
    }

    public void postSearchByQueryTerms(Vector<SearchParam> searchParams)
            throws mbDataSourceException {
        // Uses the cmd=Search and db=PubMed list, so only the term slot is filled from the
        // parameters.
        loadParams();
        String urlString = constructURL(searchParams);
        BrowserOpener.openURL(urlString);
    }

    /**
     * Construct search url for query
     *
     * @param vSearchParams
     */
    private String constructURL(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
        String urlString = null;
        String keywords = null;
        String baseURL = "";

        HashMap<String, String> paramTermsList = new HashMap<String, String>();
        try {
            // load the default URL if none is set
            if (this.getURL() == null) {
                this.loadConnectStr();
            } else if (this.getURL().equalsIgnoreCase("")) {
                this.loadConnectStr();
            }
            baseURL = this.getURL();
        } catch (Exception e) {
            // Any failure while reading or loading the base URL becomes an mbDataSourceException
            // with an access-error prefix.
            String msg = "PubMed access error: ";
            throw new mbDataSourceException(msg + e.getMessage());
        }

        // Codes match case-insensitively, and a later parameter with the same code overwrites an
        // earlier one in the map.
        Vector<SearchParam> vSearchParamsClone = (Vector<SearchParam>) vSearchParams.clone();
        for (SearchParam searchParam : vSearchParamsClone) {
            if (searchParam.getCode().equalsIgnoreCase("keywords")) {
                keywords = (String) searchParam.getValue();
                paramTermsList.put("term", keywords);
            }
            if (searchParam.getCode().equalsIgnoreCase("report_type")) {
                paramTermsList.put("report", (String) searchParam.getValue());
            }
            if (searchParam.getCode().equalsIgnoreCase("max_rec")) {
                paramTermsList.put("dispmax", (String) searchParam.getValue());
            }
        }

        // Without a keywords parameter no URL is built; an empty keywords string passes this check
        // but its term slot is skipped below.
        if (keywords != null) {
            urlString = baseURL;
            try {
                // The base URL ends in '?', so the first parameter added follows it directly and
                // every later one is joined with '&'.
                for (String urlParam : this.getUrlParams()) {

                    if (urlString != null) {
                        try {
                            if (paramTermsList.containsKey(urlParam)) {
                                String term = paramTermsList.get(urlParam);
                                // Empty values are dropped so the URL never carries a name with an
                                // empty value.
                                if (term.equals("")) {
                                    continue;
                                }

                                if (urlString.charAt(urlString.length() - 1) != '?') {
                                    // URLEncoder applies form encoding, so "skin cancer" becomes
                                    // "skin+cancer".
                                    urlString = urlString + "&" + urlParam + "=" + URLEncoder.encode(term, "UTF-8");
                                } else {
                                    urlString = urlString + urlParam + "=" + URLEncoder.encode(term, "UTF-8");
                                }

                            } else {

                                // fixed parameters already carry their value
                                if (urlParam.contains("=")) {
                                    // A bare name with no matching value, such as dispmax when
                                    // max_rec is absent, adds nothing to the URL.
                                    if (urlString.charAt(urlString.length() - 1) != '?') {
                                        urlString = urlString + "&" + urlParam;
                                    } else {
                                        urlString = urlString + urlParam;
                                    }
                                }
                            }
                        } catch (UnsupportedEncodingException ex) {
                            throw new mbDataSourceException(ex.getMessage());
                        }
                    } else {
                        continue;
                    }
                }

            } catch (Exception ex) {
                // Encoding errors thrown above are caught here too and gain the connection prefix
                // on top of their own message.
                throw new mbDataSourceException("Error occurs when connecting to PubMed website: " + ex.getMessage());
            }
            return urlString;
        } else {
            throw new mbDataSourceException("keyword term not found.");
        }

    }

    /**
     * Builds a keywords and a report_type parameter and opens the resulting keyword search page in
     * the browser.
     */
    public static void main(String[] args) {
        try {
            Vector<SearchParam> searchParams = new Vector<SearchParam>();
            SearchParam param = null;
            param = new SearchParam(4, "keywords",
                    "Keywords", -1);
            param.setValue("Cellulite", false);
            searchParams.add(param);

            param = new SearchParam(4, "report_type",
                    "Report", -1);
            param.setValue("AbstractPlus", false);
            searchParams.add(param);

            LitSourcePubMed litGS = new LitSourcePubMed();
            litGS.postSearchByKeyword(searchParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}

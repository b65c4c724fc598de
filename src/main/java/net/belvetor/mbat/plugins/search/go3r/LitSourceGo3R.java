/*
 * Turns a list of SearchParam values into a query URL for a literature search web service and
 * either fetches it or opens it in a browser. The keyword and query-term searches fetch the URL as
 * a DOM through the inherited HTTP helper and check only that a document came back. The post
 * variants add an output-type parameter and hand the URL to BrowserOpener. Every path goes through
 * constructURL, which reads the base address and the parameter template from inherited state, so
 * whichever of loadParams or loadKeywordParams ran last decides the parameters of the next URL.
 */
package net.belvetor.mbat.plugins.search.go3r;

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

public class LitSourceGo3R extends mbLitSourceHTTP {

    private final String SRC_NAME = "Go3R";
    private final String SRC_SHORT_DESC = "Go3R";
    private final String SRC_LONG_DESC = "Go3R";
    /**
     * Sent as the "m" entry of both templates; because "m=1000" contains "=", constructURL copies
     * it into the URL literally.
     */
    private final int MAX_REC = 1000;

    public LitSourceGo3R()
            throws mbDataSourceException {
        this(null);
    }

    public LitSourceGo3R(DataSourceRef ref)
            throws mbDataSourceException {
        super();
        setCode(SRC_NAME);
    }

    public boolean hasQueryTermSearch() {
        return false;
    }

    public boolean hasKeywordSearch() {
        return true;
    }

    public boolean hasSemanticSearch() {
        return false;
    }

    /**
     * constructURL calls this only when the inherited URL is null or empty, so a URL set
     * beforehand takes precedence.
     */
    public void loadConnectStr() {
        setURL("http://gopubmed2.biotec.tu-dresden.de/go3r/go3r/Search");
    }

    public void setCredential(BasicLoginCredential credential) {
    }

    /**
     * Template for query-term searches. Entries with "=" are copied as they are, while bare names
     * such as "q" are filled from values gathered in constructURL. Because "type=Advanced" is
     * literal, a report_type value here only picks the URL path and is never sent.
     */
    public void loadParams() {
        Vector<String> params = new Vector<String>();
        params.add("m=" + MAX_REC);// maximum records
        params.add("q");
        params.add("type=Advanced");
        setUrlParams(params);
    }

    /**
     * Unlike loadParams, "type" is a bare name here, so a report_type value is URL-encoded and
     * sent as type=<value>.
     */
    public void loadKeywordParams() {
        Vector<String> params = new Vector<String>();
        params.add("m=" + MAX_REC);// maximum records
        params.add("q");
        params.add("type");
        setUrlParams(params);
    }

    /**
     * The template is not reloaded here, so this uses whatever template is current. A null DOM
     * becomes an exception, and every exception is printed and rethrown with only its message.
     */
    public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> searchParams)
            throws mbDataSourceException {
        try {
            String url = constructURL(searchParams);
            Document jdomDoc = getDOM(url);
            if (jdomDoc == null) {
                throw new mbDataSourceException("Invalid url.");
            }

            return null;// current no result returned
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new mbDataSourceException(ex.getMessage());
        }

    }

    public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> searchParams)
            throws mbDataSourceException {
        try {
            // Reset the template first so that a previous loadParams call does not leave
            // "type=Advanced" in the URL.
            loadKeywordParams();
            String urlString = constructURL(searchParams);
            Document jdomDoc = getDOM(urlString);
            if (jdomDoc == null) {
                throw new mbDataSourceException("Invalid url.");
            }
            return null;// current no result returned
        } catch (Exception ex) {
            throw new mbDataSourceException("Error occurs when connecting to Go3R website: " +
                    ex.getMessage());
        }
    }

    public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> searchParams)
            throws mbDataSourceException {
        return null;
    }

    /**
     * Adds a report_type of SearchForm to the caller's vector, so the vector keeps the extra
     * entry. Repeated calls add more entries, and the last one wins because constructURL stores it
     * in a map. With keywords "calb" the URL becomes base +
     * "/Documents?m=1000&q=%28calb%29+&type=SearchForm".
     */
    public void postSearchByKeyword(Vector<SearchParam> searchParams)
            throws mbDataSourceException {
        loadKeywordParams();
        SearchParam param =
            new SearchParam(2000, "report_type", "Output Type");
        param.setValue("SearchForm", false);
        searchParams.add(param);

        String url = constructURL(searchParams);
        BrowserOpener.openURL(url);

    }

    /**
     * Same as postSearchByKeyword but with the advanced template, so the URL carries type=Advanced
     * and report_type only chooses /Documents.
     */
    public void postSearchByQueryTerms(Vector<SearchParam> searchParams)
            throws mbDataSourceException {
        loadParams();
        SearchParam param =
            new SearchParam(2000, "report_type", "Output Type");
        param.setValue("SearchForm", false);
        searchParams.add(param);

        String url = constructURL(searchParams);
        BrowserOpener.openURL(url);
    }

    /**
     * Builds the URL in three steps: resolve the base address, fold the search parameters into one
     * query string plus an optional output type, then walk the current template to append
     * parameters. It throws mbDataSourceException when no query term was built.
     */
    private String constructURL(Vector<SearchParam> searchParams)
            throws mbDataSourceException {
        String urlString = null;
        String queryTerm = null;
        String connectStr = "";
        String outputType = null;
        String tmpYear = null;
        HashMap<String, String> paramTermsList = new HashMap<String, String>();
        // get connect string (URL)
        try {
            // Fall back to the built-in address only when no usable URL is set. Any failure while
            // reading it is rethrown with an access-error prefix.
            String url = this.getURL();
            if (url == null) {
                loadConnectStr();
            } else {
                if (url.equalsIgnoreCase("")) {
                    loadConnectStr();
                }
            }
            connectStr = getURL();
        } catch (Exception ex) {
            String err = "Go3R access error: ";
            throw new mbDataSourceException(err + ex.getMessage());
        }

        // build the query term and output type from the search parameters
        Vector<SearchParam> searchParamsCopy = (Vector<SearchParam>) searchParams.clone();
        for (SearchParam param : searchParamsCopy) {
            // Keywords assign rather than append, so a keywords entry placed after an author or
            // publisher entry discards those parts of the term.
            if (param.getCode().equalsIgnoreCase("keywords")) {
                queryTerm = "(" + (String) param.getValue() + ") ";
            }
            if (param.getCode().equalsIgnoreCase("report_type")) {
                outputType = (String) param.getValue();
                paramTermsList.put("type", outputType);
            }
            if (param.getCode().equalsIgnoreCase("author")) {
                // Author and publisher append to the term. For example, keywords "x" followed by
                // author "Smith" yields "(x)  (Smith[AU])".
                queryTerm = (queryTerm == null ? "" : queryTerm) + " (" + (String) param.getValue() + "[AU])";
            } else if (param.getCode().equalsIgnoreCase("publisher")) {
                queryTerm = (queryTerm == null ? "" : queryTerm) + " '" + (String) param.getValue() + "'[journal] ";
            } else if (param.getCode().equalsIgnoreCase("year_start")) {
                // year_start assigns and year_end appends, so year_start must come before year_end
                // in the vector. With 2001 and 2005 the fragment is " 2001:2005[DP]".
                tmpYear = " " + (String) param.getValue();
            } else if (param.getCode().equalsIgnoreCase("year_end")) {
                tmpYear += ":" + (String) param.getValue();
            }
        }
        // The date range is added after the loop, so it always ends up at the end of the query
        // term, whatever its position in the vector.
        if (tmpYear != null) {
            tmpYear += "[DP]";
            queryTerm += tmpYear;
        }
        // put the info to the list of query term
        paramTermsList.put("q", queryTerm);

        if (queryTerm != null) {
            // Without a report_type parameter (the post methods always add one) the search form
            // is used. Any type not listed leaves urlString null, so the parameter loop adds
            // nothing and null is returned.
            if (outputType == null || outputType.equalsIgnoreCase("SearchForm")) {
                urlString = connectStr + "/Documents?";
            } else if (outputType.equalsIgnoreCase("XmlExportAll")) {
                urlString = connectStr + "/Xml?";
            } else if (outputType.equalsIgnoreCase("PlainTextExportAll")) {
                urlString = connectStr + "/PlainText?";
            } else if (outputType.equalsIgnoreCase("EndnoteExportAll")) {
                urlString = connectStr + "/Endnote?";
            } else if (outputType.equalsIgnoreCase("BibTexExportAll")) {
                urlString = connectStr + "/BibTex?";
            } else if (outputType.equalsIgnoreCase("RDFExportAll")) {
                urlString = connectStr + "/RDF?";
            }

            try {
                Vector<String> params = getUrlParams();
                // Template order sets the URL's parameter order. Names present in the map are sent
                // with a URL-encoded value unless that value is empty. Names absent from the map
                // and without "=" are dropped.
                for (String param : params) {
                    if (urlString != null) {
                        try {
                            if (paramTermsList.containsKey(param)) {
                                String paramTerm = paramTermsList.get(param);
                                if (!paramTerm.equals("")) {
                                    // Checking the last character places no "&" right after "?"
                                    // and one between every later pair of parameters.
                                    if (urlString.charAt(urlString.length() - 1) != '?') {
                                        urlString +=
                                            "&" + param + "=" +
                                                    URLEncoder.encode(paramTerm, "UTF-8");
                                    } else {
                                        urlString +=
                                            param + "=" +
                                                    URLEncoder.encode(paramTerm, "UTF-8");
                                    }
                                }
                            } else {
                                // Only literal "name=value" entries reach the URL unchanged; a
                                // bare name without a collected value adds nothing.
                                if (param.contains("=")) {
                                    if (urlString.charAt(urlString.length() - 1) != '?') {
                                        urlString += "&" + param;
                                    } else {
                                        urlString += param;
                                    }
                                }
                            }
                        } catch (UnsupportedEncodingException ex) {
                            throw new mbDataSourceException(ex.getMessage());
                        }

                    }
                }
            } catch (Exception ex) {
                throw new mbDataSourceException("Error occurs when connecting to Go3R website: " +
                        ex.getMessage());
            }
        } else {
            // Reached when neither keywords, author, publisher nor a year range produced a query
            // term.
            throw new mbDataSourceException("keyword term not found.");
        }


        return urlString;
    }

    /**
     * Runs a keyword search with a single keywords value and opens the resulting URL in the
     * browser; any exception is only printed.
     */
    public static void main(String[] arg) {
        try {

            Vector<SearchParam> vsps = new Vector<SearchParam>();

            SearchParam sp =
                new SearchParam(4, "keywords", "Keywords", -1);
            sp.setValue("calb", false);
            vsps.add(sp);

            LitSourceGo3R go3r = new LitSourceGo3R();
            go3r.postSearchByKeyword(vsps);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}

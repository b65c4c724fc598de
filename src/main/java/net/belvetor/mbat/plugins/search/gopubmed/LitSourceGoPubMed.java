package net.belvetor.mbat.plugins.search.gopubmed;

import java.io.UnsupportedEncodingException;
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

public class LitSourceGoPubMed extends mbLitSourceHTTP{

    /*
     * Values used for configuring the Data Source used for Search Plugin
     */
    /* The unique name for a Data Source */
    final private String SRC_NAME = "GoPubMed";
    /* A short description that appear on the main frame after a Data Source is selected */
    final private String SRC_SHORT_DESC = "GoPubMed";
    /* A long description that appear on Data Source selection panel */
    final private String SRC_LONG_DESC = "GoPubMed";
    /* The maximum number of record return */
    final private int MAX_REC = 1000;

    //Default constructor
    public LitSourceGoPubMed() throws mbDataSourceException{
        // The extended constructor ignores its argument, so passing null makes no difference.
        this(null);
    }

    //Extended constructor
    public LitSourceGoPubMed(DataSourceRef dSrcStc) throws mbDataSourceException{
        // This sets the data source code. The DataSourceRef argument is not used.
        this.setCode("GoPubMed");
    }

    /**
     * Only keyword search is reported as supported. Query-term and semantic search report false.
     */
    public boolean hasQueryTermSearch(){
        return false;
    }

    public boolean hasKeywordSearch(){
        return true;
    }

    public boolean hasSemanticSearch(){
        return false;
    }

    public void loadConnectStr(){
        setURL("http://www.gopubmed.org/GoMeshPubMed/gomeshpubmed/Search");
    }

     /**
      * Credentials are ignored and the search needs no login.
      */
     public void setCredential(BasicLoginCredential userCredential) {
    }

    public void loadParams(){
        Vector<String> paramList = new Vector<String>();
        // Requests the same count as MAX_REC.
        paramList.add("m=1000");
        paramList.add("q");
        // Because this entry already carries a value, the "type" taken from a "report_type" param
        // is never used with this list. The advanced URL always sends type=Advanced.
        paramList.add("type=Advanced");
        setUrlParams(paramList);
    }

    public void loadKeywordParams(){
        Vector<String> paramList = new Vector<String>();
        paramList.add("m=1000");
        paramList.add("q");
        // Bare "type" is filled from the "report_type" param in constructURL.
        paramList.add("type");
        setUrlParams(paramList);
    }

    /**
     * Fetches the GoPubMed document for the given search params; results are not parsed, so this returns null.
     */
    public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> vSearchParams) throws mbDataSourceException{
    	
        String url = null;

        try{
            url = constructURL(vSearchParams);

            // Get GoPubMed DOM
            Document jdomDoc = getDOM(url);

            if(jdomDoc == null){
                throw new mbDataSourceException("Invalid url.");
            }

            // Even a fetched document yields null, so callers get no result records from this
            // source.
            return(null);

        }catch(Exception ex){
            ex.printStackTrace();
            throw new mbDataSourceException(ex.getMessage());
        }


    }

    /**
     * Fetches the GoPubMed document for a keyword search; results are not parsed, so this returns null.
     */
    public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams) throws mbDataSourceException{

        String urlString = null;

        
        try {
        	
            // This must run before constructURL, which builds the URL from the current parameter
            // list. It also replaces any list set earlier by loadParams().
            loadKeywordParams();
            urlString = constructURL(vSearchParams);

            // Get GoPubMed DOM
            Document jdomDoc = getDOM(urlString);
            
            if(jdomDoc == null){
                throw new mbDataSourceException("Invalid url.");
            }

            return null;

        }

        catch (Exception ex) {
        	throw new mbDataSourceException("Error occurs when connecting to Go3R website: " + ex.getMessage());
        }
     
    }

    /**
     * Semantic search always returns null.
     */
    public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams) throws mbDataSourceException{
        return null;
    }

    /**
    * Opens the GoPubMed search form in the browser for a keyword search.
    */
    public void postSearchByKeyword(Vector<SearchParam> searchParams) throws mbDataSourceException {

    	loadKeywordParams();

        SearchParam outputTypeParam = new SearchParam(2000, "report_type", "Output Type");
        outputTypeParam.setValue("SearchForm", false);

        // This adds to the caller's vector, so calling it twice with the same vector leaves two
        // "report_type" params. The later one wins in constructURL.
        searchParams.add(outputTypeParam);
        String urlString = constructURL(searchParams);
    	BrowserOpener.openURL(urlString);

    }
    
    /**
    * Opens the GoPubMed search form in the browser for an advanced query.
    **/
    public void postSearchByQueryTerms(Vector<SearchParam> searchParams) throws mbDataSourceException {

    	// The advanced parameter list always sends type=Advanced.
    	loadParams();

        SearchParam outputTypeParam = new SearchParam(2000, "report_type", "Output Type");
        outputTypeParam.setValue("SearchForm", false);

        searchParams.add(outputTypeParam);
        String urlString = constructURL(searchParams);
    	BrowserOpener.openURL(urlString);

    }

    /**
     * Construct url for mbLitSource search interface
     * 
     * Supported search params: keywords, author, publisher, year_start, year_end, report_type
     * 
     * @param vSearchParams
     * @return
     * @throws mbDataSourceException
     */
    private String constructURL(Vector<SearchParam> vSearchParams) throws mbDataSourceException{

        String urlString = null; // the url for output (the same as for search in pubmed plus output
        String keywords = null;
        String baseURL = "";
        String outputType = null;
        String pubmedYear = null;
        
        HashMap<String, String> paramTermsList =  new HashMap<String, String>();

        try {
        	
            // The base URL is set from loadConnectStr() only when none is set yet, so a URL set
            // earlier is kept.
            if (this.getURL() == null) {
                loadConnectStr();
            }
            else if (this.getURL().equalsIgnoreCase("")){
                loadConnectStr();
            }
            baseURL = this.getURL();
            
        } catch (Exception e) {
        	
            String msg = "GoPubMed access error: ";
            throw new mbDataSourceException(msg + e.getMessage());
            
        }

        // Deal with SearchParam
        Vector<SearchParam> vSearchParamsClone = (Vector<SearchParam>)vSearchParams.clone();
        
        // Params are handled in vector order, so a "keywords" param must come before "author" or
        // "publisher", which append to it. A later "keywords" param replaces everything built so
        // far.
        for (SearchParam searchParam : vSearchParamsClone) {
        	
            if (searchParam.getCode().equalsIgnoreCase("keywords")) {
                keywords = "(" + (String) searchParam.getValue() + ") ";
            }
            
            if (searchParam.getCode().equalsIgnoreCase("report_type")) {
            	outputType = (String) searchParam.getValue();
                paramTermsList.put("type", outputType);
            }
            
            if (searchParam.getCode().equalsIgnoreCase("author")) {
                keywords = (keywords == null ? "" : keywords) + " (" + (String) searchParam.getValue() + "[AU])";
            }else if (searchParam.getCode().equalsIgnoreCase("publisher")) {
                keywords = (keywords == null ? "" : keywords) + " '" + (String) searchParam.getValue() + "'[journal] ";
            }else if (searchParam.getCode().equalsIgnoreCase("year_start")) {
            	pubmedYear = " " + (String) searchParam.getValue();
            }else if (searchParam.getCode().equalsIgnoreCase("year_end")) {
            	// This only concatenates onto the value set by "year_start", so "year_start" must
            	// come earlier in the vector. For example, years 2000 and 2005 give " 2000:2005",
            	// which becomes " 2000:2005[DP]" below.
            	pubmedYear = pubmedYear + ":" + (String) searchParam.getValue();
            }
            
        }

        // publication date range is appended once, after all params are read
        if(pubmedYear != null){
            pubmedYear = pubmedYear + "[DP]";
        	keywords = keywords + pubmedYear; 
        }
        
        paramTermsList.put("q",keywords);

        // URL generation
        if(keywords != null){
        	
            // outputType comes only from a "report_type" param; without one (a plain keyword
            // search) the search form is used, as the post methods ask for. An unmatched output
            // type leaves urlString null and no parameters are added.
            if (outputType == null || outputType.equalsIgnoreCase("SearchForm")){
                urlString = baseURL + "/Documents?"; // the other parameters are added below
            }else if (outputType.equalsIgnoreCase("XmlExportAll")){
                urlString = baseURL + "/Xml?"; // the other parameters are added below
            }else if (outputType.equalsIgnoreCase("PlainTextExportAll")){
            	urlString = baseURL + "/PlainText?"; // the other parameters are added below
            }else if (outputType.equalsIgnoreCase("EndnoteExportAll")){
            	urlString = baseURL + "/Endnote?"; // the other parameters are added below
            }else if (outputType.equalsIgnoreCase("BibTexExportAll")){
            	// BibTex export
            	urlString = baseURL + "/BibTex?"; // the other parameters are added below
            }else if (outputType.equalsIgnoreCase("RDFExportAll")){
            	urlString = baseURL + "/RDF?"; // the other parameters are added below
            }
            	
            try{
            	
                // getUrlParams() decides which parameters appear and in what order, so
                // loadParams() or loadKeywordParams() must run first. With the keyword list and
                // keywords "calb", the result is base +
                // "/Documents?m=1000&q=%28calb%29+&type=SearchForm".
                for (String urlParam : getUrlParams()) {
                    if (urlString != null) {
                       try {
                            // Only names without "=" ("q", "type") can match a key here. Their
                            // values come from the search params and are URL-encoded as UTF-8.
                            if (paramTermsList.containsKey(urlParam)) {
                            	
                                String term = (String) paramTermsList.get(urlParam);
                                // An empty term is left out of the URL altogether, not sent as
                                // "name=".
                                if (!term.equals("")){
                                    // The first parameter follows the '?' directly, and every
                                    // later one is joined with '&'.
                                    if (urlString.charAt(urlString.length() - 1) == '?') {
                                        urlString = urlString + urlParam + "=" + java.net.URLEncoder.encode(term, "UTF-8");
                                    } else {
                                        urlString = urlString + "&" + urlParam + "=" + java.net.URLEncoder.encode(term, "UTF-8");
                                    }                                    
                                }
                             } else {
                                // fixed params such as "m=1000" are added as they are
                                if (urlParam.contains("=")) {
                                    if (urlString.charAt(urlString.length() - 1) == '?') {
                                        urlString = urlString + urlParam;
                                    } else {
                                        urlString = urlString + "&" + urlParam;
                                    }                                    
                                }
                             } 
                        }
                        catch (UnsupportedEncodingException ex) {
                            throw new mbDataSourceException(ex.getMessage());
                        }
                     }
                }
            }catch (Exception ex) {
                throw new mbDataSourceException("Error occurs when connecting to GoPubMed website: " + ex.getMessage());
            }
        }else{
        	throw new mbDataSourceException("keyword term not found.");
        }

        return urlString;
    }
    
    /**
     * Main(for testing)
     */
    public static void main(String[] args){

        try{
            Vector<SearchParam> searchParams  = new Vector<SearchParam>();   
            // The keyword param's code "keywords" is what constructURL matches on.
            SearchParam param = new SearchParam(4, 
                    "keywords", 
                    "Keywords",
                    -1);
            param.setValue("calb", false);
            searchParams.add(param);

            LitSourceGoPubMed litGoPubMed = new LitSourceGoPubMed();
            // This also needs a "report_type" value, which postSearchByKeyword adds as
            // "SearchForm" before the URL is built.
            litGoPubMed.postSearchByKeyword(searchParams);


        }catch (Exception ex){
            ex.printStackTrace();
        }	
    }
}

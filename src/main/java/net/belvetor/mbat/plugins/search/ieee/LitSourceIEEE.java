package net.belvetor.mbat.plugins.search.ieee;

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

public class LitSourceIEEE extends mbLitSourceHTTP {

	private final String SRC_NAME = "IEEE";
	private final String SRC_SHORT_DESC = "IEEE";
	private final String SRC_LONG_DESC = "IEEE";
	private final int MAX_REC = 1000;//max. No. of records a desktop version is capable to return

	public LitSourceIEEE() throws mbDataSourceException{
		this(null);
	}

	public LitSourceIEEE(DataSourceRef datasourceRef) throws mbDataSourceException
	{
		// The source code is always "IEEE", whatever reference is passed.
		setCode(SRC_NAME);
	}

	@Override
	public boolean hasQueryTermSearch() {
		return false;
	}

	@Override
	public boolean hasKeywordSearch() {
		// Only keyword search is reported as supported.
		return true;
	}

	@Override
	public boolean hasSemanticSearch() {
		return false;
	}

	@Override
	public void loadConnectStr() {
		//connect to public access IEEE database
		String connstr = "http://ieeexplore.ieee.org/search/searchresult.jsp?";
		setURL(connstr);
	}

	@Override
	public void setCredential(BasicLoginCredential userCredential) {
	}


	public void loadParams()
	{
		//"history", "query1", "scope1", "op1", "query2", "scope2", "op2", "query3"
		//is usually populated and passed to the backend DB
		//otherwise, the queryText parameter must be used to carry the entire advaced search string
		//"reqloc", "submit", and "queryblock" are all hidden parameters and always has values
		Vector<String> paramList = new Vector<String>();
		paramList.add("history=yes");
		paramList.add("query1");
		paramList.add("scope1");
		paramList.add("op1");
		paramList.add("query2");
		paramList.add("scope2");
		paramList.add("op2");
		paramList.add("query3");
		paramList.add("scope3");
		paramList.add("queryText");
		paramList.add("reqloc=basic");
		paramList.add("submit=Run+Search");
		paramList.add("queryblock");
		paramList.add("srchlist=publist");

		paramList.add("col1=ieeejrns");
		paramList.add("col2=ieeejrns");
		paramList.add("col3=ieeejrns");
		paramList.add("col4=ieeejrns");
		paramList.add("col5=ieeejrns");
		paramList.add("col6=ieeejrns");
		paramList.add("col7=ieeejrns");
		paramList.add("col8=ieeejrns");

		paramList.add("std_status=all");
		paramList.add("srchyr=allyr");
		paramList.add("py1=1950");
		paramList.add("py2=2008");
		paramList.add("disp=cit");
		paramList.add("maxdoc=100");
		paramList.add("ResultCount=25");
		paramList.add("SortField=Score");
		paramList.add("SortOrder=desc");

		//must call this function to populate the provider
		setUrlParams(paramList);
	}

	public void loadKeywordParams(){
		Vector<String> paramList = new Vector<String>();
		// Keyword search sends just the history flag and the composed queryText.
		paramList.add("history=yes");
		paramList.add("queryText");
		setUrlParams(paramList);
	}

	@Override
	public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> vSearchParams) throws mbDataSourceException {

		try{
			// Uses whichever parameter list was loaded last.
			String url = constructURL(vSearchParams);
			Document jdomDoc = getDOM(url);
			if(jdomDoc == null)
				throw new mbDataSourceException("Invalid url.");

			return null;
		}catch (Exception ex){
			ex.printStackTrace();
			throw new mbDataSourceException(ex.getMessage());
		}
	}

	@Override
	public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
		String urlString;
		try {
			loadKeywordParams();
			urlString = constructURL(vSearchParams);
			Document jdomDoc = getDOM(urlString);
			if (jdomDoc == null)
				throw new mbDataSourceException("Invalid url.");

			return null;

		} catch (Exception ex) {
			// Only the message of the cause is kept, not its stack trace.
			throw new mbDataSourceException("Error occurs when connecting to IEEE website: "+
					ex.getMessage());
		}
	}

	@Override
	public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
		return null;
	}

	@Override
	public void postSearchByKeyword(Vector<SearchParam> searchParams) throws mbDataSourceException {
		// constructURL reads the current parameter list, so the keyword list must be loaded first.
		loadKeywordParams();
		String urlString = constructURL(searchParams);
		BrowserOpener.openURL(urlString);
	}

	@Override
	public void postSearchByQueryTerms(Vector<SearchParam> searchParams) throws mbDataSourceException {
		// Loads the full advanced-search list, including its fixed collection, year and sort
		// settings.
		loadParams();
		String urlString = constructURL(searchParams);
		BrowserOpener.openURL(urlString);
	}

	/**
	 * Creates an URL to be used for database access via HTTP
	 * The url is based on the base url, with the values for all
	 * required query parameters mapped into a HashMap.
	 * two things to take into considerations:
	 * 1) "&" vs "?", before the first query terms or the rest
	 * 2) each parameter value is URL-encoded
	 * @param vSearchParams
	 * @return The url string
	 * @throws mbDataSourceException
	 */
	private String constructURL(Vector<SearchParam> vSearchParams) throws mbDataSourceException{
		String urlString = null;
		String keywords = null;
		String baseURL="";
		HashMap<String,String> paramTermsList = new HashMap<String,String>();

		try{
			// The connect string is loaded only when no URL or an empty one is set.
			if(getURL()==null)
				this.loadConnectStr();
			else if(getURL().equalsIgnoreCase(""))
				this.loadConnectStr();
			baseURL = getURL();
		}catch(Exception e){
			String msg="IEEE access error: ";
			throw new mbDataSourceException(msg+e.getMessage());
		}

		Vector<SearchParam> vSearchParamsClone = (Vector<SearchParam>)vSearchParams.clone();
		//top level processing of search terms based on their code
		for (SearchParam searchParam : vSearchParamsClone) {
			if(searchParam.getCode().equalsIgnoreCase("keywords")){
				//set query term, this has to be processed with priority to populate query parameters
				//currently only one term search is considered
				keywords =(String)searchParam.getValue();
				addQueryText(paramTermsList, "(("+keywords+")<in>metadata)");
			}
			if(searchParam.getCode().equalsIgnoreCase("author")){
				//IEEE has specific parameter for author, so just set them here
				paramTermsList.put("query1", (String)searchParam.getValue());
				paramTermsList.put("scope1", "au");
				//and add it to queryText
				addQueryText(paramTermsList, "(("+(String)searchParam.getValue()+")<in>au)");
			}
			else if(searchParam.getCode().equalsIgnoreCase("publisher")){
				//IEEE doesn't have specific param for journal, use function replacement, assuming that is equivalent to <in>jn
				addQueryText(paramTermsList, "(("+(String)searchParam.getValue()+")<in>jn)");
			}else if(searchParam.getCode().equalsIgnoreCase("year_start")){
				paramTermsList.put("py1",(String)searchParam.getValue());
			}else if(searchParam.getCode().equalsIgnoreCase("year_end")){
				paramTermsList.put("py2",(String)searchParam.getValue());
			}
		}//end of for loop

		// A "keywords" entry is required; without one no URL is built and an exception is thrown.
		if(keywords!=null){
			urlString = baseURL;
			//append all parameters that have a value
			try{
				String term;
				// Only names in getUrlParams() are emitted, in list order; a collected value whose
				// key is not listed is dropped. A fixed "name=value" entry gives way to a value
				// collected for its name, as the years do.
				for(String urlParam:getUrlParams()){
					if(urlString!=null){
					  String name = urlParam.split("=")[0];
					  if(paramTermsList.containsKey(name)){
						term = paramTermsList.get(name);
						if(!term.equals("")){
							// The base URL ends with '?', so the first parameter gets no '&'. With
							// keyword params and "calb" the result is
							// "...searchresult.jsp?history=yes&queryText=%28%28calb%29%3Cin%3Emetadata%29".
							if(urlString.charAt(urlString.length()-1)=='?')
								urlString=urlString+name+"="+URLEncoder.encode(term, "UTF-8");
							else
								urlString=urlString+"&"+name+"="+URLEncoder.encode(term, "UTF-8");
						}
					  }else {
						// Entries of the form "name=value" are fixed and copied as they stand;
						// bare names with no collected or only an empty value are left out.
						if(urlParam.contains("=")){
							if(urlString.charAt(urlString.length()-1)=='?')
								urlString=urlString+urlParam;
							else
								urlString=urlString+"&"+urlParam;
						}
					  }
				  }
				}//end of url constructing for-loop
			}catch (UnsupportedEncodingException ex){
				throw new mbDataSourceException(ex.getMessage());
			}catch (Exception ex) {
				throw new mbDataSourceException("Error occurs when connecting to IEEE website: "+
						ex.getMessage());
			}
		} else {
			throw new mbDataSourceException("keyword term not found.");
		}
		return urlString;
	}

	private static void addQueryText(HashMap<String,String> terms, String clause){
		String current = terms.get("queryText");
		terms.put("queryText", current==null ? clause : current+" <and> "+clause);
	}



	/**
	 * Builds a single "keywords" parameter and opens the resulting search page in a browser.
	 */
	public static void main(String args[]){

		try {
		    Vector<SearchParam> searchParams = new Vector<SearchParam>();
		    SearchParam param = new SearchParam(4,
                    "keywords",
                    "Keywords",
                    -1 );
		    param.setValue("calb", false);
		    searchParams.add(param);

			LitSourceIEEE litIEEE = new LitSourceIEEE();
			litIEEE.postSearchByKeyword(searchParams);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

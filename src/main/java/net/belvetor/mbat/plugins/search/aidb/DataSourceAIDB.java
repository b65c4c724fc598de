/*
 * Connects MBAT's search engine to the AIDB web service under the code "AIDB". Query-term and
 * keyword searches share one AIDBSearchUtil, created from getURL() on the first search. Query
 * terms are first mapped onto four AIDB term objects by getParams. The scan products from either
 * search go through getResult, which wraps each one as an AIDBVolume built from getDataList's
 * "label : value" lines. Semantic search is reported as unsupported, and failures surface as
 * mbDataSourceException.
 */
package net.belvetor.mbat.plugins.search.aidb;

import edu.ucsd.aidb.ws.mouseBIRN.data.AIDBBasicType;
import edu.ucsd.aidb.ws.mouseBIRN.data.AIDBScanProduct;
import edu.ucsd.aidb.ws.mouseBIRN.data.AnatomicalArea;
import edu.ucsd.aidb.ws.mouseBIRN.data.ExperimentalInfo;
import edu.ucsd.aidb.ws.mouseBIRN.data.Molecule;
import edu.ucsd.aidb.ws.mouseBIRN.data.Subject;
import edu.ucsd.aidb.ws.mouseBIRN.search.AIDBSearchUtil;

import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;
import net.belvetor.mbat.search.dataengine.mbDataSourceHTTP;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.security.BasicAuthentication;
import net.belvetor.mbat.security.BasicLoginCredential;

public class DataSourceAIDB extends mbDataSourceHTTP {

	static final int ExperimentType_ALL = 0;
	static final int ExperimentType_FillCells = 1;
	static final int ExperimentType_Protein = 2;
	static final int ExperimentType_LightAndElectronMicroscopy = 3;
	static final int ExperimentType_ElectronTomography = 4;	
	static final int ExperimentType_BrainMosaics = 5;
	
	//--- AIDB 
	private AIDBSearchUtil searchUtil;
	
	private DataSourceRef sourceRef = null;
	
	public DataSourceAIDB() throws mbDataSourceException {
		this(null);
	}
	public DataSourceAIDB(DataSourceRef ref) throws mbDataSourceException {
		//--- MBAT 
		sourceRef = ref;
		setCode("AIDB");
	}
	
	/**
	 * These hooks are left empty: this source loads no connection string or parameters and keeps
	 * no credentials passed to it.
	 */
	public void loadConnectStr() {
	}

	public void loadParams() {
	}

	public void setCredential(BasicAuthentication userCredential) {
	}
		
	public boolean hasQueryTermSearch() {
		return true;
	}

	public boolean hasKeywordSearch() {
		return true;
	}

	public boolean hasSemanticSearch() {
		return false;
	}
	
	public Vector<mbQueryResult> searchByQueryTerms(
			Vector<SearchParam> vSearchParams) throws mbDataSourceException {
		
		// The search utility is built on the first search from the URL current at that time and is
		// reused afterwards, so a later URL change has no effect on this instance.
		if(searchUtil == null) 
			searchUtil = new AIDBSearchUtil(getURL());
		// A null result means some parameter has no AIDB mapping, and the whole search is refused.
		Vector<AIDBBasicType> aidbQueryTerms = getParams(vSearchParams);
		if(aidbQueryTerms == null)
			throw new mbDataSourceException("Some query terms not searchable in AIDB");
		
		Vector<AIDBScanProduct> searchResult = null;
		try {
			searchResult = searchUtil.queryTermSearch(aidbQueryTerms);
			//--- Convert AIDB results to MBAT
			return getResult(searchResult);
		} 
		catch (RemoteException ex ) {
		  throw new mbDataSourceException("Unable to connect to AIDB: " + ex.getLocalizedMessage());
		}
		catch (Exception ex) {
		  // This also catches an mbDataSourceException thrown by getResult and rewraps it under
		  // this generic message.
		  throw new mbDataSourceException("Unexpected error(s) encountered when connecting to AIDB: "+
				  ex.getMessage());
		}
	}
	 
	/**
	 * Returns four terms in the order experiment, molecule, subject, area, or null for an
	 * unsupported term. A later parameter with the same parent overwrites an earlier one.
	 */
	private Vector<AIDBBasicType> getParams(Vector<SearchParam> vSearchParams) {
		//  The parameters that AIDB Web service supports are defined in
		// package edu.ucsd.aidb.ws.mouseBIRN.data
		Vector<AIDBBasicType> queryTermsVector = new Vector<AIDBBasicType>();
		Vector<SearchParam> vSearchParamsClone = (Vector)vSearchParams.clone();
		
		ExperimentalInfo ei = new ExperimentalInfo();
		Molecule mole = new Molecule();
	    Subject subj = new Subject();
		AnatomicalArea area = new AnatomicalArea();
		SearchParam param;
		String value;
		for( Iterator<SearchParam> it = vSearchParamsClone.iterator(); it.hasNext(); ) {
			param = it.next();
			// Values must be Strings; any other type throws ClassCastException here, and null
			// values are skipped.
			value = (String)param.getValue();
			if( value == null )
				continue;
			if( param.isParentParamCode("keyword") ) {		
			    // Keywords are passed on unchanged, unlike the other terms, which go through
			    // getParamValue.
			    ei.setProjectKeywords( param.getValue().toString() );
			}
			else if( param.isParentParamCode("project") ) {
			    ei.setAny(getParamValue(param.getValue().toString()));
			}
			else if( param.isParentParamCode("gene_symbol") ) {
			    mole.setGeneSymbol(getParamValue( param.getValue().toString()));
			}
			else if( param.isParentParamCode( UtilHelper.display2codeName("Gene Name")) ) {
			    mole.setGeneName( getParamValue(param.getValue().toString()) );
			}
			else if( param.isParentParamCode("protein") ) {
			    mole.setProtein( getParamValue(param.getValue().toString()) );
			}
			else if( param.isParentParamCode(UtilHelper.display2codeName("Gene Function")) ) {
			    mole.setGeneKeyword(getParamValue( param.getValue().toString()) );
			}
			else if( param.isParentParamCode("species") ) {
			    subj.setSpecies(getParamValue(param.getValue().toString()) );
			}
			else if( param.isParentParamCode("strains") ) {
			    subj.setStrains( getParamValue( param.getValue().toString() ));
			}
			else if( param.isParentParamCode("developmental stage_age") ) {
			    subj.setDevelopementStage( getParamValue(param.getValue().toString()) );
			}
			else if( param.isParentParamCode("gender") ) {
			    subj.setGender( getParamValue( param.getValue().toString() ));
			}
			else if( param.isParentParamCode("tissue_structure") ) {
				// find the ancestor directly below the root parameter
				SearchParam originalParam = param;
				// The loop walks up to the node whose parent has no parent: for Cerebellum under
				// CNS under the root, originalParam ends as CNS. A parameter with no parent stays
				// its own top.
				SearchParam parentParam = param;
				while( parentParam != null && parentParam.getParentParam() != null ) {
					originalParam = parentParam;
					parentParam = parentParam.getParentParam();
				}
				// Anything under the CNS branch maps to the single area "central nervous" instead
				// of the selected structure; the test uses the ancestor's string form, lowercased.
				if( originalParam.toString().toLowerCase().equals("cns") ) {
					area.setAnatomicalArea("central nervous");
				}
				else {
					area.setAnatomicalArea( getParamValue( param.getValue().toString() ));
				}
			}
			else {
				System.err.println( "Query Term '" + param.getParent() + ":" + param.getValue() + "' not supported" );
				// An unsupported term makes the whole query unsearchable here.
				return null;
			}
		}
		
		queryTermsVector.add( ei );
		queryTermsVector.add( mole );
		queryTermsVector.add( subj );
		queryTermsVector.add( area );
		return queryTermsVector;
	}
	
	private String getParamValue( String param ) {
		// Only an exact match counts: "any" means no constraint and gives null, while "Any" is
		// lowercased to "any" and sent as a value.
		if( param.equals("any") ) {
			return null;
		}
		else if( param.toLowerCase().startsWith("adult") ) {
			return "adult";
		}
		else {
			return param.toLowerCase();
		}
		
	}

	private Vector<mbQueryResult> getResult(Vector<AIDBScanProduct> searchResult) throws mbDataSourceException {

	      try {
			  // A null result from the service gives null, not an empty list.
			  if( searchResult != null ) {
				  Vector<mbAnnotatedObject> results = new Vector<mbAnnotatedObject>();
				  for( AIDBScanProduct product : searchResult  ) {
					  //  Format like "MID_<mID>"
					  int mid = product.getScan_product_id();
					  // Scan product 42 becomes the volume name "MID_42".
					  String volumeID = "MID_" + String.valueOf(mid);
				      AIDBVolume volRec = new AIDBVolume(volumeID, this.getDataList(product));
				      volRec.setDataSource(this);
				      // The display image goes in as UNKNOWN, the thumbnail as THUMBNAIL, and the
				      // reconstruction file as VOL3D, which getSourceFiles later returns.
				      volRec.appendUnknownURL(product.getPreferred_display_image_URL());
				      volRec.appendThumbnailURL(product.getPreferred_display_thumbnail_image_URL());
				      volRec.appendVolume3dURL(product.getRecon_datafile_URL());
				      results.add(volRec);				      
				  }
				  mbQueryResult queryResult = new mbQueryResult();
				  // All volumes go into a single result under VOLUME3D, so the returned list has
				  // exactly one element.
				  queryResult.addAnnotatedObjects(mbQueryResult.DATATYPE.VOLUME3D, results);
				  Vector<mbQueryResult> resultList = new Vector<mbQueryResult>();
				  resultList.add(queryResult);
				  return resultList;
			  }
			  else return null;
		} catch (Exception ex) {
			// Only the failure's message is kept.
			throw new mbDataSourceException(ex.getMessage());
		}
	}

	public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
	 
		if(searchUtil == null) 
			searchUtil = new AIDBSearchUtil(getURL());
		  
		// Only the first parameter's value is used as the keyword text. An empty vector throws
		// ArrayIndexOutOfBoundsException before the try block, so that error is not wrapped.
		String keywords = vSearchParams.get(0).getValue().toString();
		Vector<AIDBScanProduct> searchResult = null;
		try {
			searchResult = searchUtil.keywordSearch(keywords);
			// Convert AIDB results to MBAT
			return getResult(searchResult);
		} catch (Exception ex) {
			// Unlike searchByQueryTerms, the cause itself is handed to the exception, and
			// RemoteException gets no separate message.
			throw new mbDataSourceException(ex);
		}
	
	}
	
	public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams) throws mbDataSourceException {
		return new Vector<mbQueryResult>(0);
	}
	
	/**
	 * Runs a single tissue_structure search for Cerebellum with no DataSourceRef and prints the
	 * stack trace of any failure.
	 */
	public static void main(String argv[]) throws Exception {
	    Vector<SearchParam> vSearchParams = new Vector<SearchParam>();
	    SearchParam param = new SearchParam(4, "tissue_structure", "Cerebellum", 2);
	    vSearchParams.add(param);
	    
	    try {
	    	DataSourceAIDB aidb = new DataSourceAIDB();
    	    aidb.searchByQueryTerms(vSearchParams);
        }
        catch (Exception ex) {
    		ex.printStackTrace();
    	}	
	   
	}

	private Vector<String> getDataList(AIDBScanProduct product)
			throws mbDataSourceException {
	try {
		Vector<String> datalist = new Vector<String>();
		// Each label has a space before the colon, so parseData's split on ": " keeps that space
		// in the annotation name. A null field becomes the text "null", which parseData stores as
		// an empty value.
		datalist.add("Organ : " + product.getOrgan());
		datalist.add("Preferred Display Image URL : " + product.getPreferred_display_image_URL());
		datalist.add("Preferred Display Thumbnail Image URL : " + product.getPreferred_display_thumbnail_image_URL());
		datalist.add("Recon DataFile URL : " + product.getRecon_datafile_URL());
		datalist.add("Scan Product Type : " + product.getScan_product_Type());
		datalist.add("Species : " + product.getSpecies());
		datalist.add("System : " + product.getSystem());
		return datalist;	
	} catch (Exception e) {
		String msg = "Errror loading result from AIDB: ";
		throw new mbDataSourceException(msg + e.getMessage());
	}
	
	}

	public void setCredential(BasicLoginCredential userCredential) {
	}
	
}

/*
 * Answers query-term and keyword searches against a remote 2D-image web service. Each search
 * creates the service locator once and caches it in services. It then turns the SearchParam list
 * into a map of lower-cased terms with getParams, calls one of the two remote operations, and
 * hands the returned products to getResult. getResult wraps every product as a CCDBImage whose
 * annotations come from the "Label: value" lines of getDataList, and returns them all in one
 * mbQueryResult. Semantic search is reported as unsupported and returns an empty vector.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;
import net.belvetor.mbat.search.dataengine.mbDataSourceHTTP;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.UMD;
import net.belvetor.mbat.search.metadata.UMDKeyTerm;
import net.belvetor.mbat.security.BasicLoginCredential;

public class DataSourceCCDB extends mbDataSourceHTTP {
    /**
     * Numeric experiment codes sent as the service's experiment-type argument; getParams maps the
     * text of an experimental type term onto some of these values, and 0 is also what a search
     * sends when no experimental type is given.
     */
    static final int ExperimentType_ALL = 0;
    static final int ExperimentType_FillCells = 1;
    static final int ExperimentType_Protein = 2;
    static final int ExperimentType_LightAndElectronMicroscopy = 3;
    static final int ExperimentType_ElectronTomography = 4;
    static final int ExperimentType_BrainMosaics = 5;
    
    /**
     * Null until the first search call builds the locator; later calls of either search kind reuse
     * it, so a URL set after that first call is not picked up.
     */
    private SearchAndGet2DImages_v1_2Service services;
    private String[] MIDs;
    private DataSourceRef sourceRef = null;
    private int m_sID = 13;
    
    public DataSourceCCDB() throws mbDataSourceException {
        this( null );
    }

    /**
     * Registers the source code "CCDB" with the superclass; the ref may be null, as the
     * no-argument constructor passes.
     */
    public DataSourceCCDB( DataSourceRef ref ) throws mbDataSourceException {
        super();
        sourceRef = ref;
        this.setCode("CCDB");

    }
  
    public void loadConnectStr() {
        
    }

    public void loadParams() {
        
    }

    public void setCredential( BasicLoginCredential userCredential ) {
        
    }
    
    // query terms search 
    public boolean hasQueryTermSearch() {
        return true;
    }
    
    public boolean hasKeywordSearch() {
        return true;
    }
    
    // semantic search
    public boolean hasSemanticSearch() {
        // Kept false in line with searchBySemantic, which returns an empty vector without
        // contacting the service.
        return false;
    }
    
    /**
     * Runs a field-based search: every param must be recognized by getParams, otherwise the search
     * fails before any remote call is made.
     */
    public Vector<mbQueryResult> searchByQueryTerms( Vector<SearchParam> vSearchParams ) throws mbDataSourceException {
                
        if (services == null) {
            try {

                // A null or empty URL leads to loadConnectStr, which does nothing here, so
                // the locator then keeps its built-in default address.
                if (this.getURL() == null) 
                    loadConnectStr();
                else if (this.getURL().equalsIgnoreCase( "" ))
                    loadConnectStr();                    
                String urlString = this.getURL();
                // A non-empty URL replaces the locator's built-in port address; only the locator
                // is created here, and a new port stub is made from it on each call below.
                services = (urlString == null || urlString.equals( "" )) ? new SearchAndGet2DImages_v1_2ServiceLocator()
                        : new SearchAndGet2DImages_v1_2ServiceLocator( urlString );
            } catch (Exception e) {
                String msg = "CCDB web services error: ";
                throw new mbDataSourceException( msg + e.getMessage() );
            }
        }        
         
        HashMap<String, Object> mapParam = getParams( vSearchParams );
        // Null means getParams met a term it cannot map, either an unknown parameter or an unknown
        // experimental type, so the whole search is rejected.
        if (mapParam == null) {
            throw new mbDataSourceException( "Some query terms not searchable in CCDB" );
        }
        
        // Keys missing from the map leave these null, and each null is sent as such to the remote
        // call.
        String species = (String) mapParam.get( "species" );
        String structName = (String) mapParam.get( "tissue_structure" );
        String sex = (String) mapParam.get( "gender" );
        String strain = (String) mapParam.get( "strains" );
        String devStage = (String) mapParam.get( "developmental stage_age" );
        String treatment = (String) mapParam.get( "Subject Group/Treatment" );
        String project = (String) mapParam.get( "project" );
        String protein = (String) mapParam.get( "protein" );
        // Defaults to 0, ExperimentType_ALL. The stored value is only ever written by
        // String.valueOf in getParams, so parseInt sees a digit string such as "3". The code a
        // protein term picks inside getParams is not put in the map, so only an experimental type
        // term changes this value.
        int expType=0;
        if (mapParam.get( "experimental type" ) != null)
          expType = Integer.parseInt( (String) mapParam.get( "experimental type" ) );
                
        try {
            boolean isCellularLevel = false;
            boolean isSubCellularLevel = false;
            // Microscopy type is sent as null and both level flags as false; a "keywords" entry in
            // the map is not used by this operation.
            CcdbMicroscopyProduct [] searchResult = services
            .getSearchAndGet2DImages_v1_2Port().searchAndGetCCDB2DImages ( species, structName,
                    sex, null,protein, strain, treatment, project, expType, isCellularLevel, isSubCellularLevel);
            return getResult( searchResult );
        } catch (RemoteException ex) {
             // RemoteException covers network and transport failures; every other failure,
             // including Exception_v1_2 and a null port from the locator, gets the generic message
             // below.
             throw new mbDataSourceException("Unable to connect to CCDB: " + ex.getLocalizedMessage());
        } catch (Exception ex) {
            throw new mbDataSourceException("Unexpected error(s) encountered when connecting to CCDB: " + ex.getMessage());
        }
    }
    
    /**
     * Turns each SearchParam into a map entry under a fixed key that the search methods read, with
     * the value normalized through UMD key terms and UtilHelper and then lower-cased. It returns
     * null as soon as any param is not recognized, so one unknown term cancels the search; an
     * empty list gives an empty map.
     */
    private HashMap<String, Object> getParams( Vector<SearchParam> vSearchParams ) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        int expType = 0;
        int termType = 1;
        // The loop walks a shallow copy, so changes to the caller's vector during the loop do not
        // affect it.
        Vector<SearchParam> vSearchParamsClone = (Vector<SearchParam>) vSearchParams.clone();
        for (SearchParam param : vSearchParamsClone) {
            String paramCode = param.getCode();
            String value = (String) param.getValue();
            
            // Null values, "any" in any case and "all" in lower case only add nothing to the map.
            if (value == null || value.equalsIgnoreCase( "any" ) || value.equals( "all" ) )
                continue;
            UMDKeyTerm[] terms = UMD.getKeyTerms( -1, value, -1 );
            // Because of the lower-casing, every stored value is lower-case and the comparisons
            // below in effect ignore case.
            String utilStr = UtilHelper.getTerms( terms, value ).toLowerCase();
            // Tissue structure and species are matched with isParentParamCode rather than on the
            // param's own code; the other params match on their own code, ignoring case. A later
            // param for the same key overwrites an earlier one.
            if (param.isParentParamCode( "tissue_structure" )) {
                paramMap.put( "tissue_structure", utilStr );
                continue;
            } 
            if (param.isParentParamCode( "species" )) {
                paramMap.put( "species", utilStr );
                continue;
            }
            if (paramCode.equalsIgnoreCase("developmental stage_age")){
                paramMap.put( "developmental stage_age", utilStr );
                continue;
            }
            if (paramCode.equalsIgnoreCase("gender")){
                paramMap.put( "gender", utilStr );
                continue;
            }
            if (paramCode.equalsIgnoreCase("project")){
                paramMap.put( "project", utilStr );
                continue;
            }
            if (paramCode.equalsIgnoreCase("protein")){
                expType = ExperimentType_Protein;
                paramMap.put( "protein", utilStr );

                continue;
            }
            if (paramCode.equalsIgnoreCase("strains")){
                paramMap.put( "strains", utilStr );
                continue;
            }
            if (paramCode.equalsIgnoreCase("keywords")){
                paramMap.put( "keywords", utilStr );
                continue;
            }
            if (paramCode.equalsIgnoreCase("experimental type")){
                // map the experiment type term to the service's numeric code
                if (utilStr.equalsIgnoreCase("Image based") || utilStr.equalsIgnoreCase("all") || utilStr.equalsIgnoreCase("any"))
                    expType = ExperimentType_ALL;
                else if (utilStr.equalsIgnoreCase("cell fills") )
                    expType = ExperimentType_FillCells;
                else if (utilStr.equalsIgnoreCase("electron microscopy") )
                    expType = ExperimentType_LightAndElectronMicroscopy;
                else if (utilStr.equalsIgnoreCase("MRI") )
                    expType = ExperimentType_ElectronTomography;
                else
                    return null;
                // Worked example: "Cell Fills" becomes "cell fills", selects
                // ExperimentType_FillCells and stores "1"; "MRI" becomes "mri" and stores "4"; any
                // other text has already returned null above.
                paramMap.put( "experimental type", String.valueOf( expType ) );

                continue;
            }
            if (paramCode.equalsIgnoreCase("Subject Group/Treatment")) {
                paramMap.put( "Subject Group/Treatment", utilStr );
                continue;
            }
            // Reached only by a param that matches none of the codes above, which invalidates the
            // whole map.
            return null;
        }
        return paramMap;
    }
    
    /**
     * Returns null for a null array; otherwise it returns a one-element vector holding a single
     * mbQueryResult of IMAGE2D objects in the service's order, and an empty array gives a result
     * with no images. Any failure while building is rethrown as mbDataSourceException carrying
     * only the original message.
     */
    private Vector<mbQueryResult> getResult( CcdbMicroscopyProduct [] searchResult ) throws mbDataSourceException {
        try {
            if (searchResult != null) {
                Vector<mbAnnotatedObject> results = new Vector<mbAnnotatedObject>();                
                Vector<String> dataList;
                for (int i=0; i < searchResult.length; i++) {
                    CcdbMicroscopyProduct product = searchResult[i];
                    int mid =  product.getMicroscopy_product_id();
                    dataList = getDataList( product );
                    // The id is the product number prefixed with "MID_", e.g. 1234 gives
                    // "MID_1234", and it serves as both the Image2D id and the image id.
                    String imageID = "MID_" + String.valueOf( mid );
                    CCDBImage imgRec = new CCDBImage( imageID, dataList.toArray( new String[0] ) );
                    imgRec.setDataSource( this );                   
                    imgRec.setThumbnailURL( product.getPreferred_display_thumbnail_image() );
                    imgRec.setFullImageURL( product.getPreferred_display_image() );
                    HashMap<Image2D.URL_TYPES, String> imageURLList = new HashMap<Image2D.URL_TYPES, String>();
                    imageURLList.put( Image2D.URL_TYPES.THUMBNAILURL, imgRec.getThumbnailURL());
                    // The medium-size slot reuses the thumbnail URL.
                    imageURLList.put( Image2D.URL_TYPES.MEDIUMSIZEURL, imgRec.getThumbnailURL() );
                    imageURLList.put( Image2D.URL_TYPES.FULLSIZEURL, imgRec.getFullImageURL());
                    imgRec.setImageURLList( imageURLList );
                    imgRec.setImageID( imageID );
                    imgRec.setImageName( product.getImage_base_name() );
                    // Each product counts as one image and is marked not zoomable.
                    imgRec.setNumImages( 1 );
                    imgRec.setZoomable( false );
                    results.add(imgRec);
                }

                mbQueryResult queryResult = new mbQueryResult();
                queryResult.addAnnotatedObjects( mbQueryResult.DATATYPE.IMAGE2D, results );
                Vector<mbQueryResult> resultList = new Vector<mbQueryResult>();
                resultList.add( queryResult );
                return resultList;
            } else {
                return null;
            }
            
        } catch (Exception ex) {
            throw new mbDataSourceException( ex.getMessage() );            
        }
        
    }

    /**
     * Sends only the "keywords" entry to the remote keyword operation; other recognized terms are
     * parsed but ignored, and with no keywords param the value sent is null. Params are parsed
     * before the locator is created.
     */
    public Vector<mbQueryResult> searchByKeyword( Vector<SearchParam> vSearchParams )
            throws mbDataSourceException {
        HashMap<String, Object> mapParam = getParams( vSearchParams );

        if (services == null) {
            try {

                if (this.getURL() == null) 
                    loadConnectStr();
                else if (this.getURL().equalsIgnoreCase( "" ))
                    loadConnectStr();                    
                String urlString = this.getURL();
                services = (urlString == null || urlString.equals( "" )) ? new SearchAndGet2DImages_v1_2ServiceLocator()
                        : new SearchAndGet2DImages_v1_2ServiceLocator( urlString );
            } catch (Exception e) {
                String msg = "CCDB web services error: ";
                throw new mbDataSourceException( msg + e.getMessage() );
            }
        }        
         
        String keywords = (String) mapParam.get( "keywords" );
        try {
            CcdbMicroscopyProduct[] searchResult;
            searchResult = services.getSearchAndGet2DImages_v1_2Port().keywordSearch( keywords );
            return getResult(searchResult);
        } catch (Exception ex) {
            // Remote and local failures alike are wrapped with just their message.
            throw new mbDataSourceException( ex.getMessage() );
        }
    }

    public Vector<mbQueryResult> searchBySemantic( Vector<SearchParam> vSearchParams )
            throws mbDataSourceException {
        return new Vector<mbQueryResult>( 0 );
    }

    
    /**
     * Manual check that builds one tissue_structure param for "Cerebellum", runs a field search
     * without setting a URL first, and prints any failure.
     */
    public static void main( String args[] ) throws Exception {
        Vector<SearchParam> vSearchParams = new Vector<SearchParam>();
        SearchParam param = new SearchParam( 4, "tissue_structure","Cerebellum", 2 );
        vSearchParams.add( param );     
        try {
            DataSourceCCDB ccdb = new DataSourceCCDB();
            ccdb.searchByQueryTerms( vSearchParams );
        } catch (Exception ex) {
            ex.printStackTrace();
        }        
    }
    
    
    /**
     * Produces the "Label: value" lines that CCDBImage parses into annotations, and each label
     * becomes an annotation name. A line only survives parsing while its label keeps the ': '
     * separator and its value has at least two characters. A null getter result is concatenated as
     * the text "null", which still passes the pattern.
     */
    private Vector<String> getDataList( CcdbMicroscopyProduct product ) throws mbDataSourceException {
        Vector<String> dataList = new Vector<String>();
        try  {

            dataList.add("CCDB URL: "+ product.getCCDB_URL());
            dataList.add("Cell Type: "+ product.getCell_type());
            dataList.add("Collaborators: "+ product.getCollaborators());
            dataList.add("Experiment purpose: "+ product.getExperiment_purpose());
            dataList.add("Image2D file size: "+ product.getImage2D_datafile_file_size_bytes());
            dataList.add("Image name: "+ product.getImage_base_name());
            dataList.add("Instrument: "+ product.getInstrument());
            dataList.add("Leader: "+ product.getLeader());
            dataList.add("Area: "+ product.getOrgan());
            dataList.add("Product Type: "+ product.getProduct_Type());
            dataList.add("Project Name: "+ product.getProject_Description());
            dataList.add("Publications: "+ product.getPublications());
            dataList.add("Tissue: "+ product.getRegion());
            dataList.add("Species: "+ product.getSpecies());
            dataList.add("Structure: "+ product.getStructure());
            dataList.add("System: "+ product.getSystem());

        } catch (Exception ex) {
            String msg = "Errror loading result from CCDB: ";
            throw new mbDataSourceException( msg + ex.getMessage() );            
        }        
        return dataList;
    }
    
}

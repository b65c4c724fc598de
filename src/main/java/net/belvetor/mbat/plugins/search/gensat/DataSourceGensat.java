/*
 * Sends one query to the GENSAT web service and turns the XML reply into gene, gene-expression
 * structure and image-series objects grouped into query results. searchByQueryTerms first settles
 * the endpoint, calling loadConnectStr when the URL is null or empty, and builds the service
 * locator. It then maps each search parameter onto a GensatParam, using UMD lookups for vocabulary
 * terms, and makes one getImage2D call. The reply is walked gene by gene, and getImg2DTypeMap
 * builds the cell, atlas and Nissl images of each series. All results go into one vector in
 * document order: expression and image-series results for each image-series node, then the gene
 * result.
 */
package net.belvetor.mbat.plugins.search.gensat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.belvetor.common.xml.XMLHelper;
import net.belvetor.mbat.core.datatypes.AgeRange;
import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.Gene;
import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2D.URL_TYPES;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.Image2DSeries.IMAGE_TYPE;
import net.belvetor.mbat.core.datatypes.Structure;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbQueryResult;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;
import net.belvetor.mbat.search.dataengine.mbDataSourceHTTP;
import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.SearchParam;
import net.belvetor.mbat.search.metadata.UMD;
import net.belvetor.mbat.search.metadata.UMDKeyTerm;
import net.belvetor.mbat.security.BasicLoginCredential;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Data Source class for GENSAT
 */
public class DataSourceGensat extends mbDataSourceHTTP {
	/**
	 * Source identifier passed to every UMD lookup, so user terms are translated into this
	 * source's vocabulary.
	 */
	private int m_sID=13;
	private final String SRC_NAME = "Gensat";
	/**
	 * Registered as the data source code by the constructor.
	 */
	private final String SRC_SHORT_DESC = "GENR";
	private final String SRC_LONG_DESC = "GENSAT Project at Rockefeller University";
	/**
	 * Prefix joined to the atlas and Nissl file names that getImg2DTypeMap derives from stage and
	 * position.
	 */
	protected static final String GENSAT_ATLAS_BASE_URL = "http://www.gensat.org/atlas/";

	protected static final String GENE_KEY="gene";
	protected static final String LEVEL_KEY="level";
	protected static final String STRUCT_KEY="region";
	protected static final String EXP_KEY="expression_level";
	
	/**
	 * Replaced at the start of each searchByQueryTerms call with a locator for the current URL,
	 * and read only within that call.
	 */
	private GensatFullSourceService services; 

	/**
	 * Collects the translated query values for a single getImage2D call; a field left null is
	 * passed to the service as null. celltype, subtype, expressionpattern and technique are not
	 * assigned anywhere in this class, so they are always sent as null.
	 */
	private class GensatParam{
		public String geneSymbol=null;
		public String geneName = null;
		public String strain = null;
		public String species = null;
		public String sex = null;
		public String project = null;
		public String tissue = null;
		public String expressionlevel = null;
		public String plane = null;
		/**
		 * Filled by dev2Age from a stage parameter; when no stage was given, a default AgeRange is
		 * put here just before the service call so that its stage field can be read.
		 */
		public AgeRange devStage;
		public String expressionpattern = null;
		public String technique = null;
		public String celltype = null;
		public String subtype = null;  
	}
	
	/**
	 * Holds the reference given to the constructor, which is null for the no-argument constructor.
	 */
	private DataSourceRef sourceRef=null;

	public DataSourceGensat() throws mbDataSourceException {
		this(null);
	}

	/**
	 * Sets the code from SRC_SHORT_DESC so the engine can identify this source by that code.
	 */
	public DataSourceGensat(DataSourceRef ref)
	throws mbDataSourceException {
		this.sourceRef=ref;
		this.setCode(SRC_SHORT_DESC);
	}
	/**
	 * Of the three search kinds, only query-term search is answered; the keyword and semantic
	 * searches return empty vectors.
	 */
	public boolean hasQueryTermSearch(){
		return true;
	}
	public boolean hasKeywordSearch(){
		return false;
	}
	public boolean hasSemanticSearch(){
		return false;
	}
	/**
	 * Sets the fixed endpoint; searchByQueryTerms calls this only when no URL has been set or the
	 * URL is empty.
	 */
	public void loadConnectStr(){
		this.setURL("http://axis-host.example:8080/axis/GensatFullSource.jws");

	}
	
	/**
	 * Takes no parameters.
	 */
	public void loadParams(){
		
	}
	/**
	 * The credential is ignored; the service call carries no login data.
	 */
	public void setCredential(BasicLoginCredential userCredential){
		
	}

	/**
	 * Errors while creating the locator are rethrown with a "Gensat web services error: " prefix.
	 * Every later failure, including the "No records found." case, is printed and rethrown as a
	 * new mbDataSourceException that carries only the original message. If the XML cannot be
	 * turned into a document, the method returns null rather than an empty vector, so callers must
	 * handle both.
	 */
	public Vector<mbQueryResult> searchByQueryTerms(
			Vector<SearchParam> vSearchParams)
	throws mbDataSourceException {

		String experiementalType = "";
		// Create connection to web service
		try {
			if (this.getURL() == null)
				this.loadConnectStr();
			else if (this.getURL().equalsIgnoreCase(""))
				this.loadConnectStr();
			
			String urlString = this.getURL();
			// Any failure here, including a malformed URL, is wrapped before any parameter is
			// read.
			services = new GensatFullSourceServiceLocator(urlString);
		} catch (Exception e) {
			String msg = "Gensat web services error: ";
			throw new mbDataSourceException(msg + e.getMessage());
		}

		// Translate query terms to GENSAT params
		GensatParam gensatParam = new GensatParam();
		Iterator<SearchParam> itr = vSearchParams.iterator();
		while(itr.hasNext()){
			SearchParam param = itr.next();		
			String paramCode=param.getCode();
			String paramDesc=param.getDesc();
			// A parameter with no code takes the code of the root of its parent chain. For
			// example, a child whose code is null, under a root whose code is "CNS", is handled by
			// the tissue branch. Its own description is still used for matching.
			if (paramCode==null)
			{
				boolean done=false;				
				SearchParam currParam=param;
				while (done==false)
				{
					if (currParam.getParent()!=null)
						currParam=(SearchParam) currParam.getParent();
					else 
					{
						paramCode=currParam.getCode();
						done=true;
					}
				}			
			}
			// Normalised to "" so the equals checks below do not fail on a null description.
			if(paramDesc==null)
				paramDesc = "";

			// Branches are tried in order and the first match wins. A later parameter of the same
			// kind overwrites an earlier one. The gene symbol is lower-cased, so "Pcp2" is sent as
			// "pcp2".
			if(paramCode.equals("gene_symbol") || paramDesc.equals("gene_symbol") ){
				String geneSymNew=(String) param.getValue();
				gensatParam.geneSymbol = geneSymNew.toLowerCase();
			}
			else if(paramCode.equals("Gene Name") || paramDesc.equals("Gene Name")){
				gensatParam.geneName=(String) param.getValue();
			}
			else if(paramCode.equals("strains") || paramDesc.equals("strains")){
				// A value of "any", in any case, leaves the strain filter null. Any other value is
				// mapped through UMD, and only the first returned term is used.
				String strain=(String) param.getValue();
				if (strain.equalsIgnoreCase("any") == false)
				{
					UMDKeyTerm[] paramTerms = UMD.getKeyTerms(m_sID, strain, param.getID());
					gensatParam.strain = paramTerms[0].term;
				}

			}
			else if(paramCode.equals("gender") || paramDesc.equals("gender")){
				String sex=(String) param.getValue();
				if (sex.equalsIgnoreCase("any") == false){
					UMDKeyTerm[] paramTerms = UMD.getKeyTerms(m_sID, sex, param.getID());
					gensatParam.sex = paramTerms[0].term;
				}

			}
			else if(paramCode.equals("developmental stage_age") || paramDesc.equals("developmental stage_age")){
				// The stage term is turned into an AgeRange by dev2Age. Only its stage string is
				// sent to the service.
				String stage=(String) param.getValue();
				if (stage.equalsIgnoreCase("any") == false)
				{
					UMDKeyTerm[] paramTerms = UMD.getKeyTerms(m_sID, stage, param.getID());
					gensatParam.devStage=dev2Age(paramTerms);
				}

			}
			else if(paramCode.equals("project") || paramDesc.equals("project")){
				// The project is stored, but it is not one of the arguments of getImage2D.
				gensatParam.project=(String) param.getValue();

			}
			else if(paramCode.equalsIgnoreCase("tissue_structure")
					|| paramCode.equalsIgnoreCase("CNS")
					|| paramCode.equalsIgnoreCase("other_body_part")) {

				// Tissue is matched only by code, case-insensitively, and not by description. The
				// value is capitalised before the anatomical lookup, so "CEREBELLUM" becomes
				// "Cerebellum", and is then replaced by the first term returned.
				String tissue = (String) param.getValue();
				if (tissue.equalsIgnoreCase("any") == false) {

					gensatParam.tissue = toCapWord(tissue);
					UMDKeyTerm[] paramTerms = UMD.getAnatomicalTerms(m_sID, gensatParam.tissue, param.getID(),"", "");
					gensatParam.tissue = paramTerms[0].term;
				}
			}
			else if(paramCode.equals("species") || paramDesc.equals("species")){
				// Unlike strain, sex and stage, species has no "any" check, so every species value
				// goes through the UMD lookup.
				String species=(String) param.getValue();
				UMDKeyTerm[] paramTerms = UMD.getKeyTerms(m_sID, species, param.getID());
				gensatParam.species = paramTerms[0].term;
			} 
			else if(paramCode.equals("experimental type") || paramDesc.equals("experimental type")){
				// The experimental type is recorded only in a local variable and does not reach
				// the query.
				experiementalType="experimental type";
				
			}
			else if(paramCode.equals("expression level")){
				// Expression level and plane are matched by exact code only and are sent
				// unchanged, without a UMD lookup.
				gensatParam.expressionlevel = (String)param.getValue();
			}
			else if(paramCode.equals("Image 2D Gene Expression")){
				gensatParam.plane = (String)param.getValue();
			}
		}
		Document doc=null;
		// Parsing and the service call share this try, so any runtime error from here to the
		// return is wrapped by the catch at the end.
		try {
			
			// Execute queries on GENSAT service
			if (gensatParam.devStage==null)
				gensatParam.devStage= new AgeRange();
			
			
			
			// The arguments are positional, and their order differs from the field order of
			// GensatParam. For example, species comes first here, so check each position when
			// changing the call.
			String searchResult =  services.getGensatFullSource().getImage2D(gensatParam.species, gensatParam.tissue,
					gensatParam.sex, gensatParam.devStage.stage, gensatParam.plane, gensatParam.strain, gensatParam.celltype,
					gensatParam.subtype, gensatParam.geneSymbol, gensatParam.geneName, gensatParam.expressionlevel,
					gensatParam.expressionpattern, gensatParam.technique);
			// An empty or null reply is reported as an exception, not as an empty result.
			if(searchResult!=null && !(searchResult.equalsIgnoreCase("")) ){
				doc=getDOMFromXML(searchResult);
				if(doc==null) return null;
				NodeList geneList= XMLHelper.search(doc, "genes//gene");
				
				// Each list is renewed once an mbQueryResult has taken its objects, so every
				// result holds only those of the current gene or series.
				Vector<mbAnnotatedObject> objImgSeriesList = new Vector<mbAnnotatedObject>();	
				Vector<mbAnnotatedObject> objGeneExpressionList = new Vector<mbAnnotatedObject>();	
				Vector<mbAnnotatedObject> objGeneList = new Vector<mbAnnotatedObject>();	
				
				// These values carry over between genes. A gene node without a genesymbol or
				// genename keeps the previous gene's values.
				String geneSymbol="",geneName="";
				// Keyed by gene name, so a later gene with the same name replaces the earlier
				// entry.
				HashMap<String,Vector<String>> geneImageMap=new HashMap<String,Vector<String>>();
				Vector<HashMap<Structure, GeneExpression>> vStructureList=null;
				HashMap<Structure, GeneExpression> mapStructure=null;
				Vector<String> vImageSeries= null;
				Vector<String> vStructureNames= null;
				Vector<Annotation> vGeneAnnotList=null;
				
				Gene gene = null;
				// These placeholder results are replaced by a fresh mbQueryResult each time one is
				// added to the output.
				mbQueryResult resultImageSeries= new mbQueryResult();
				mbQueryResult resultGeneExpression= new mbQueryResult();
				mbQueryResult resultGene= new mbQueryResult();
				// The single output vector. For each gene it receives, in order, an expression
				// result and an image-series result for each image-series node, then the gene
				// result.
				Vector<mbQueryResult> colImgSeries=new Vector<mbQueryResult>();
			
				for(int i=0; i<geneList.getLength(); i++){
					Node geneNode=geneList.item(i);
					// Gene nodes with no children are skipped and add nothing to the output.
					if(geneNode.hasChildNodes()){
						NodeList geneNodeList=geneNode.getChildNodes();	
						// Per-gene collections. vStructureList grows over all image-series nodes
						// of one gene and is reset only here.
						vImageSeries= new Vector<String>();	
						vStructureList= new Vector<HashMap<Structure, GeneExpression>>();	
						vStructureNames= new Vector<String>();	
						vGeneAnnotList= new Vector<Annotation>();
						
						for (int j=0; j<geneNodeList.getLength(); j++) {
							String nodeName=geneNodeList.item(j).getNodeName();
							String nodeVal="";
							// An element's value is its first child's node value; an element with
							// no children yields "".
							if (geneNodeList.item(j).hasChildNodes()) {
								nodeVal=geneNodeList.item(j).getFirstChild().getNodeValue();
							}
							// The Gene object is created here. The genename branch and the image
							// series of later nodes rely on it, so a genesymbol element must
							// appear before them.
							if (nodeName.equalsIgnoreCase("genesymbol")) {
								geneSymbol=nodeVal;
								gene = new Gene(nodeVal);
								gene.setDataSource(this);
								gene.setGeneSymbol(nodeVal);
								
								// getUMDAnnotTerm turns the element name into a label, so
								// "genesymbol" becomes "Gene".
								Annotation annot = new Annotation(getUMDAnnotTerm(nodeName),nodeVal);
								vGeneAnnotList.add(annot);
							}else if (nodeName.equalsIgnoreCase("genename")) {
								geneName=nodeVal;
								gene.setGeneName(nodeVal);
								Annotation annot = new Annotation(getUMDAnnotTerm(nodeName),nodeVal);
								vGeneAnnotList.add(annot);
								
							}else if (nodeName.equalsIgnoreCase("image-series")) {
								
								String sExpression="gene-expressions//gene-expression";
								// The search runs relative to the current image-series element, so
								// only that series' expressions are read.
								NodeList geneExpressionList = XMLHelper.search(geneNodeList.item(j), sExpression);
								
								
								if(geneExpressionList!=null){
									Vector<String> structNameList=new Vector<String>();
									
									// Each gene-expression element yields one GeneExpression and
									// one GensatStructure that points to it.
									for(int r=0; r<geneExpressionList.getLength(); r++)
									{
										Vector<Annotation> geneExpressionAnnot =new Vector<Annotation>();
										Node geneExpressionNode=geneExpressionList.item(r);
										GeneExpression geneExpression = new GeneExpression();
										geneExpression.setDataSource(this);
										geneExpression.setGeneSymbol(geneSymbol);
										
										// These annotations are gathered in a separate list and
										// attached to the expression only after the structure
										// annotations are built.
										geneExpressionAnnot.add(new Annotation("Gene",geneSymbol));
										
										
										
										// Set Gene Density values
										String avgDensity = XMLHelper.searchElement(geneExpressionNode, "avgdensity");
									    geneExpressionAnnot.add(new Annotation("Gene Density",avgDensity));
										// When the text does not parse, for example "n/a",
										// avgDensity stays unset and there is no "Density Value"
										// annotation. The finally block still stores the raw text
										// as the description. Average level is handled the same
										// way below.
										try {
											Double dblAvgDensity = Double.parseDouble(avgDensity);										 
											geneExpression.setAvgDensity(dblAvgDensity);
											 geneExpressionAnnot.add(new Annotation("Density Value",dblAvgDensity.toString()));
										}
										catch (Exception e) {
											
										}
										finally{
											
											geneExpression.setDensityValDesc(avgDensity);
										}
										// Set Gene Level values
										String avgLevel = XMLHelper.searchElement(geneExpressionNode, "avglevel");
										geneExpressionAnnot.add(new Annotation("Gene Level",avgLevel));
										try {
											Double dblAvgLevel = Double.parseDouble(avgLevel);
											geneExpression.setAvgLevel(dblAvgLevel);
											geneExpressionAnnot.add(new Annotation("Level Value",dblAvgLevel.toString()));
										}catch (Exception e) {
										
									}
									finally{
										geneExpression.setLevelValDesc(avgLevel);
									}
										// Set Structure values
										String structurename= XMLHelper.searchElement(geneExpressionNode, "structurename");							
									
										String structurdid= XMLHelper.searchElement(geneExpressionNode, "structurdid");
										
										String structurelabel= XMLHelper.searchElement(geneExpressionNode, "structurelabel");
										// The age is read per expression and becomes part of the
										// structure's name and of its "Stage" annotation.
										String stage= XMLHelper.searchElement(geneExpressionNode, "age");
										Vector<Annotation> structureAnnotList=new Vector<Annotation>();
										structureAnnotList.add(new Annotation("Tissue",structurename));
										structureAnnotList.add(new Annotation("Gene",geneSymbol));
										structureAnnotList.add(new Annotation("Stage",stage));
										structureAnnotList.add(new Annotation("Gene Density",avgDensity));
										structureAnnotList.add(new Annotation("Gene Level",avgLevel));
										// Add structure names for later
										vStructureNames.add(structurename);
										
										// Add structure data
										
										String structName=stage+"-"+geneSymbol+"-"+structurename;
										// The name joins stage, symbol and structure. For example,
										// "P7", "pcp2" and "Cerebellum" give "P7-pcp2-Cerebellum".
										// It also serves as the de-duplication key below.
										GensatStructure structure = new GensatStructure(structName);
										structure.setDataSource(this);
										structure.setOrigName(structurename);
										structure.setId(structurdid);
										structure.setAbbrev(structurelabel);
										structure.setDisplayed(true);
										structure.setFiltered(false);
										structure.setImplied(false);
										
										
										// Add Annotation Data
										structure.addAnnotation(structureAnnotList);
										// The expression carries its own gene and density
										// annotations as well as the full structure annotation
										// list.
										geneExpression.addAnnotation(geneExpressionAnnot);
										geneExpression.addAnnotation(structureAnnotList);
										// Add expression data
										structure.setGeneExpresion(geneExpression);										
										
										// Add/Update structure map and list
										mapStructure= new HashMap<Structure, GeneExpression>();
										// Each structure gets its own single-entry map. The list
										// of maps is later handed to every image series built for
										// this gene.
										mapStructure.put(structure, geneExpression);
										vStructureList.add(mapStructure);
										
										
										
										// Within one image-series node, only the first structure
										// of each composite name is added to the result. Repeated
										// names still get their own map entry above.
										if(!structNameList.contains(structName)){
											structNameList.add(structName);
											objGeneExpressionList.add(structure);
										}
										
									}
									// A GENE_EXPRESSION result is appended whenever the search
									// returned a list, even an empty one. The object list is then
									// renewed for the next node.
									resultGeneExpression= new mbQueryResult();								
									resultGeneExpression.addAnnotatedObjects(mbQueryResult.DATATYPE.GENE_EXPRESSION, objGeneExpressionList);
									colImgSeries.add(resultGeneExpression);
									objGeneExpressionList = new Vector<mbAnnotatedObject>();

								}
								
								
								String sImageSeries="image-series";
								NodeList imageSeriesList = XMLHelper.search(geneNodeList.item(j), sImageSeries);
								
								if(imageSeriesList!=null){
										// Both variables carry over between series in the loop.
										// Each series is constructed with the previous series' id,
										// or "" for the first, until its own imageseriesid element
										// calls setId. A series without a plane element reuses the
										// previous plane.
										String imageseriesId="";
										String plane ="";
									
									
									for(int t=0; t<imageSeriesList.getLength(); t++)
									{
										Node imageSeriesEl=imageSeriesList.item(t);
										if(imageSeriesEl.hasChildNodes()){
											NodeList imageSeriesElList=imageSeriesEl.getChildNodes();
											// Children are needed because the name, plane and
											// annotations all come from child elements.
											GensatImageSeries imgSeries = new GensatImageSeries(imageseriesId);
											imgSeries.setDataSource(this);
											imgSeries.setGeneInfo(gene);
											// The series receives the structure maps collected so
											// far for this gene.
											imgSeries.setStructureExpression(vStructureList);

											Vector<Annotation> vSeriesAnnotList = new Vector<Annotation>();
											String stage="";
											for (int x=0; x<imageSeriesElList.getLength(); x++){
												Node imageSeriesNode = imageSeriesElList.item(x);
												String imgNodeName=imageSeriesNode.getNodeName();
												String imgNodeVal="";
												if(imageSeriesNode.hasChildNodes()){
													 imgNodeVal=imageSeriesNode.getFirstChild().getNodeValue();
												}
												// The element value overrides the id passed to the
												// constructor.
												if (imgNodeName.equalsIgnoreCase("imageseriesid")) {
													imageseriesId=imgNodeVal;
													imgSeries.setId(imgNodeVal);
												}else if(imgNodeName.equalsIgnoreCase("imageseriesdisplayname")){
													String seriesName =imgNodeVal;
													imgSeries.setSeriesName(seriesName);
												}
												else if (imgNodeName.equalsIgnoreCase("age")) {
													// The age is kept only for deriving atlas and Nissl
													// names in getImg2DTypeMap.
													stage=imgNodeVal;
												}
												else if (imgNodeName.equalsIgnoreCase("plane")) {
													plane=imgNodeVal;
													// Names are compared without case. "horizontal" maps
													// to TRANSVERSE, like "transverse", and any other
													// name, or a null value, maps to OBLIQUE.
													if (plane!=null){
														if(plane.equalsIgnoreCase("sagittal"))
															imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.SAGITTAL);
														else if (plane.equalsIgnoreCase("coronal"))
															imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.CORONAL);
														else if (plane.equalsIgnoreCase("transverse"))
															imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.TRANSVERSE);
														else if (plane.equalsIgnoreCase("horizontal"))
															imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.TRANSVERSE);
														else
															imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.OBLIQUE);
													}
													else
														imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.OBLIQUE);
												}
												// Every child except text nodes and the "Images"
												// element becomes an annotation, including those
												// handled above. The label passes through
												// getUMDAnnotTerm and toCapWord, so "age" becomes
												// "Stage" and "imageseriesid" becomes
												// "Imageseriesid".
												if (!imgNodeName.equalsIgnoreCase("#text") && !imgNodeName.equalsIgnoreCase("Images")){
													// adding other params as annotation
													Annotation annot = new Annotation(toCapWord(getUMDAnnotTerm(imgNodeName)),imgNodeVal);
													vSeriesAnnotList.add(annot);
												}
												
											}
											// Images are built from this series element with the
											// plane and stage just read.
											Vector<HashMap<Image2DSeries.IMAGE_TYPE,Image2D>> img2DTypeMap = getImg2DTypeMap(imageSeriesEl, plane,stage);
											imgSeries.setImg2DTypeMap(img2DTypeMap);
											// Add Gensat series annotations and save the object
											imgSeries.setAnnotations(vSeriesAnnotList);
											objImgSeriesList.add(imgSeries);
											
										}
									}
										// One IMAGE2D_SERIES result is appended per image-series
										// node, holding every series found under it, and the list
										// is then renewed.
										resultImageSeries= new mbQueryResult();								
										resultImageSeries.addAnnotatedObjects(mbQueryResult.DATATYPE.IMAGE2D_SERIES, objImgSeriesList);
										colImgSeries.add(resultImageSeries);
										objImgSeriesList = new Vector<mbAnnotatedObject>();
								
								
								}
								

							}
							else if(!nodeName.equalsIgnoreCase("gene-alias") && !nodeName.equalsIgnoreCase("#text")){
								// Any other child except gene-alias and text nodes becomes a gene
								// annotation, with its label mapped through getUMDAnnotTerm.
								Annotation annot = new Annotation(getUMDAnnotTerm(nodeName),nodeVal);
								vGeneAnnotList.add(annot);
								
							}
						}
						// The gene result is appended after its expression and series results, and
						// the list is renewed so the next gene's result holds only that gene.
						geneImageMap.put(geneName, vImageSeries);
						gene.addAnnotation(vGeneAnnotList);
						 objGeneList.add(gene);
						// update the result collection
						resultGene= new mbQueryResult();
						resultGene.addAnnotatedObjects(mbQueryResult.DATATYPE.GENE,objGeneList);
						colImgSeries.add(resultGene);
						objGeneList = new Vector<mbAnnotatedObject>();
					}
					
				}
						
				// The vector is empty if no gene node had children.
				return colImgSeries;
			}
			else{
				// Thrown inside the try, so the catch below prints it and rethrows it with the
				// same message.
				throw new mbDataSourceException("No records found.");
			}



			 

		} catch (Exception ex) {
			// Every exception type is caught here, including runtime errors from the parsing
			// above, and its message becomes the new exception's message.
			ex.printStackTrace();
			throw new mbDataSourceException(ex.getMessage());
		}

	}
	/**
	 * Returns an empty vector with capacity zero.
	 */
	public Vector<mbQueryResult> searchByKeyword( Vector<SearchParam> vSearchParams)	throws mbDataSourceException
	{
		//TODO: implement
		return new Vector<mbQueryResult>(0);
	}
	
	/**
	 * Returns an empty vector with capacity zero.
	 */
	public Vector<mbQueryResult> searchBySemantic( Vector<SearchParam> vSearchParams)	throws mbDataSourceException
	{
		//TODO: implement
		return new Vector<mbQueryResult>(0);
	}
	
	
	/**
	 * For each images//image element, builds one map holding three GensatImage entries. CELL uses
	 * the URLs from the XML. ATLAS and NISSL use names derived from stage and position, with the
	 * same URL for all three sizes. The result is empty when the search returns null.
	 */
	public Vector<HashMap<Image2DSeries.IMAGE_TYPE,Image2D>> getImg2DTypeMap(Node imageSeriesDoc, String plane, String stage){
		Vector<HashMap<Image2DSeries.IMAGE_TYPE,Image2D>> vImage2DTypeList=new Vector<HashMap<Image2DSeries.IMAGE_TYPE,Image2D>>();

				
		NodeList imageList= XMLHelper.search(imageSeriesDoc, "images//image");
		// The series id is read from the series element once and stamped on all three images of
		// each image.
		String seriesID= XMLHelper.searchElement(imageSeriesDoc, "imageseriesid");
				
		if(imageList!=null){
		for(int i=0; i<imageList.getLength(); i++){
			Vector<Annotation> imgAnnotList=new Vector<Annotation>();
			Node imgNode=imageList.item(i);
			String imageName= XMLHelper.searchElement(imgNode, "imagedisplayname");
			String imageID= XMLHelper.searchElement(imgNode, "imageid");
			String nisslThumbURL= XMLHelper.searchElement(imgNode, "thumbnailurl");
			String nisslMediumURL= XMLHelper.searchElement(imgNode, "imageurl");
			String nisslDownloadURL= XMLHelper.searchElement(imgNode, "downloadImagePath");
			String createdDate= XMLHelper.searchElement(imgNode, "imagecreatedate");
			String  position= XMLHelper.searchElement(imgNode, "position");
			String magnification= XMLHelper.searchElement(imgNode, "magnification");
			GensatImage imgCell = new GensatImage(imageName);
			imgCell.setDataSource(this);
			imgCell.setImageID(imageID);
			imgCell.setZoomable(false);
			HashMap<URL_TYPES,String> cellURLList=new HashMap<URL_TYPES,String>();
			cellURLList.put(URL_TYPES.THUMBNAILURL, nisslThumbURL);
			cellURLList.put(URL_TYPES.MEDIUMSIZEURL, nisslMediumURL);
			cellURLList.put(URL_TYPES.FULLSIZEURL, nisslDownloadURL);
			imgCell.setImageURLList(cellURLList);
			imgCell.setCreatedDate(createdDate);
			// Position and series id are set only when non-empty, while the annotations below
			// record them either way.
			if(!position.equals(""))
				imgCell.setPosition(position);
			if(!seriesID.equals(""))
				imgCell.setImgSeriesID(seriesID);
			
			
			// The same list is reused. The cell entries are added first, then the atlas entries,
			// and the whole list is attached to both the atlas and the Nissl image, so the Nissl
			// image's annotations carry the atlas name and URL.
			imgAnnotList.add(new Annotation("Image Name",imageName));
			imgAnnotList.add(new Annotation("Image ID",imageID));
			imgAnnotList.add(new Annotation("Thumbnail URL",nisslThumbURL));
			imgAnnotList.add(new Annotation("Image URL",nisslMediumURL));
			imgAnnotList.add(new Annotation("Image Download URL",nisslDownloadURL));
			imgAnnotList.add(new Annotation("Image Creation Date",createdDate));
			imgAnnotList.add(new Annotation("Image Position",position));
			imgAnnotList.add(new Annotation("Image Magnification",magnification));
			imgCell.addAnnotation(imgAnnotList);
			
			
			
			String atlasURL="", nisslURL="", atlasName="", nisslName="";
			
			// For the thumbnail URL
			//http://www.gensat.org/atlas/P1_NISSL_97.jpg
			//http://www.gensat.org/atlas/E14-CORD-NISSL-N5-2.jpg
			// For the full size URL
			//http://www.gensat.org/atlas/P1_ATLAS_10.jpg
			//http://www.gensat.org/atlas/E14-CORD-ATLAS-N5-3.jpg
			
			String prefix = null;
			// The prefix is the upper-cased stage cut at its first dot. For example, "p7.5" gives
			// "P7" and "e14" gives "E14".
			int endIndex = stage.indexOf(".");
			if (endIndex != -1) {
				prefix = (stage.toUpperCase()).substring(0, endIndex);
			}
			else {
				prefix = stage.toUpperCase();
			}
			
			// The check is case-sensitive. A position containing C, L or T uses the hyphenated
			// cord form, for example "E14-CORD-ATLAS-C3.jpg". Otherwise the underscore form is
			// used, for example "P1_ATLAS_97.jpg" for stage "p1" and position "97".
			if((position.contains("C"))|| (position.contains("L")) || (position.contains("T"))){
				atlasName=prefix+"-CORD-ATLAS-" +position + ".jpg";
				nisslName=prefix+"-CORD-NISSL-" +position + ".jpg";
			}
			else{
				atlasName=prefix+"_ATLAS_" +position + ".jpg";
				nisslName=prefix+"_NISSL_" +position + ".jpg";
			}
			
			// One URL stands for thumbnail, medium and full size, since the derived name has no
			// size variants.
			atlasURL=GENSAT_ATLAS_BASE_URL + atlasName;
		
			GensatImage imgAtlas = new GensatImage(atlasName);
			imgAtlas.setDataSource(this);
			imgAtlas.setImageID(imageID);
			imgAtlas.setZoomable(false);
			HashMap<URL_TYPES,String> atlasURLList=new HashMap<URL_TYPES,String>();
			atlasURLList.put(URL_TYPES.THUMBNAILURL, atlasURL);
			atlasURLList.put(URL_TYPES.MEDIUMSIZEURL, atlasURL);
			atlasURLList.put(URL_TYPES.FULLSIZEURL, atlasURL);
			imgAtlas.setImageURLList(atlasURLList);
			imgAtlas.setCreatedDate(createdDate);
			
			// Built from nisslName with the same base prefix as the atlas image, and likewise used
			// for all three sizes.
			nisslURL=GENSAT_ATLAS_BASE_URL + nisslName;
			
			GensatImage imgNissl = new GensatImage(nisslName);
			imgNissl.setDataSource(this);
			imgNissl.setImageID(imageID);
			imgNissl.setZoomable(false);
			HashMap<URL_TYPES,String> nisslURLList=new HashMap<URL_TYPES,String>();
			nisslURLList.put(URL_TYPES.THUMBNAILURL, nisslURL);
			nisslURLList.put(URL_TYPES.MEDIUMSIZEURL, nisslURL);
			nisslURLList.put(URL_TYPES.FULLSIZEURL, nisslURL);
			imgNissl.setImageURLList(nisslURLList);
			imgNissl.setCreatedDate(createdDate);
		
			
			// Derived images get position and series id under the same non-empty rule as the cell
			// image.
			if(!position.equals("")){
				imgAtlas.setPosition(position);
				imgNissl.setPosition(position);
			}
			if(!seriesID.equals("")){
				imgAtlas.setImgSeriesID(seriesID);
				imgNissl.setImgSeriesID(seriesID);
			}
			
			
			imgAnnotList.add(new Annotation("Image Name",atlasName));
			imgAnnotList.add(new Annotation("Thumbnail URL",atlasURL));
			imgAnnotList.add(new Annotation("Image URL",atlasURL));
			imgAnnotList.add(new Annotation("Image Download URL",atlasURL));
			imgAnnotList.add(new Annotation("Image Creation Date",createdDate));
			imgAnnotList.add(new Annotation("Image Position",position));
			imgAtlas.addAnnotation(imgAnnotList);
			imgNissl.addAnnotation(imgAnnotList);
			
			
			// A fresh map for each image, so each vector element describes exactly one position.
			HashMap<Image2DSeries.IMAGE_TYPE, Image2D> imgMap= new HashMap<Image2DSeries.IMAGE_TYPE, Image2D>();
			imgMap.put(IMAGE_TYPE.CELL, imgCell);
			imgMap.put(IMAGE_TYPE.ATLAS, imgAtlas);
			imgMap.put(IMAGE_TYPE.NISSL, imgNissl);
			vImage2DTypeList.add(imgMap );
		}
			return vImage2DTypeList;
		}
		else
			return vImage2DTypeList;
		
		}
	
	/**
	 * Lower-cases the word, then upper-cases its first character, so "CEREBELLUM" and "cerebellum"
	 * both become "Cerebellum". Null is returned unchanged.
	 */
	private String toCapWord(String word){
		if (word != null) {
			word = word.toLowerCase();
			return word.substring(0,1).toUpperCase().concat(word.substring(1));
		}
		return word;
	}
	
	/**
	 * Uses only the first term. Stage comes from getTerm and desc from key. Min and max are parsed
	 * as integers and left at their defaults when absent or unparsable; for example, min "0" and
	 * max "7" give 0 to 7 days. Null or empty input returns a default AgeRange without a unit.
	 */
	private AgeRange dev2Age(UMDKeyTerm[] terms){
		AgeRange range=new AgeRange();
		
		if((terms!=null)&&(terms.length>0)){
			range.stage=terms[0].getTerm();
			range.desc=terms[0].key;
			if (terms[0].min!=null)
			{	
				try{
					range.ageMin=Integer.parseInt(terms[0].min);
				}
				catch(Exception e)
				{
				}
				
			}
			if (terms[0].max!=null)
			{	
				try{
					range.ageMax=Integer.parseInt(terms[0].max);
				}
				catch(Exception e)
				{
					// do nothing
				}
			}
			range.ageUnit=AgeRange.AGE_UNIT.day;
			
		}
		return range;
	}

	/**
	 * Reads nine link elements under the gene node's first child and pairs each value with its
	 * element name as the annotation label.
	 */
	private Vector<Annotation> getPubInfo(Node geneNode){
		Vector<Annotation> pubAnnotList= new Vector<Annotation>();
		String mgiID="mgiURL";
		String entrezID="entrezURL";
		String unigeneID="unigeneURL";
		String genepaintID="genepaintURL";
		String keggID="keggURL";
		String gnfID="gnfatlasURL";
		String amigoID="amigoURL";
		String mgiexpressID= "mgiexpressURL";
		String pubmedID="pubmedURL";

		String mgiURL= XMLHelper.searchElement(geneNode.getChildNodes().item(0), mgiID);
		String entrezURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), entrezID);
		String unigeneURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), unigeneID);
		String genePaintURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), genepaintID);
		String keggURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), keggID);
		String gnfURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), gnfID);
		String amigoURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), amigoID);
		String mgiexpressURL= XMLHelper.searchElement(geneNode.getChildNodes().item(0), mgiexpressID);
		String pubmedURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), pubmedID);

		pubAnnotList.add(new Annotation(mgiID,mgiURL));
		pubAnnotList.add(new Annotation(entrezID,entrezURL));
		pubAnnotList.add(new Annotation(unigeneID,unigeneURL));
		pubAnnotList.add(new Annotation(genepaintID,genePaintURL));
		pubAnnotList.add(new Annotation(keggID,keggURL));
		pubAnnotList.add(new Annotation(gnfID,gnfURL));
		pubAnnotList.add(new Annotation(amigoID,amigoURL));
		pubAnnotList.add(new Annotation(mgiexpressID,mgiexpressURL));
		pubAnnotList.add(new Annotation(pubmedID,pubmedURL));


		return pubAnnotList;
	}
	/**
	 * Matches case-sensitive prefixes in order, and the first match wins. For example, "agegroup"
	 * becomes "Stage" and "sexratio" becomes "Sex". A term with no matching prefix is returned
	 * unchanged.
	 */
	protected static String getUMDAnnotTerm (String term){
		if(term.startsWith("sex"))	
			return "Sex";
		
		if(term.startsWith("treatmenttype"))
			return "Stain Type";
		
		if(term.startsWith("age"))
			return "Stage";
		
		if(term.startsWith("strain"))
			return "Strain";
		
		if(term.startsWith("technique"))
			return "Technique";
		
		if(term.startsWith("genesymbol")) 
			return "Gene";
		if(term.startsWith("genename"))
			return "Gene Name";
		
		if(term.startsWith("plane"))
			return "Plane";
		
		if(term.startsWith("species"))
			return "Species";
		
		return term;
	}
}

/*
 * Runs keyword searches against the NCBI Entrez E-utilities on the gensat database and turns the
 * reply into image results. searchByKeyword takes the "keywords" parameter and builds an esearch
 * request limited by MAX_REC. parseResult joins the returned Ids and makes one esummary request,
 * and getResult turns each DocSum into a GensatImage with three size URLs and one annotation per
 * named Item. The base URL is loaded lazily through loadConnectStr when getURL is null or empty,
 * so that check runs before any URL is built. searchByQueryTerms maps menu parameters into a
 * GensatParam through UMD lookups, and semantic search returns an empty vector.
 */
package net.belvetor.mbat.plugins.search.gensatentrez;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.belvetor.common.xml.XMLHelper;
import net.belvetor.mbat.core.datatypes.AgeRange;
import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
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

public class DataSourceGensatEntrez extends mbDataSourceHTTP 
{
  /**
   * Passed as the first argument to every UMD lookup in searchByQueryTerms.
   */
  private int m_sID = 13;

  /**
   * Sent as retmax in both the esearch and the esummary URL.
   */
  private final int MAX_REC=500; // max number of records returned
  private final String SRC_NAME = "Gensat";
  private final String SRC_SHORT_DESC = "GENNCBI";
  private final String SRC_LONG_DESC = "GENSAT at NCBI";
  /**
   * getResult appends "id=<imageID>" and then a mode/action pair to build the thumbnail, medium
   * and full-size image URLs.
   */
  private final String GENSAT_HTTP_SITE = "http://www.ncbi.nlm.nih.gov/projects/gensat/gensat_img.cgi?";

  protected static final String GENE_KEY="gene";
  protected static final String LEVEL_KEY="level";
  protected static final String STRUCT_KEY="region";
  protected static final String EXP_KEY="expression_level";

  /**
   * Filled field by field in searchByQueryTerms. A field left null means its parameter was absent
   * or, for the UMD-mapped ones, set to "any".
   */
  private class GensatParam
  {
    public String geneSymbol=null;
    public String geneName=null;
    public String strain=null;
    public String species=null;
    public String sex=null;
    public String project=null;
    public String tissue=null;
    public String expressionlevel=null;
    public String plane=null;
    public AgeRange devStage;
    public String expressionpattern=null;
    public String technique=null;
    public String celltype=null;
    public String subtype=null;
  }

  /**
   * Set by the constructor, so it is null when the no-argument constructor is used.
   */
  private DataSourceRef sourceRef=null;

  /** 
   * Constructor
   */
  public DataSourceGensatEntrez() throws mbDataSourceException
  {
    // Delegates with a null DataSourceRef.
    this(null);
  }

  /** 
   * Constructor
   */
  public DataSourceGensatEntrez(DataSourceRef ref) throws mbDataSourceException
  {
    sourceRef=ref;
    // The code string is the same value as SRC_SHORT_DESC.
    setCode("GENNCBI");
  }

  /**
   * @return The flag indicating if a data source support query term search
   */
  public boolean hasQueryTermSearch()
  {
    return false;
  }

  /**
   * @return The flag indicating if a data source support keyword search
   */
  public boolean hasKeywordSearch()
  {
    // Keyword search is the only kind advertised as supported, and searchByKeyword is the method
    // that queries the remote service.
    return true;
  }

  /**
   * @return The flag indicating if a data source support semantic search
   */
  public boolean hasSemanticSearch()
  {
    return false;
  }

  /**
   * Reload connection string
   */
  public void loadConnectStr()
  {
    // The base ends with a slash, so endpoint names such as "esearch.fcgi?" are appended to it
    // directly.
    setURL("http://eutils.ncbi.nlm.nih.gov/entrez/eutils/");
  }
  
  /**
   * Reload input parameters from search menus
   */
  public void loadParams()
  {
  }
  
  /**
   * Credentials are ignored, and the Entrez requests carry no login.
   */
  public void setCredential(BasicLoginCredential userCredential) {}

  /*************************************************************
   * Search by query terms
   *************************************************************/
  public Vector<mbQueryResult> searchByQueryTerms(Vector<SearchParam> vSearchParams) throws mbDataSourceException
  {
    String experiementalType="";
    try
    {
      // The null test comes first so that equalsIgnoreCase is never called on a null URL. Either
      // case reloads the fixed E-utilities base.
      if (this.getURL() == null)
      {
        this.loadConnectStr();
      }
      else if (this.getURL().equalsIgnoreCase(""))
      {
        this.loadConnectStr();
      }
      this.getURL();
    }
    catch (Exception e)
    {
      String msg = "Gensat web services error: ";
      throw new mbDataSourceException(msg + e.getMessage());
    }

    // populate params from search menu
    GensatParam gensatParam=new GensatParam();
    // Each parameter is matched on its code or its description. If the same field matches again
    // later, the later value overwrites the earlier one.
    Iterator<SearchParam> pitr=vSearchParams.iterator();
    while(pitr.hasNext())
    {
      SearchParam param = (SearchParam) pitr.next();
      String paramCode = param.getCode();
      String paramDesc = param.getDesc();

      // Some code may be null, so take the code of the topmost parent
      if(paramCode==null)
      {
        boolean done=false;
        SearchParam currParam=param;
        // Walks up getParent until it reaches a parameter with no parent and uses that root's
        // code. For example, a child of a child of a root coded "CNS" is handled as "CNS".
        while(!done)
        {
          if(currParam.getParent()==null)
          {
            paramCode=currParam.getCode();
            done=true;
          }
          else
          {
            currParam=(SearchParam)currParam.getParent();
          }
        }
      }

      // Replaced with an empty string so the paramDesc.equals comparisons below can run.
      if(paramDesc==null)
      {
        paramDesc="";
      }

      if (paramCode.equals("gene_symbol") || paramDesc.equals("gene_symbol"))
      {
        String geneSymNew = (String)param.getValue();
        // The symbol is stored lowercased, so "Calb1" becomes "calb1".
        gensatParam.geneSymbol = geneSymNew.toLowerCase();
      }
      else if(paramCode.equals("Gene Name")||paramDesc.equals("Gene Name"))
      {
        gensatParam.geneName=(String)param.getValue();
      }
      else if (paramCode.equals("strains") || paramDesc.equals("strains"))
      {
        String strain=(String)param.getValue();
        // The word "any", in any case, leaves the field null. Any other value is mapped through
        // UMD.getKeyTerms and only the first returned term is kept.
        if(!strain.equalsIgnoreCase("any"))
        {
          UMDKeyTerm[] paramTerms=UMD.getKeyTerms(m_sID, strain, param.getID());
          gensatParam.strain=paramTerms[0].term;
        }
      }
      else if (paramCode.equals("gender") || paramDesc.equals("gender"))
      {
        String sex=(String)param.getValue();
        if(!sex.equalsIgnoreCase("any"))
        {
          UMDKeyTerm[] paramTerms=UMD.getKeyTerms(m_sID, sex, param.getID());
          gensatParam.sex=paramTerms[0].term;
        }
      }
      else if (paramCode.equals("developmental stage_age") || paramDesc.equals("developmental stage_age"))
      {
        String stage=(String)param.getValue();
        if(!stage.equalsIgnoreCase("any"))
        {
          UMDKeyTerm[] paramTerms=UMD.getKeyTerms(m_sID, stage, param.getID());
          gensatParam.devStage=dev2Age(paramTerms);
        }
      }
      else if (paramCode.equals("project") || paramDesc.equals("project"))
      {
        gensatParam.project=(String)param.getValue();
      }
      else if (paramCode.equalsIgnoreCase("tissue_structure") || paramCode.equalsIgnoreCase("CNS") || paramCode.equalsIgnoreCase("other_body_part"))
      {
        String tissue=(String)param.getValue();
        if(!tissue.equalsIgnoreCase("any"))
        {
          // The value is first normalised by toCapWord, so "CEREBELLUM" becomes "Cerebellum". It
          // is then looked up as an anatomical term and replaced by the first match.
          gensatParam.tissue=toCapWord(tissue);
          UMDKeyTerm[] paramTerms=UMD.getAnatomicalTerms(m_sID, gensatParam.tissue, param.getID(),"", "");
          gensatParam.tissue=paramTerms[0].term;
        }
      }
      else if (paramCode.equals("species") || paramDesc.equals("species"))
      {
        // Species has no "any" check, so its value is always looked up.
        String species=(String)param.getValue();
        UMDKeyTerm[] paramTerms=UMD.getKeyTerms(m_sID, species, param.getID());
        gensatParam.species=paramTerms[0].term;
      }
      else if (paramCode.equals("experimental type") || paramDesc.equals("experimental type"))
      {
        experiementalType="experimental type";
      }
      else if(paramCode.equals("expression level"))
      {
        gensatParam.expressionlevel=(String)param.getValue();
      }
      else if (paramCode.equals("Image 2D Gene Expression"))
      {
        gensatParam.plane=(String)param.getValue();
      }
    }

    Document doc=null;
    try
    {
      // A missing stage is replaced by a default AgeRange.
      if (gensatParam.devStage==null)
      {
        gensatParam.devStage=new AgeRange();
      }
      return null;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
      throw new mbDataSourceException(ex.getMessage());
    }
  }

  /*************************************************************
   * Search by keyword(s)
   *************************************************************/
  public Vector<mbQueryResult> searchByKeyword(Vector<SearchParam> vSearchParams) throws mbDataSourceException
  {
    String keywords = null;
    String baseURL = "";
    try
    {
      // Same lazy loading as in searchByQueryTerms. baseURL keeps the result for building the
      // request.
      if (this.getURL() == null)
      {
        this.loadConnectStr();
      }
      else if (this.getURL().equalsIgnoreCase(""))
      {
        this.loadConnectStr();
      }
      baseURL = this.getURL();
    }
    catch (Exception e)
    {
      String msg = "Gensat web services error: ";
      throw new mbDataSourceException(msg + e.getMessage());
    }

    Vector<SearchParam> vSearchParamsClone = (Vector<SearchParam>) vSearchParams.clone();
    Iterator<SearchParam> pitr = vSearchParamsClone.iterator();
    while (pitr.hasNext())
    {
      SearchParam searchParam = (SearchParam) pitr.next();
      // Matched case-insensitively. If several "keywords" parameters are present, the last one
      // wins.
      if (searchParam.getCode().equalsIgnoreCase("keywords"))
      {
        keywords = (String)searchParam.getValue();
      }
    }
    if (keywords != null)
    {
      try
      {
        // For "calb Cerebellum", URLEncoder gives "calb+Cerebellum", and the URL becomes base +
        // "esearch.fcgi?db=gensat&retmax=500&term=calb+Cerebellum".
        String urlString = baseURL + "esearch.fcgi?db=gensat&retmax="+MAX_REC+"&term="+URLEncoder.encode(keywords, "UTF-8");
        Document jdomDoc = getDOM(urlString);
        if (jdomDoc != null)
        {
          return parseResult(jdomDoc);
        }
        else
        {
          // This exception is caught by the catch below and rethrown with the connection message
          // prefixed.
          throw new mbDataSourceException("Invalid url.");
        }
      }
      catch (Exception ex)
      {
        throw new mbDataSourceException("Error occurs when connecting to Gensat(Entrez) database: " + ex.getMessage());
      }
    }
    else
    {
      // Reached when no parameter has the code "keywords".
      throw new mbDataSourceException("keyword term not found.");
    }
  }

  /*************************************************************
   * Search by semantic terms
   *************************************************************/
  public Vector<mbQueryResult> searchBySemantic(Vector<SearchParam> vSearchParams) throws mbDataSourceException
  {
    return new Vector<mbQueryResult>(0);
  }

  /*************************************************************
   * Parse data returned from Gensat database
   *************************************************************/
  private Vector<mbQueryResult> parseResult(Document jdomDoc) throws mbDataSourceException
  {
    String geneSymbol = "";
    String geneName = "";
    NodeList nodeList = null;
    // The reply must contain eSearchResult. A missing or zero Count throws "No record found.", so
    // an empty search never reaches esummary.
    NodeList rootNode = XMLHelper.search(jdomDoc, "eSearchResult");
    if (rootNode == null)
    {
      throw new mbDataSourceException("Invalid returned result format.");
    }
    String nodeVal = XMLHelper.searchElement(rootNode.item(0), "Count");
    int recCount = 0;
    if (nodeVal != null)
    {
      // A non-numeric Count throws NumberFormatException, which searchByKeyword wraps in an
      // mbDataSourceException.
      recCount = Integer.parseInt(nodeVal);
    }
    if (recCount == 0)
    {
      throw new mbDataSourceException("No record found.");
    }
    if (rootNode.getLength() > 0)
    {
      nodeList = XMLHelper.search(rootNode.item(0), "IdList");
    }
    NodeList idList = XMLHelper.search(nodeList.item(0), "Id");
    Vector<String> imageIDs = new Vector<String>();
    String imageID;
    String imageIDList = "";
    // Joins the Id texts with commas, so Ids 101, 102 and 103 become "101,102,103".
    for (int j = 0; j < idList.getLength(); j++)
    {
      imageID = idList.item(j).getFirstChild().getNodeValue();
      if (imageIDList.equalsIgnoreCase(""))
      {
        imageIDList = imageID;
      }
      else
      {
        imageIDList += "," + imageID;
      }
    }

    // get image summary at once
    String urlString = getURL() + "esummary.fcgi?db=gensat&retmax="+MAX_REC+"&id=" + imageIDList;
    try
    {
      // The URL uses getURL directly and relies on searchByKeyword having loaded it. For the Ids
      // above it ends "esummary.fcgi?db=gensat&retmax=500&id=101,102,103".
      Document jdomImageSummary = getDOM(urlString);
      if (jdomImageSummary == null)
      {
        throw new mbDataSourceException("Detailed image record not found.");
      }
      NodeList summaryResult = XMLHelper.search(jdomImageSummary, "eSummaryResult");
      return getResult(summaryResult);
    }
    catch (Exception ex)
    {
      // Any failure here, including one raised by getResult, is rethrown with this prefix.
      throw new mbDataSourceException("Error encountered when retrieving detailed image information: " + ex.getMessage());
    }
  }

  /*************************************************************
   * Get image's information and parse into mbQueryResult objects
   *************************************************************/
  private Vector<mbQueryResult> getResult(NodeList imageResult) throws mbDataSourceException
  {
    String imageID;
    GensatImage gensatImage = null;
    try
    {
      NodeList imgSummaryItem;
      NodeList summaryResult;
      String nodeName = null;
      String nodeVal = "";

      // A null NodeList gives a null return rather than an empty vector.
      if (imageResult != null)
      {
        Vector<mbAnnotatedObject> results = new Vector<mbAnnotatedObject>();
        summaryResult = XMLHelper.search(imageResult.item(0), "DocSum");
        for (int i = 0; i < summaryResult.getLength(); i++)
        {
          Node imgSummary = summaryResult.item(i);
          // DocSum elements without children are skipped and add no image.
          if (imgSummary.hasChildNodes())
          {
            // create the gensat image element
            imageID = XMLHelper.searchElement(imgSummary, "Id");
            // The DocSum Id text serves as the object's name, its image ID and the suffix of its
            // image name.
            gensatImage = new GensatImage(imageID);
            gensatImage.setDataSource(this);

            imgSummaryItem = XMLHelper.search(imgSummary, "Item");
            // get image URL
            String imageURL = GENSAT_HTTP_SITE+"id="+imageID;
            HashMap<Image2D.URL_TYPES,String> imageURLList = new HashMap<Image2D.URL_TYPES,String>();
            imageURLList.put(Image2D.URL_TYPES.THUMBNAILURL, imageURL+"&mode=icon&action=image");
            imageURLList.put(Image2D.URL_TYPES.MEDIUMSIZEURL,imageURL+"&mode=med&action=image");
            imageURLList.put(Image2D.URL_TYPES.FULLSIZEURL,imageURL+"&mode=full&action=image");
            gensatImage.setImageURLList(imageURLList);
            gensatImage.setImageID(imageID);
            gensatImage.setImageName("GensatNCBI_"+imageID);
            // Each result is a single, non-zoomable image.
            gensatImage.setNumImages(1);
            gensatImage.setZoomable(false);

            // add annotations
            for (int j = 0; j < imgSummaryItem.getLength(); j++)
            {
              nodeName = null;
              nodeVal = "";
              // The annotation name is the value of the Item's first attribute, and its data is
              // the Item's first child value. Items without attributes are dropped, and Items
              // without children get an empty value.
              if (imgSummaryItem.item(j).hasAttributes())
              {
                nodeName = imgSummaryItem.item(j).getAttributes().item(0).getNodeValue();
              }
              if (imgSummaryItem.item(j).hasChildNodes())
              {
                nodeVal = imgSummaryItem.item(j).getFirstChild().getNodeValue();
              }
              if (nodeName != null)
              {
                gensatImage.addAnnotation(new Annotation(nodeName, nodeVal));
              }
            }
            results.add(gensatImage);
          }
        }
        // Every image goes into one mbQueryResult under IMAGE2D, so the returned vector has
        // exactly one element.
        mbQueryResult queryResult = new mbQueryResult();
        queryResult.addAnnotatedObjects(mbQueryResult.DATATYPE.IMAGE2D,results);
        Vector<mbQueryResult> resultList = new Vector<mbQueryResult>();
        resultList.add(queryResult);

        return resultList;
      }
      else
      {
        return null;
      }
    }
    catch (Exception ex)
    {
      // Any parsing exception is rethrown with this prefix.
      throw new mbDataSourceException("Error when parsing Gensat result: " + ex.getMessage());
    }
  }

  /*
  *   Capitalize starting character of a word
  */
  private String toCapWord(String word)
  {
    // Lowercases the word and then uppercases its first character, so "cEREBELLUM" becomes
    // "Cerebellum". A null word is returned unchanged.
    if(word!=null)
    {
      word=word.toLowerCase();
      return word.substring(0,1).toUpperCase().concat(word.substring(1));
    }
    else
    {
      return word;
    }
  }

  /**
   * Builds an AgeRange from the first term only: the stage from getTerm, the description from key,
   * and the minimum and maximum parsed as ints. Unparseable bounds leave the default values, and
   * the unit is set to days. A null or empty array gives a default AgeRange.
   */
  private AgeRange dev2Age(UMDKeyTerm[] terms)
  {
    AgeRange range=new AgeRange();
    if(terms!=null&&terms.length>0)
    {
      range.stage=terms[0].getTerm();
      range.desc=terms[0].key;
      if(terms[0].min!=null)
      {
        try
        {
          range.ageMin=Integer.parseInt(terms[0].min);
        }
        catch(Exception e)
        {
        }
      }
      if(terms[0].max!=null)
      {
        try
        {
          range.ageMax=Integer.parseInt(terms[0].max);
        }
        catch(Exception e)
        {
        }
      }
      range.ageUnit=AgeRange.AGE_UNIT.day;
    }
    return range;
  }

  /**
   * get publication information
   */
  private Vector<Annotation> getPubInfo(Node geneNode)
  {
    Vector<Annotation> pubAnnotList=new Vector<Annotation>();
    String mgiID="mgiURL";
    String entrezID="entrezURL";
    String unigeneID="unigeneURL";
    String genepaintID="genepaintURL";
    String keggID="keggURL";
    String gnfID="gnfatlasURL";
    String amigoID="amigoURL";
    String mgiexpressID="mgiexpressURL";
    String pubmedID="pubmedURL";
    String mgiURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), mgiID);
    String entrezURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), entrezID);
    String unigeneURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), unigeneID);
    String genePaintURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), genepaintID);
    String keggURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), keggID);
    String gnfURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), gnfID);
    String amigoURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), amigoID);
    String mgiexpressURL=XMLHelper.searchElement(geneNode.getChildNodes().item(0), mgiexpressID);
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
   * Manual run of a keyword search for "calb Cerebellum". It prints each object's type and
   * annotations and, for a GensatImageSeries, the Nissl and atlas image names and URLs from every
   * map in getImg2DTypeMap.
   */
  public static void main(String[] args)
  {
    try
    {
      // create search terms
      Vector<SearchParam> searchParams = new Vector<SearchParam>();

      SearchParam param = null;
      param = new SearchParam(4, "keywords", "Keywords", -1);
      param.setValue("calb Cerebellum",false);
      
      searchParams.add(param);

      DataSourceGensatEntrez dsGensat = new DataSourceGensatEntrez();
      Vector<mbQueryResult> resultsetList = dsGensat.searchByKeyword(searchParams);

      if(resultsetList==null)
      {
        System.out.println("no result");
        return;
      }

      for(mbQueryResult resultSet:resultsetList)
      {
        for(Vector<mbAnnotatedObject>set:resultSet.getValues())
        {
          for(int i=0;i<set.size();i++)
          {
            mbAnnotatedObject image2DSeries=set.get(i);
            System.out.println("Type: " + image2DSeries.getTypeDescription());
            for(Annotation annot:image2DSeries.getAnnotations())
            {
              System.out.println(">> "+annot.getName() + ":" + annot.getData());
            }

            if(image2DSeries instanceof GensatImageSeries)
            {
              GensatImageSeries imgSeries=(GensatImageSeries)image2DSeries;
              for(int j=0;j<imgSeries.getImg2DTypeMap().size();j++)
              {
                HashMap<Image2DSeries.IMAGE_TYPE,Image2D>imgSet=imgSeries.getImg2DTypeMap().get(j);
                Image2D imageNissl=imgSet.get(Image2DSeries.IMAGE_TYPE.NISSL);
                Image2D imageAtlas=imgSet.get(Image2DSeries.IMAGE_TYPE.ATLAS);
                System.out.println(">>> "+imageNissl.getImageName());
                HashMap<Image2D.URL_TYPES,String> imgsNissl=imageNissl.getImageURLList();
                System.out.println(">>> "+imgsNissl.get(Image2D.URL_TYPES.THUMBNAILURL));
                System.out.println(">>> "+imgsNissl.get(Image2D.URL_TYPES.MEDIUMSIZEURL));
                System.out.println(">>> "+imageAtlas.getImageName());
                HashMap<Image2D.URL_TYPES,String> imgsAtlas=imageAtlas.getImageURLList();
                System.out.println(">>> "+imgsAtlas.get(Image2D.URL_TYPES.THUMBNAILURL));
              }
            } 
          }
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Maps a term by prefix, and the first test that matches decides. For example, "sex_male" gives
   * "Sex" and "agegroup" gives "Stage", while a term matching no prefix is returned as it is.
   */
  protected static String getUMDAnnotTerm(String term)
  {
    if(term.startsWith("sex")) return "Sex";
    if(term.startsWith("treatmenttype")) return "Stain Type";
    if(term.startsWith("age"))return "Stage";
    if(term.startsWith("strain")) return "Strain";
    if(term.startsWith("technique")) return "Technique";
    if(term.startsWith("genesymbol")) return "Gene";
    if(term.startsWith("genename")) return "Gene Name";
    if(term.startsWith("plane")) return "Plane";
    if(term.startsWith("species")) return "Species";
    
    return term;
  }
}

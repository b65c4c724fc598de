/*
 * Adapts the Allen Brain Atlas web service as an HTTP data source that answers structured
 * query-term searches with annotated 2D image series. searchByQueryTerms turns the search
 * parameters into an ABAParam and fetches a gene search document through the ABAapi engine. It
 * narrows that document with an XPath built by filterResult, then walks the matching gene symbols
 * and image series ids, fetching a gene document or series document for each. getImg2DTypeMap
 * turns every image of a series into cell, expression, atlas and Nissl entries, using the coronal
 * or sagittal reference atlas documents loaded in the constructor to find atlas image paths. The
 * engine's base URL is read from the connection string at construction and replaced by setURL,
 * while keyword and semantic searches return empty results.
 */
package net.belvetor.mbat.plugins.search.aba;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.belvetor.common.xml.XMLHelper;
import net.belvetor.mbat.core.datatypes.AgeRange;
import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.Gene;
import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.Probe;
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

public class DataSourceABA extends mbDataSourceHTTP {
	/**
	 * Name and descriptions of this source; the constructor passes its own "ABA" literal to
	 * setCode rather than reading these fields.
	 */
	private final String SRC_NAME = "ABA";
	private final String SRC_SHORT_DESC = "ABA";
	private final String SRC_LONG_DESC = "Allen Brain Atlas";
	
	/**
	 * Reference atlas metadata per section plane, loaded from classpath resources in the
	 * constructor; a document stays null if loading fails, and getAtlasURL then logs and finds no
	 * atlas image.
	 */
	private Document atlasCoronal;
	private Document atlasSagittal;
	
	/**
	 * Builds request URLs against its baseURL, which the constructor and setURL assign after
	 * removing any "url=" text.
	 */
	private ABAapi abaEngine;
	
	/**
	 * Passed to every UMD lookup in searchByQueryTerms so terms resolve against this source's
	 * entries.
	 */
	private int m_sID = 3; // source ID in UMD table
	
	private DataSourceRef sourceRef = null;
	
	/**
	 * Zoom values sent as text in image URLs: formatAtlasURL uses min for thumbnails, normal for
	 * medium views and max for full-size images.
	 */
	private static class ZOOM_LEVEL {
	    public static String min = "0";
	    public static String max = "5";
	    public static String normal = "3";
	}

	/**
	 * Identifiers and search URIs for outside references; getPubInfo builds gene annotations from
	 * the MGI, NCBI gene and GenSat URIs.
	 */
	public static final class mgi_source
	{
		public static final String name = "mgimarkeraccessionid";		
		public static final String label = "mgi";
		public static final String ref = "MGI:";
		final static protected String MGI_URI = "http://www.informatics.jax.org/searches/accession_report.cgi?";
	}

	public static final class ncbi_source
	{
		public static final String name = "entrezgeneid"; // name of node in gene metadata
		public static final String nucleotideName = "ncbi nucleotide";
		public static final String probeName = "ncbi probe";
		public static final String geneName = "ncbi gene";
		final static protected String NCBI_NUCLEOTIDE_URI = "http://www.ncbi.nlm.nih.gov/sites/entrez?db=nuccore&cmd=search";
		final static protected String NCBI_GENE_URI = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=gene&cmd=search";
		final static protected String NCBI_PROBE_URI = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=probe&cmd=search";
		
	}

	public static final class swissprot_source
	{
		public static final String name = "swissprot";		
		final static protected String SWISS_PROT_URI = "http://ca.expasy.org/uniprot/";		
	}

	public static final class gensat_source 
	{
		public static final String name = "gensatid";	
		final static protected String NCBI_GENSAT_URI = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=gensat&cmd=search";
	}

	/**
	 * Collected search criteria; an empty string means the criterion was not given, and
	 * filterResult also treats "any" (in any case) as no filter.
	 */
	private class ABAParam 
	{
		public String geneSym = "";
		public String geneName = "";
		public String strain = "";
		public String species = "";
		public String sex = "";
		public String project = "";
		public String tissue = ""; // tissue name    
		/**
		 * Null unless a developmental stage parameter was seen; filterResult then filters on its
		 * age bounds unless its stage is "any".
		 */
		public AgeRange devStage;
	}
		
	/**
	 * Test driver: searches for a sample gene and prints the image URLs found.
	 */	
	public static void main(String[] args)
	{
		try
		{
			// Step 1: prepare user query
	        Vector<SearchParam> searchParams = new Vector<SearchParam>();
	        
	        // Create a parameter and set its value
	        SearchParam param;
	        
	        // Codes match the branches of searchByQueryTerms; the species value is resolved
	        // through UMD, so a species term must exist there for this run to reach the search.
	        param = new SearchParam(30, "gene_symbol", "Gene Symbol", -1); // Gene Symbol=Calb1 	        
	        param.setValue("Calb1", false);
	        searchParams.add(param);
	        
	        param = new SearchParam(2, "species", "Species", -1); // species=Mouse
	        param.setValue("Mouse", true);
	        searchParams.add(param);
	        
	        param = new SearchParam(3, "strains", "Strains", -1); // strains=any
	        param.setValue("any", false);
	        searchParams.add(param);
	        
	        // Step 2: Search using the created query
	        DataSourceABA dsABA = new DataSourceABA();
	                
	        // Null comes back when no gene document is fetched; otherwise a single result holds
	        // all image series.
	        Vector<mbQueryResult> resultsetList = dsABA.searchByQueryTerms( searchParams);
	        
	        if (resultsetList == null)
	        	{ System.out.println("no result"); return; }
	        
	        // Step 3: walk through the result
	        for (mbQueryResult resultSet : resultsetList) {

	            Iterator<Vector<mbAnnotatedObject>> iterator = resultSet.getValues().iterator();
	            while (iterator.hasNext()) 
	            {
	                Vector<mbAnnotatedObject> results = iterator.next();
	                for (int i=0; i < results.size(); i++)
	                {
		                mbAnnotatedObject image2DSeries = results.get(i);
		                
		                // Only ABA image series carry the per-image type maps printed below.
		                if (image2DSeries instanceof  ABAImageSeries) 
		                {
		                	ABAImageSeries imgSeries = (ABAImageSeries)image2DSeries;
		                	// One map per image, in the order getImg2DTypeMap read the images.
		                	for (int j=0; j < imgSeries.getImg2DTypeMap().size(); j++) 
		                	{
		                		HashMap<Image2DSeries.IMAGE_TYPE , Image2D> imgSet = imgSeries.getImg2DTypeMap().get(j);
		                		Image2D imageCell = imgSet.get(Image2DSeries.IMAGE_TYPE.CELL);
		                		Image2D imageExpression = imgSet.get(Image2DSeries.IMAGE_TYPE.EXPRESSION);
		                		Image2D imageNissl = imgSet.get(Image2DSeries.IMAGE_TYPE.NISSL);
		                		Image2D imageAtlas = imgSet.get(Image2DSeries.IMAGE_TYPE.ATLAS);
		                
			                	System.out.println("image: " + imageNissl.getImageName());
			                	
			                	HashMap<Image2D.URL_TYPES, String> imgsCell = imageCell.getImageURLList();
			                	HashMap<Image2D.URL_TYPES, String> imgsExpression = imageExpression.getImageURLList();
			                	
			                	System.out.println(">>> " + imgsCell.get(Image2D.URL_TYPES.MEDIUMSIZEURL));
			                	System.out.println(">>> " + imgsExpression.get(Image2D.URL_TYPES.MEDIUMSIZEURL));
			                	
			                	// Each map holds all four image types, but atlas and Nissl URLs
			                	// are filled only when the image had a reference atlas index.
			                	if (imageAtlas != null)					                	
			                	{
			                		System.out.println(">>> " + imageAtlas.getImageName());
				                	HashMap<Image2D.URL_TYPES, String> imgsAtlas = imageAtlas.getImageURLList();
				                	HashMap<Image2D.URL_TYPES, String> imgsNissl = imageNissl.getImageURLList();
				                	
				                	System.out.println(">>> " + imgsAtlas.get(Image2D.URL_TYPES.THUMBNAILURL));
				                	System.out.println(">>> " + imgsNissl.get(Image2D.URL_TYPES.THUMBNAILURL));
			                	}
		                	}
		                	 System.out.println();
		                }
	                }
	                 
	            	
	            }
	            
	        }
	
		}
		catch (Exception ex)
		{
			// Any failure, including mbDataSourceException from the search, is printed rather than
			// rethrown.
			ex.printStackTrace();
		}
	}
		
	/**
	 * Reads only the first key term: its term becomes the stage, its key the description, and its
	 * min and max the age bounds. A bound that is null or not an integer leaves that field at
	 * whatever AgeRange sets by default, and null or empty input yields a range with nothing set.
	 * For example, min "4" and max "10" give ageMin 4 and ageMax 10.
	 */
	private AgeRange dev2Age(UMDKeyTerm[] terms)
	{
		
		AgeRange range = new AgeRange();
				
		if (terms != null && terms.length > 0) {
			range.stage = terms[0].getTerm();
			range.desc = terms[0].key;
			
			if (terms[0].min != null)
			{
				try
				{
					range.ageMin = Integer.parseInt(terms[0].min);				
				} 
				catch (Exception ex) {}
			}
			if (terms[0].max != null)
			{
				try
				{
					range.ageMax = Integer.parseInt(terms[0].max);				
				} 
				catch (Exception ex) {}
			}
			
			// The unit is set only when a term exists.
			range.ageUnit = AgeRange.AGE_UNIT.day;	
		} // if
		
		return range;
	}
	
	/**
	 * Quotes a value as an XPath string literal so quotes inside it can't alter the expression.
	 */
	private static String xpathLiteral(String value)
	{
		// Null becomes the text null, so the caller still gets a valid literal.
		if (value == null) value = "null";
		// Single quotes are used when the value has none, double quotes when it has only single
		// quotes, e.g. O'Neil becomes "O'Neil"; a value with both is split at each single quote
		// and rejoined, so a'b"c becomes concat('a', "'", 'b"c').
		if (value.indexOf('\'') < 0) return "'" + value + "'";
		if (value.indexOf('"') < 0) return "\"" + value + "\"";
		return "concat('" + value.replace("'", "', \"'\", '") + "')";
	}
	
	/**
	 * Builds one XPath over the gene search document: gene-level predicates on project and
	 * organism, then image-series predicates on strain, sex and age. It returns the union of the
	 * matching series ids and the gene symbols of their genes. With species Mouse, strain any and
	 * sex female it evaluates
	 * genes//gene[organism='Mouse']/image-series//image-series[(sex='female' or
	 * sex='F')]/../../genesymbol joined with the same path ending in /imageseriesid.
	 */
	private NodeList filterResult(Document doc, ABAParam param)
	{
		NodeList resultList = null;
		String expression = "genes//gene";
		String geneFilter = "";
		String imgseriesFilter = "";
		
		// Values that are empty or "any" add no predicate, and each added predicate is joined to
		// the previous one with and.
		if (!param.project.equals("") && !param.project.equalsIgnoreCase("any")) {
			geneFilter += "project=" + xpathLiteral(param.project);					
		}
		
		if (!param.species.equals("") && !param.species.equalsIgnoreCase("any")) {
			
			if (!geneFilter.equals("")) geneFilter += " and ";
			
			geneFilter += "organism=" + xpathLiteral(param.species);					
		}
		
		// Imageseries filter
		if (!param.strain.equals("") && !param.strain.equalsIgnoreCase("any")) 
		{
			imgseriesFilter += "strain=" + xpathLiteral(param.strain);
		}
		
		if (!param.sex.equals("") && !param.sex.equalsIgnoreCase("any")) 
		{
			// The second alternative matches the one-letter upper-case form, so female also
			// matches F and male also matches M; charAt(0) is reached only for a non-empty value.
			if (!imgseriesFilter.equals("")) imgseriesFilter += " and ";
			
			// leave in the full female, male values
			imgseriesFilter += "(sex=" + xpathLiteral(param.sex); 
			imgseriesFilter += " or sex="
					+ xpathLiteral(String.valueOf(param.sex.toUpperCase().charAt(0))) + ")";
		}	
		
		if (param.devStage != null && !param.devStage.stage.equalsIgnoreCase("any"))
		{
			// Only the numeric bounds are compared: ageMin 4 and ageMax 10 give age >= 4 and age
			// <= 10.
			AgeRange range = param.devStage;
			if (!imgseriesFilter.equals("")) imgseriesFilter += " and ";
			
			imgseriesFilter += " age >= " + range.ageMin +  "";  // age unit is not taken into account
			imgseriesFilter += " and age <= " + range.ageMax +  "";
		}
		
		// Has to filter out gene node first
		if (!geneFilter.equals(""))
		{
			// Gene predicates sit on the gene step so series of non-matching genes are excluded
			// before any series filter applies.
			expression = expression + "[" + geneFilter + "]";
		}
		
		
		expression += "/image-series//image-series";
						
		if (!imgseriesFilter.equals(""))
		{
			expression += "[" + imgseriesFilter + "]";			
		}
		
		// The series path climbs two levels to its gene's genesymbol. Because a union is a node
		// set, a gene with three matching series contributes one genesymbol node and three
		// imageseriesid nodes, and searchByQueryTerms starts a new gene at each genesymbol node.
		String fullExpression = expression + "/../../genesymbol" + " | " + expression + "/imageseriesid";
		
		resultList = XMLHelper.search(doc,  fullExpression);
		
		return resultList;
		
	}

	/**
	 * Turns a reference atlas file path into an image service URL of the requested size, or
	 * returns null when getAtlasURL found no path. THUMBNAILURL maps to zoom 0, MEDIUMSIZEURL to 3
	 * and FULLSIZEURL to 5; the mime type, zoom and path go with the template to buildUrlString.
	 */
	private String formatAtlasURL(String imagePath,
			Image2D.URL_TYPES size, Image2DSeries.IMAGE_TYPE type)
	{
		if (imagePath != null)
		{
			String args[] = new String[3];

			args[0] = ABAapi.MIME_IMAGE.toString(); // mime type
			switch(size)
			{
				case THUMBNAILURL: // thumnail
					args[1] = ZOOM_LEVEL.min;
					break;
				case MEDIUMSIZEURL: // medium
					args[1] = ZOOM_LEVEL.normal;
					break;
				case FULLSIZEURL:
					args[1] = ZOOM_LEVEL.max;
					break;
			}

			// atlas paths point to annotated images; swap in the Nissl variant
			if (type == Image2DSeries.IMAGE_TYPE.NISSL)
				imagePath = imagePath.replaceAll("Annotated", "Nissl");
			
			// replaceAll takes a regular expression, but the pattern is plain text, so every
			// occurrence of Annotated in the path is swapped.
			args[2] = imagePath;
		
			return abaEngine.buildUrlString(
					"/aba/api/image?mime=@&zoom=@&path=@", args);
		
		}
		
		return null;
	}

	/**
	 * Among atlas entries whose referenceatlasindex is at most refID it takes the last one in the
	 * node list, so with entries indexed 10, 20, 30 in that order and refID 25 it returns the file
	 * name for 20. Planes other than coronal and sagittal, a missing atlas document, or no entry
	 * at or below refID all give null.
	 */
	private String getAtlasURL(String plane, int refID)
	{
		String expression = "atlasimages//atlasimage[*/referenceatlasindex <= " + refID +"]";
		NodeList result = null;
			
		if (plane.equalsIgnoreCase("coronal"))
		{
			if (this.atlasCoronal != null)
				result =  XMLHelper.search(this.atlasCoronal, expression);
			else
				System.err.println("this.atlasCoronol = null");		
		}
		else if (plane.equalsIgnoreCase("sagittal"))
		{
			if (this.atlasSagittal != null)
				result = XMLHelper.search(this.atlasSagittal, expression);		
			else
				System.err.println("this.atlasSagittal = null");
			
		}
		if (result!=null && result.getLength() > 0)
		{
			
			int pos = result.getLength() -1;				
			Node value = result.item(pos);
			String imagePath = XMLHelper.searchElement(value, "referenceatlasfilename");
			
			return imagePath;
		}
	
		return null;
	}
	
	/**
	 * Builds the cell, expression, atlas and Nissl image entries for each image of a series.
	 * 
	 * @param imageSeriesDoc image series metadata
	 * @param plane section plane, used to pick the reference atlas
	 * @return one image-type map per image
	 */
	
	public   Vector<HashMap<Image2DSeries.IMAGE_TYPE, Image2D>> getImg2DTypeMap(Document imageSeriesDoc, String plane)
	{
		// Each map added here holds CELL, EXPRESSION, ATLAS and NISSL entries for one image, in
		// the order the images appear in the series document; a series without images yields an
		// empty vector.
		Vector<HashMap<Image2DSeries.IMAGE_TYPE, Image2D>> vImage2DTypeList = new Vector<HashMap<Image2DSeries.IMAGE_TYPE, Image2D>>();
		
		NodeList imageList = XMLHelper.search(imageSeriesDoc,  "image-series/images//image"); 	
		XMLHelper.searchElement(imageSeriesDoc, "imageseriesid");
		if (imageList != null) 
		{
			for (int i=0; i < imageList.getLength(); i++) {
				Node imgNode = imageList.item(i);
				
				
				// The four objects share the display name; only the cell and expression images get
				// the data source, image id and zoom flag.
				String imageName = XMLHelper.searchElement(imgNode, "imagedisplayname");
				ABAImage imgCell = new ABAImage(imageName);
				ABAImage imgExpression = new ABAImage(imageName);
				ABAImage imgAtlas = new ABAImage(imageName);
				ABAImage imgNissl = new ABAImage(imageName);
				
				imgCell.setDataSource(this);
				imgExpression.setDataSource(this);
				
				String imageID = XMLHelper.searchElement(imgNode, "imageid");
				imgCell.setImageID(imageID);
				imgExpression.setImageID(imageID);
				
				boolean isZoomable = true;
				imgCell.setZoomable(isZoomable);
				imgExpression.setZoomable(isZoomable);
				
				String zoomLevel = ZOOM_LEVEL.normal;
				String imagePath = "";
				String size = "";
				String imageType = "";
				String mimeImage = ABAapi.MIME_IMAGE.toString();
				
				// Array elements take the current values at creation, so later reassignment of
				// imagePath does not reach them; each URL below writes the slots it needs
				// explicitly.
				String[] downloadArgs = { mimeImage, // mime type
									zoomLevel, //  zone level
									imagePath // actual image	
								};
				
				String args[] = { imageID, //  image id 
						zoomLevel, // zoom level
						size, // size
						imageType // express, color, empty
					};
				
				String cellThumbURL = "";
				String cellZoomURL = "";
				String cellDownloadURL = "";
				String expressThumbURL = "";
				String expressZoomURL = "";
				String expressDownloadURL = "";
				
				// URL for cell image view
				HashMap<Image2D.URL_TYPES, String> cellURLList = new HashMap<Image2D.URL_TYPES, String>();
			
				imagePath = XMLHelper.searchElement(imgNode, "thumbnailurl"); // thumb nail image
				
				// Without a thumbnail path the cell thumbnail URL stays empty; otherwise the path
				// is appended directly to the engine base URL.
				if (imagePath != null) 
				{
					downloadArgs[2] = imagePath;										
					cellThumbURL = abaEngine.baseURL + imagePath;
				}
				
				// 2. Zoom image
				// http://www.brain-map.org:80/ImageWeb/GetImage?imageId=23841810&size=default&zoom=3&criteria=&pos=0&imgType=
				// http://www.brain-map.org:80/ImageWeb/GetImage?imageId=@1&size=@3&zoom=@2&criteria=&imgType=@4&pos=0
				args[0] = imgCell.getImageID();	
				// Medium cell view: image id, zoom 3, size max and an empty image type fill the
				// GetImage template.
				args[1] = ZOOM_LEVEL.normal;
				args[2] = "max";
				args[3] = ""; // Express, empty for default
				
				cellZoomURL = abaEngine.buildUrlString2("/ImageWeb/GetImage?imageId=@&zoom=@&size=@&imgType=@", args); // normal size thumnail
				
				// 3. Download image 
				// zoom level=5 for full size image
				imagePath = XMLHelper.searchElement(imgNode, "downloadImagePath");
				// The full-size cell URL uses zoom 5 and the download path, and stays empty when
				// that path is missing.
				if (imagePath != null) 
				{
					downloadArgs[1] = ZOOM_LEVEL.max;
					downloadArgs[2] = imagePath;
					
					cellDownloadURL = abaEngine.buildUrlString("/aba/api/image?mime=@&zoom=@&path=@", downloadArgs);					
				}
				cellURLList.put(Image2D.URL_TYPES.THUMBNAILURL, cellThumbURL);
				cellURLList.put(Image2D.URL_TYPES.MEDIUMSIZEURL, cellZoomURL);
				cellURLList.put(Image2D.URL_TYPES.FULLSIZEURL, cellDownloadURL);
				
				//Expression image
				HashMap<Image2D.URL_TYPES, String> expressionURLList = new HashMap<Image2D.URL_TYPES, String>();
												
				// 1. Thumbnail expression 
				// http://www.brain-map.org:80/ImageWeb/GetImage?imageId=@1&size=@2&zoom=0&criteria=&imgType=express&pos=0&l=
				// http://www.brain-map.org:80/ImageWeb/GetImage?imageId=@1&size=@3&zoom=@2&criteria=&imgType=@4&pos=0
				
				imagePath = XMLHelper.searchElement(imgNode, "expressthumbnailurl");
				// The expression URLs reuse args with type express and change only the zoom: 0 for
				// the thumbnail, 3 for the medium view and 5 for the full size.
				args[0] = imgExpression.getImageID();
				args[1] = "0"; // zoom level
				args[2] = "max";		
				args[3] = "express"; // express
				
				expressThumbURL = abaEngine.buildUrlString2("/ImageWeb/GetImage?imageId=@&zoom=@&size=@&imgType=@", args);
				
				// 2. Zoom (normal size) expression
				if (expressZoomURL.equals("")) 
				{
					// expressZoomURL is still empty when this point is reached, so the medium
					// expression URL is always built.
					args[1] = ZOOM_LEVEL.normal; // zoom level
					expressZoomURL = abaEngine.buildUrlString2("/ImageWeb/GetImage?imageId=@&zoom=@&size=@&imgType=@", args);
					imgExpression.setZoomable(true);
				}
				
				// 3. Download expression
				// zoom level=5
				imagePath = XMLHelper.searchElement(imgNode, "downloadExpressionPath");
				// The download path decides only whether a full-size expression URL is built; that
				// URL is made from the image id, not from the path.
				if (imagePath != null) 
				{
					args[1] = "5"; // zoom level
					expressDownloadURL = abaEngine.buildUrlString2("/ImageWeb/GetImage?imageId=@&zoom=@&size=@&imgType=@", args);
				}
				
				expressionURLList.put(Image2D.URL_TYPES.THUMBNAILURL, expressThumbURL);
				expressionURLList.put(Image2D.URL_TYPES.MEDIUMSIZEURL, expressZoomURL);
				expressionURLList.put(Image2D.URL_TYPES.FULLSIZEURL, expressDownloadURL);
				
				imgCell.setImageURLList(cellURLList);
				imgExpression.setImageURLList(expressionURLList);
				
				String createdDate = XMLHelper.searchElement(imgNode, "imagecreatedate");
				imgCell.setCreatedDate(createdDate);
				imgExpression.setCreatedDate(createdDate);
				
				String position = XMLHelper.searchElement(imgNode, "position");
				// Position, series id and atlas index are copied to all four images only when
				// non-empty.
				if (!position.equals("")) 
				{
					imgCell.setPosition(position);
					imgExpression.setPosition(position);
					imgAtlas.setPosition(position);
					imgNissl.setPosition(position);
				}
				
				String imgSeriesID = XMLHelper.searchElement(imgNode, "imageseriesid");
				if (!imgSeriesID.equals("")) 
				{
					imgCell.setImgSeriesID(imgSeriesID);
					imgExpression.setImgSeriesID(imgSeriesID);					
					imgAtlas.setImgSeriesID(imgSeriesID);
					imgNissl.setImgSeriesID(imgSeriesID);
					
				}
				
				// Atlas image view							
				HashMap<Image2D.URL_TYPES, String> atlasURLList = new HashMap<Image2D.URL_TYPES, String>();
				HashMap<Image2D.URL_TYPES, String> nisslURLList = new HashMap<Image2D.URL_TYPES, String>();
				
				String refAtlasIndex = XMLHelper.searchElement(imgNode, "referenceatlasindex");
				// Atlas and Nissl URL lists are filled only when the image has a reference atlas
				// index; otherwise this code sets no URL list on those two images.
				if (!refAtlasIndex.equals("")) 
				{												
					imgCell.setRefAtlasIndex(refAtlasIndex);
					imgExpression.setRefAtlasIndex(refAtlasIndex);
					imgAtlas.setRefAtlasIndex(refAtlasIndex);
					imgNissl.setRefAtlasIndex(refAtlasIndex);
					
					// The index must parse as an integer; a non-numeric value throws, and through
					// searchByQueryTerms ends the search with mbDataSourceException. The same
					// atlas path feeds all six atlas and Nissl URLs, which differ only in zoom and
					// the Nissl path swap.
					String imgURL = getAtlasURL(plane, Integer.parseInt(refAtlasIndex));
					String atlasURL = formatAtlasURL(imgURL, Image2D.URL_TYPES.THUMBNAILURL, Image2DSeries.IMAGE_TYPE.ATLAS);
					imgCell.setAtlasURL(atlasURL);		
					imgExpression.setAtlasURL(atlasURL);
					
					atlasURLList.put(Image2D.URL_TYPES.THUMBNAILURL, atlasURL);
					atlasURL = formatAtlasURL(imgURL, Image2D.URL_TYPES.MEDIUMSIZEURL, Image2DSeries.IMAGE_TYPE.ATLAS);
					atlasURLList.put(Image2D.URL_TYPES.MEDIUMSIZEURL, atlasURL);
					atlasURL = formatAtlasURL(imgURL, Image2D.URL_TYPES.FULLSIZEURL, Image2DSeries.IMAGE_TYPE.ATLAS);
					atlasURLList.put(Image2D.URL_TYPES.FULLSIZEURL, atlasURL);
				
					imgAtlas.setImageURLList(atlasURLList);
					
					// Atlas Nissl image view							
					String nisslURL = formatAtlasURL(imgURL, Image2D.URL_TYPES.THUMBNAILURL, Image2DSeries.IMAGE_TYPE.NISSL);
					nisslURLList.put(Image2D.URL_TYPES.THUMBNAILURL, nisslURL);
					nisslURL = formatAtlasURL(imgURL, Image2D.URL_TYPES.MEDIUMSIZEURL, Image2DSeries.IMAGE_TYPE.NISSL);
					nisslURLList.put(Image2D.URL_TYPES.MEDIUMSIZEURL, nisslURL);
					nisslURL = formatAtlasURL(imgURL, Image2D.URL_TYPES.FULLSIZEURL, Image2DSeries.IMAGE_TYPE.NISSL);
					nisslURLList.put(Image2D.URL_TYPES.FULLSIZEURL, nisslURL);
					
					imgNissl.setImageURLList(nisslURLList);
				}
			
				// Keying by image type lets callers such as main look up each view of an image
				// directly.
				HashMap<Image2DSeries.IMAGE_TYPE, Image2D> imgMap = new HashMap<Image2DSeries.IMAGE_TYPE, Image2D>();
				imgMap.put(Image2DSeries.IMAGE_TYPE.CELL, imgCell);
				imgMap.put(Image2DSeries.IMAGE_TYPE.EXPRESSION, imgExpression);
				imgMap.put(Image2DSeries.IMAGE_TYPE.ATLAS, imgAtlas);
				imgMap.put(Image2DSeries.IMAGE_TYPE.NISSL, imgNissl);
				vImage2DTypeList.add(imgMap);
				
			} // for
						
			return vImage2DTypeList;
		} // if
		
		return vImage2DTypeList;
	}
	
	/**
	 * Reads the MGI accession and Entrez gene ids under the node's first child and builds MGI,
	 * NCBI gene and GenSat search URLs from them. An absent id leaves its URL empty, but the
	 * annotation is still added, so the list always has three entries in that order.
	 */
	private Vector<Annotation> getPubInfo(Node geneInfoDoc)
	{
		// set gene annotation
		Vector<Annotation> pubAnnotList = new Vector<Annotation>();

		String nodeName = "mgimarkeraccessionid";
		String mgiid = XMLHelper.searchElement(geneInfoDoc.getChildNodes().item(0),
				nodeName);
		nodeName = "entrezgeneid";
		String entrezid = XMLHelper.searchElement(geneInfoDoc.getChildNodes().item(0),
				nodeName);
		
		String mgiURL = "";
		String entrezGeneURL = "";
		String gensatURL = "";
		
		if (mgiid != null) {
			// Expects the accession to start with the four-character prefix MGI:, so MGI:12345
			// becomes id=12345; a value shorter than four characters throws.
			mgiid = mgiid.substring(4); // remove "MGI:"
			mgiURL = mgi_source.MGI_URI + "id=" + mgiid;
		}
		
		if (entrezid != null) entrezGeneURL = ncbi_source.NCBI_GENE_URI + "&term="	+ entrezid;
		// The gensat search is built only when an entrez id is present.
		if (entrezid != null) gensatURL = gensat_source.NCBI_GENSAT_URI + "&term=" + entrezid;
				
		pubAnnotList.add(new Annotation(mgi_source.label, mgiURL));
		pubAnnotList.add(new Annotation(ncbi_source.geneName, entrezGeneURL));
		pubAnnotList.add(new Annotation("gensatid", gensatURL));
		
		return pubAnnotList;
	}
	
	private String getSagittalFile(Vector<ABASearch.Ref_Record> map, String position)
	{
		ABASearch.Ref_Record[] recList = map.toArray(new ABASearch.Ref_Record[0]);
		int count = recList.length-1;
		boolean found = false;
		ABASearch.Ref_Record rec = null;
		
		while (count > 0 && !found)
		{
			rec = recList[count];
			if (rec.position == Integer.parseInt(position))
				found = true;
			
			--count;
		}
		
		if (rec != null)
			return rec.fileName;
		else
			return null;		
	}
	
	/**
	 * Only query-term search is offered; searchByKeyword and searchBySemantic return empty
	 * vectors.
	 */
	public boolean hasKeywordSearch() {
		return false;
	}
	
	public boolean hasQueryTermSearch() {
		return true;
	}
	
	public boolean hasSemanticSearch() {
		return false;
	}
	
	/**
	 * True when the gene document has at least one gene-expression whose structurelabel equals
	 * tissue exactly; the tissue is quoted through xpathLiteral.
	 */
	private boolean isStructureExisted(Document doc, String tissue)
	{
		boolean isXisted = false;
		
		String expression = "gene/gene-expressions//gene-expression[structurelabel=" + xpathLiteral(tissue) + "]";
										
		NodeList nodeList = XMLHelper.search(doc, expression);
		if (nodeList.getLength() > 0) isXisted = true;
		return isXisted;
		
	}
	
/**
 * Delegates with a null source reference.
 */
public DataSourceABA () throws mbDataSourceException
	
	{
		this(null);
	}
	
	/**
	 * Sets the code and creates the engine before reading the connection string; when getURL is
	 * null or empty, loadConnectStr runs, which does nothing here, so the base URL is assigned
	 * only if a connection string exists or setURL is called later.
	 */
	public DataSourceABA(DataSourceRef ref) throws mbDataSourceException {
		
		this.sourceRef = ref;
		
		setCode("ABA");
		
		abaEngine = new ABAapi();
				
		if (getURL() == null) loadConnectStr();
		else if (getURL().equalsIgnoreCase("")) loadConnectStr();
		
		String sConnectStr = getURL();
		
		if (sConnectStr != null)
		{
			// Removes every "url=" occurrence, so url=X becomes X.
			String connString = sConnectStr.replace("url=", "");	
			abaEngine.baseURL = connString;
			
		}
		
	
		try {
						
			// Loading failures are swallowed and leave the matching document null, so atlas and
			// Nissl URLs for that plane come out null.
			atlasCoronal = XMLHelper.loadFromURL(this.getClass().getResource(
					"/net/belvetor/mbat/plugins/search/aba/resources/ARACoronal.xml"));
			atlasSagittal = XMLHelper.loadFromURL(this.getClass().getResource(
					"/net/belvetor/mbat/plugins/search/aba/resources/ARASagittal.xml"));
		} catch (Exception ex) {
			ex.getLocalizedMessage();
		}		
		
		ABAPreference abaPreference = new net.belvetor.mbat.plugins.search.aba.ABAPreference();		
	}

	
	/** The base URL that the search sets after construction (the manifest's baseURL) is the one queried. */
	public void setURL(String url)
	{
		super.setURL(url);
		// A null or empty URL leaves the engine's base URL unchanged; otherwise the url= text is
		// removed as in the constructor.
		if (url != null && !url.equals("")) abaEngine.baseURL = url.replace("url=", "");
	}

	public void loadConnectStr() 
	{
	}

	public void loadParams() { 
	}

	
	public Vector<mbQueryResult> searchByKeyword( Vector<SearchParam> vSearchParams)
	throws mbDataSourceException
	{
	
		return new Vector<mbQueryResult>(0);
	}

	/**
	 * Maps each parameter to an ABAParam field, runs the gene search, then walks the filtered node
	 * list to build one ABAImageSeries per matching series id. The result is a vector holding one
	 * mbQueryResult of IMAGE2D_SERIES objects, which may be empty; null comes back when no gene
	 * document is obtained, as when neither a gene symbol nor a gene name was given.
	 */
	public Vector<mbQueryResult> searchByQueryTerms(  Vector<SearchParam> vSearchParams)

			throws mbDataSourceException {

		String experiementalType = "";
		ABAParam abaParam = new  ABAParam();
		
		for (SearchParam param : vSearchParams) {
			String paramCode = param.getCode();
			String paramDesc = param.getDesc();
			// take the code from the top-level parent
			if (paramCode == null) {
				boolean done = false;
				SearchParam currParam = param;
				while (!done) {
					if (currParam.getParent() == null) {
						paramCode = currParam.getCode();
						done = true;
					} else {
						currParam = (SearchParam) currParam.getParent();
					}
				}

			}
			if (paramCode == null) {
				paramCode = "";
			}
			if (paramDesc == null) {
				paramDesc = "";
			}

			// Parameters match by code or description, exactly and case-sensitively, except the
			// tissue codes, which compare the code only and ignore case; anything unmatched is
			// skipped.
			if (paramCode.equals("gene_symbol")
					|| paramDesc.equals("gene_symbol")) {
				
				String geneSymNew = (String)param.getValue(); // Gene symbol is case sensitive
				
				// Only the first letter is raised, e.g. calb1 becomes Calb1; the rest keeps its
				// case.
				abaParam.geneSym = toCapWord(geneSymNew);

			} 
			else if (paramCode.equals("Gene Name")
					|| paramDesc.equals("Gene Name")) 
			{
				abaParam.geneName = (String) param.getValue();
			} 
			else if (paramCode.equals("strains")
					|| paramDesc.equals("strains")) {
				abaParam.strain = (String) param.getValue();
			} 
			else if (paramCode.equals("gender")
					|| paramDesc.equals("gender")) {
				abaParam.sex = (String) param.getValue();
			} 
			else if (paramCode.equals("developmental stage_age")
					|| paramDesc.equals("developmental stage_age")) 
			{				
			
				String stage = (String) param.getValue();
				// The stage text is resolved to UMD key terms for this source and converted by
				// dev2Age, which uses only the first term.
				UMDKeyTerm[] paramTerms = UMD.getKeyTerms(m_sID, stage, param.getID());
				abaParam.devStage = dev2Age(paramTerms);
				
			} 
			else if (paramCode.equals("project")
					|| paramDesc.equals("project")) {
				abaParam.project = (String) param.getValue();
			} 
			else if (paramCode.equalsIgnoreCase("tissue_structure") || 
					paramCode.equalsIgnoreCase("CNS") || 
					paramCode.equalsIgnoreCase("other_body_part")) 
			{
				// Requires at least one anatomical term from UMD; an empty array throws here,
				// before the search starts, and the first term's spelling is what
				// isStructureExisted later compares with structurelabel.
				abaParam.tissue = toCapWord((String)param.getValue()); // capitalize first letter to match database
				UMDKeyTerm[] paramTerms = UMD.getAnatomicalTerms(m_sID, abaParam.tissue, param.getID(), "", "");
				abaParam.tissue = paramTerms[0].term; // use database value
			} 
			else if (paramCode.equals("species")
					|| paramDesc.equals("species")) 
			{
				String species = (String) param.getValue();
				UMDKeyTerm[] paramTerms = UMD.getKeyTerms(m_sID, species, param.getID());
				// As with tissue, the first UMD term is used, then capitalized, e.g. mouse becomes
				// Mouse, before filterResult compares it with organism.
				abaParam.species = toCapWord(paramTerms[0].term);
			} 
			else if (paramCode.equals("experimental type")
					|| paramDesc.equals("experimental type")) {
				experiementalType = "experimental type";
			} else {
				continue; // skip this term
			}

		}
		Document doc = null;
		try {
			// Step 1: *** Search by gene symbol or gene name. **** 
			if (abaParam.geneSym == null || abaParam.geneName == null) 
					throw new Exception("Missing gene name or gene symbol.");
			// A gene symbol takes precedence; the gene name is searched only when the symbol is
			// empty.
			if (abaParam.geneSym == null || abaParam.geneSym.equals("")) 
			{
				if (abaParam.geneName != null && !abaParam.geneName.equals("")) 
				{
					doc = getDOM(abaEngine.searchGenes(abaParam.geneName));
				}
			} 
			else 
			{
				doc = getDOM(abaEngine.searchGenes(abaParam.geneSym));
				
			}
			if (doc == null) return null;
							
			// The node list interleaves genesymbol and imageseriesid nodes, as built in
			// filterResult.
			NodeList geneList = filterResult(doc, abaParam);
			
			// Filter result
			Vector<mbAnnotatedObject> imgSeriesList = new Vector<mbAnnotatedObject>();
			String geneSymbol = "";
			String geneName = "";
			HashMap<String, String[]> geneImageMap = new HashMap<String, String[]>();
			// The structure list, series list and structure names are replaced at each genesymbol
			// node, and the same objects are shared by every series that follows until the next
			// one.
			Vector<HashMap<Structure, GeneExpression>> vStructureList = null;
			Vector<String> vImageSeries = null;
			Vector<String> vStructureNames = null;
			
			Gene gene = null;
			String lastGene = "";
			boolean skipToNextGene = false;
			
			// loop all <genes> nodes
			for (int i = 0; i < geneList.getLength(); i++)
			{
				Node node = geneList.item(i);												
				String nodeName = node.getNodeName();				
				
				// A genesymbol node starts a new gene: it fetches the gene document, checks the
				// tissue and rebuilds the gene and its structure expressions before any of its
				// series are handled.
				if (nodeName.equalsIgnoreCase("genesymbol")) 
				{
					skipToNextGene = false; // reset
					
					// Get gene metadata
					geneSymbol = node.getFirstChild().getNodeValue();
					if (!lastGene.equals("") && !lastGene.equalsIgnoreCase(geneSymbol) && vImageSeries.capacity() > 0) 
					{
						// map all image series of the previous gene to this gene
						String[] imageSeriesList = vImageSeries.toArray(new String[0]); // get image series belong to this gene
						geneImageMap.put(lastGene, imageSeriesList);
					}
						
					vImageSeries = new Vector<String>();
					vStructureList = new Vector<HashMap<Structure,GeneExpression>>();
					vStructureNames = new Vector<String>();
								
					// Calss gene api here
					String urlGene = abaEngine.getGene(geneSymbol);
					Document geneInfoDoc = getDOM(urlGene);
					
					// Stop here if structure not found
					if ((!abaParam.tissue.equals("") && !abaParam.tissue.equalsIgnoreCase("any"))
							&& !isStructureExisted(geneInfoDoc, abaParam.tissue))
					{
						// With a tissue filter, a gene lacking that structure is marked skipped,
						// and its series ids are ignored until the next genesymbol resets the
						// flag.
						skipToNextGene = true;										
					}
					
					// Get all structure matching the tissue sample
					if (!skipToNextGene)
					{
						String sExpression = "gene/gene-expressions//gene-expression";
						// Without a tissue filter every gene-expression of the gene becomes a
						// structure entry.
						if (!abaParam.tissue.equals("") && !abaParam.tissue.equalsIgnoreCase("any")) sExpression += "[structurelabel=" + xpathLiteral(abaParam.tissue) + "]";
						
						NodeList geneExpressionList = XMLHelper.search(geneInfoDoc, sExpression); 
						if (geneExpressionList != null)
						{
															
							for (int r= 0; r <geneExpressionList.getLength(); r++) 
							{
								Node geneExpressionNode = geneExpressionList.item(r);
								
								HashMap<Structure, GeneExpression> structureMap = new HashMap<Structure, GeneExpression>();
								
								// set gene expression object
								GeneExpression geneExpression = new GeneExpression();
								geneExpression.setGeneSymbol(geneSymbol);
								// avgdensity and avglevel must parse as doubles; a missing or
								// malformed value throws and fails the whole search.
								Double avgDensity = Double.parseDouble(XMLHelper.searchElement(geneExpressionNode, "avgdensity"));
								geneExpression.setAvgDensity(avgDensity);
								Double avgLevel = Double.parseDouble(XMLHelper.searchElement(geneExpressionNode, "avglevel"));
								geneExpression.setAvgLevel(avgLevel);												
								Vector<Annotation> geneExpressionAnnot = new Vector<Annotation>();
								String geneid = XMLHelper.searchElement(geneExpressionNode, "geneid");
								geneExpressionAnnot.add(new Annotation("geneid",  geneid));
								geneExpression.addAnnotation(geneExpressionAnnot);
								
								// Add structure object
								Structure structure = new Structure();
								structure.setDataSource(this);
								
								String structurdid = XMLHelper.searchElement(geneExpressionNode, "structurdid");
								structure.setId(structurdid);
								
								String structurelabel = XMLHelper.searchElement(geneExpressionNode, "structurelabel");
								structure.setAbbrev(structurelabel);
								
								String structurename = XMLHelper.searchElement(geneExpressionNode, "structurename");
								structure.setOrigName(structurename);
								
								structure.setDisplayed(true);
								structure.setFiltered(false);
								structure.setImplied(false);
								
								Vector<Annotation> structureAnnot = new Vector<Annotation>();
								
								String rgb = XMLHelper.searchElement(geneExpressionNode, "rgb");
								structureAnnot.add(new Annotation("rgb",  rgb));
								structure.addAnnotation(structureAnnot);
								
								// Each structure gets its own single-entry map pairing it with its
								// expression values.
								structureMap.put(structure, geneExpression);
								vStructureNames.add(structurename);
								
								vStructureList.add(structureMap);
							} // for
						}

						// Built only for genes that are not skipped; the name comes from
						// gene/genename and the reference annotations from getPubInfo.
						gene = new Gene(geneSymbol);
						gene.setDataSource(this);
						gene.setGeneSymbol(geneSymbol);
						geneName = XMLHelper.searchElement(geneInfoDoc,	"gene/genename");
						gene.setGeneName(geneName);
						gene.addAnnotation(getPubInfo(geneInfoDoc));					
					}
				
					lastGene = geneSymbol;
					
				} // nodename
				
				// Series ids are handled only while the current gene is not skipped, and each id
				// triggers its own image series request.
				if (!skipToNextGene && nodeName.equalsIgnoreCase("imageseriesid")) 
				{
					String imageseriesId = node.getFirstChild().getNodeValue();
						
					//Call image series api here
					if (!imageseriesId.equals("")) 
					{
						// The id must parse as an integer; the series document also supplies the
						// plane that getImg2DTypeMap uses to choose the atlas.
						String urlImgSeries = abaEngine.getImageseries(Integer
								.parseInt(imageseriesId));
						Document imageSeriesDoc = getDOM(urlImgSeries);

						// *** map metadata to iamgeseries object******
						// create adn set imageseries metadata
						String plane = XMLHelper.searchElement(imageSeriesDoc, "plane"); // plane: saggital, coronal
						Vector<HashMap<Image2DSeries.IMAGE_TYPE, Image2D>> img2DTypeMap = getImg2DTypeMap(imageSeriesDoc, plane);
										
						ABAImageSeries imgSeries = new ABAImageSeries(imageseriesId);

						// set data source
						imgSeries.setDataSource(this);
		
						// set gene
						imgSeries.setGeneInfo(gene);
						
						// set structures
						imgSeries.setStructureExpression(vStructureList);
						imgSeries.setImg2DTypeMap(img2DTypeMap);
												
						String seriesId = XMLHelper.searchElement(imageSeriesDoc, "imageseriesid");
						imgSeries.setId(seriesId);
					
						String seriesName = XMLHelper.searchElement(imageSeriesDoc, "imageseriesdisplayname");
						imgSeries.setSeriesName(seriesName);
					
						// Plane text is compared ignoring case; horizontal maps to TRANSVERSE like
						// transverse, and any other value, including an empty one, maps to
						// OBLIQUE.
						if (plane.equalsIgnoreCase("sagittal"))
						{
							imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.SAGITTAL);
						}
						else if (plane.equalsIgnoreCase("coronal"))
						{
							imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.CORONAL);
						}
						else if (plane.equalsIgnoreCase("transverse"))
						{
							imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.TRANSVERSE);
						}
						else if (plane.equalsIgnoreCase("horizontal"))
						{
							imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.TRANSVERSE);
						}
						else 
						{
							imgSeries.setPlane(Image2DSeries.PLANE_ORIENTATION.OBLIQUE);
						}
						String templateid = XMLHelper.searchElement(imageSeriesDoc, "templateid");
						imgSeries.setTemplateid(templateid);
						
						imgSeries.setImg2DTypeMap(img2DTypeMap);
						
						// Set Annotation
						Vector<Annotation> vSeriesAnnotList = new Vector<Annotation>();										
											
						String sex = XMLHelper.searchElement(imageSeriesDoc, "sex");
						vSeriesAnnotList.add(new Annotation("Sex", sex));
							
						String treatmenttype = XMLHelper.searchElement(imageSeriesDoc, "treatmenttype");
						vSeriesAnnotList.add(new Annotation("Stain Type", treatmenttype));
						
						String age = XMLHelper.searchElement(imageSeriesDoc, "age");
						// The age is shown in days, so 56 becomes 56 days.
						vSeriesAnnotList.add(new Annotation("Stage", age + " days"));
							
						String strain = XMLHelper.searchElement(imageSeriesDoc, "strain");
						vSeriesAnnotList.add(new Annotation("Strain", strain));
				
						vSeriesAnnotList.add(new Annotation("Group", "control")); 
						
						// Lists every structure name of the current gene in Vector's text form,
						// e.g. [A, B].
						vSeriesAnnotList.add(new Annotation("Area", vStructureNames.toString())); 
						vSeriesAnnotList.add(new Annotation("Gene", geneSymbol)); 
						vSeriesAnnotList.add(new Annotation("Gene Name", geneName)); 
						vSeriesAnnotList.add(new Annotation("Plane", plane));
					
						vSeriesAnnotList.add(new Annotation("Image Series ID", imageseriesId));
						 
						String ncbi = XMLHelper.searchElement(imageSeriesDoc, "ncbiaccessionnumber");
						String ncbiName = "ncbi nucleotide";
						// The accession is appended as read, so an empty accession still yields a
						// nucleotide annotation whose link carries an empty term.
						String entrezNucleotide = "http://www.ncbi.nlm.nih.gov/entrez/query.fcgi?db=nucleotide&cmd=search&term=" + ncbi;
						vSeriesAnnotList.add(new Annotation(ncbiName, entrezNucleotide));
						imgSeries.setAnnotations(vSeriesAnnotList);
									
						Probe probeInfo = new Probe();
						probeInfo.setDataSource(this);
			
						String probeId = XMLHelper.searchElement(imageSeriesDoc, "probeorientation");
						probeInfo.setProbeID(probeId);
						
						String probeName = XMLHelper.searchElement(imageSeriesDoc, "riboprobename");
						probeInfo.setProbeName(probeName);
						
						String probeOrientation = XMLHelper.searchElement(imageSeriesDoc, "probeorientation");
						probeInfo.setOrientation(probeOrientation);
						
						// Each series carries exactly one probe.
						Probe[] probes = new Probe[1];
						probes[0] = probeInfo;
						imgSeries.setProbes(probes);
						
						imgSeriesList.add(imgSeries);
						
					} // if
				}// if
				
				} // for
						
			// Series from every gene go into one result object, so the returned vector has exactly
			// one element on this path.
			Vector<mbQueryResult> colImgSeries = new Vector<mbQueryResult>();
			mbQueryResult result = new mbQueryResult();
			result.addAnnotatedObjects(
					mbQueryResult.DATATYPE.IMAGE2D_SERIES, imgSeriesList);

			colImgSeries.add(result);	

			return colImgSeries;

		}// try
		catch (Exception ex) {
			// The exception is printed, then only its message is passed to the new
			// mbDataSourceException.
			ex.printStackTrace();
			throw new mbDataSourceException(ex.getMessage());
		}

	}
	
	// Handle search with Semantic Terms
	public Vector<mbQueryResult> searchBySemantic(
							Vector<SearchParam> vSearchParams) 
		throws mbDataSourceException
		{
		return new Vector<mbQueryResult>(0);
		}

	public void setCredential(BasicLoginCredential userCredential) {
	}

	/**
	 * Convert "first letter" to uppercase
	 * 
	 * @param word
	 * @return
	 */
	private String toCapWord(String word) {
		// Null and empty words come back unchanged; otherwise only the first character is
		// upper-cased, e.g. cortex becomes Cortex.
		if (word != null && !word.isEmpty()) {
			String capWord = word.substring(0, 1).toUpperCase()
					.concat(word.substring(1));

			return capWord;
		}
		return word;
	}
	
}

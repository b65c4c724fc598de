package net.belvetor.mbat.core.datatypes;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;

//TODO: Document

/** Encapsulates data for a single 2D image
 *  This class encapsulates data on any image, either:
 *  1. Atlas image, cell image, expression image, etc.
 *  2. It can have multiple URLs for different resolutions
 *  3. Member names match the naming used for data write api IO
 */

public class Image2D extends mbAnnotatedObject {
    /**
     * Data members
     */

    public enum URL_TYPES {
        THUMBNAILURL,		// URL to the 160.jpg version of the image
        MEDIUMSIZEURL,      // URL to the 1000.jpg version of the image
        FULLSIZEURL			// URL where the unique full size (raw format) files are in the SRB
    }
    ;

    private String imageID;
    private String imageName;
    private String createdDate;
    private Dimension dimension;
    
    /**
     * Private and non-static, so only Image2D code can create one. Outside callers can get
     * getDimension()'s result but cannot declare a variable of its type.
     */
    private class Dimension {
    	private int width;
    	private int height;
    }
 
    
    /**
     * Defaults to false. The tile fields below stay 0 unless set.
     */
    private boolean isZoomable=false;
    
    // The following members are populated if an Atlas image is zoomable 
    private int numTitles;
    private int numTiers;
    private int numImages;
    private int tileSize; 
    
    private String imgSeriesID;  // parent image series
    private String refAtlasIndex; // T22, C18, etc.
    private String position; // e.g., the 'Z' info from 1 um atlas
    /**
     * Null until setImageURLList() is called. The URL lookups below need it set.
     */
    private HashMap<URL_TYPES, String> imageURLList; // Collection of URLs pointing to different size images


    /**
     * mbObject methods
     */

    public String getName() {
        return imageName;
    }

    public String getTypeDescription() {
        return "Image 2D";
    }

    /**
     * Image2D methods
     */
    /**
     * Constructor
     */
    public Image2D(String imageName) {
    	
        // Leaves the URL map, dimension and ID unset.
        this.imageName = imageName;
    }
    
    public Image2D(String imageID, String imageName) {
        this.imageID = imageID;
        this.imageName = imageName;
    }


    // ///
    // Getters/Setters
    // ///
    /**
     * @return the imageID
     */
    public String getImageID() {
        return imageID;
    }

    /**
     * @param imageID the imageID to set
     */
    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    /**
     * @return the imageName
     */
    public String getImageName() {
        return imageName;
    }

    /**
     * @param imageName the imageName to set
     */
    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    /**
     * @return the createdDate
     */
    public String getCreatedDate() {
        return createdDate;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * @return the dimension
     */
    public Dimension getDimension() {
        // Null until setDimension() is called.
        return dimension;
    }

    /**
     * @param dimension the dimension to set
     */
    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    /**
     * @return the isZoomable
     */
    public boolean isZoomable() {
        return isZoomable;
    }

    /**
     * @param isZoomable the isZoomable to set
     */
    public void setZoomable(boolean isZoomable) {
        this.isZoomable = isZoomable;
    }

    /**
     * @return the numTitles
     */
    public int getNumTitles() {
        return numTitles;
    }

    /**
     * @param numTitles the numTitles to set
     */
    public void setNumTitles(int numTitles) {
        this.numTitles = numTitles;
    }

    /**
     * @return the numTiers
     */
    public int getNumTiers() {
        return numTiers;
    }

    /**
     * @param numTiers the numTiers to set
     */
    public void setNumTiers(int numTiers) {
        this.numTiers = numTiers;
    }

    /**
     * @return the numImages
     */
    public int getNumImages() {
        return numImages;
    }

    /**
     * @param numImages the numImages to set
     */
    public void setNumImages(int numImages) {
        this.numImages = numImages;
    }


    /**
     * @return the tileSize
     */
    public int getTileSize() {
        return tileSize;
    }

    /**
     * @param tileSize the tileSize to set
     */
    public void setTileSize(int tileSize) {
        this.tileSize = tileSize;
    }

    /**
     * @return the imgSeriesID
     */
    public String getImgSeriesID() {
        return imgSeriesID;
    }

    /**
     * @param imgSeriesID the imgSeriesID to set
     */
    public void setImgSeriesID(String imgSeriesID) {
        this.imgSeriesID = imgSeriesID;
    }

    /**
     * @return the refAtlasIndex
     */
    public String getRefAtlasIndex() {
        return refAtlasIndex;
    }

    /**
     * @param refAtlasIndex the refAtlasIndex to set
     */
    public void setRefAtlasIndex(String refAtlasIndex) {
        this.refAtlasIndex = refAtlasIndex;
    }

    /**
     * @return the position
     */
    public String getPosition() {
        return position;
    }

    /**
     * @param position the position to set
     */
    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * @return the imageURLList
     */
    public HashMap<URL_TYPES, String> getImageURLList() {
        return imageURLList;
    }

    /**
     * @param imageURLList the imageURLList to set
     */
    public void setImageURLList(HashMap<URL_TYPES, String> imageURLList) {
        this.imageURLList = imageURLList;
    }

	/**
	 * Return the URL for getImageURLList().get(URL_TYPES.MEDIUMSIZEURL), if it exists
	 * For mouse neuorscience atlas (one hemisphere png images), if MEDIUMSIZ URL does not exist then 
	 * get(FULLSIZEURL) or if that type does not exist, get(THUMBNAILURL) is returned
         *  
	 * @return the full URL String
	 * 
	 */
    public String getDefaultURLString()
    {
    	// The URL map must be set. Fallback order is MEDIUMSIZEURL, FULLSIZEURL, THUMBNAILURL, and
    	// an empty string counts as missing. Returns null or empty when no type has a value.
    	String sURL=this.getImageURLList().get(URL_TYPES.MEDIUMSIZEURL);
    	
    	if(null==sURL ||0==sURL.length())
    	{
    		sURL=this.getImageURLList().get(URL_TYPES.FULLSIZEURL);
    		
    	}
    	if(null==sURL ||0==sURL.length())
    	{
    		sURL=this.getImageURLList().get(URL_TYPES.THUMBNAILURL);
    		
    	}
        	
        return sURL;
    	
    }
 

    //read an Image2D image from the default URL
    public BufferedImage toBufferedImage() {
    	// Returns null when the image cannot be read, and errors go only to System.err.
    	// ImageIO.read also yields null when no installed reader can decode the data.
    	URL url=null;
    	String sURL=null;

    	try {
    		sURL=this.getDefaultURLString();
 
    		url= new URL(sURL);
    	}
    	catch(MalformedURLException e) {
    		System.err.println("Image2D::toBufferedImage: MalformedURLException: sURL= " + sURL);
    		return null;
    	}

    	BufferedImage bufferedImage=null;

    	try
    	{
    		bufferedImage =ImageIO.read(url);
    	}
    	catch(IOException e)
    	{
    		System.err.println("Image2D::toBufferedImage: error reading image from url= " + url);
    	}

    	return bufferedImage;

    }

    //read an Image2D image from the URL of the given type
    public BufferedImage toBufferedImage(URL_TYPES urlType) {
    	// Uses exactly the given URL type, with no fallback. The URL map must be set, and a
    	// missing or unreadable URL gives null.
    	URL url=null;
    	String sURL=null;

    	try {
    		sURL=this.getImageURLList().get(urlType);

    		url= new URL(sURL);
    	}
    	catch(MalformedURLException e) {
    		System.err.println("Image2D::toBufferedImage(Image2D.URL)TYPES): MalformedURLException: sURL= " + sURL);
    		return null;
    	}

    	BufferedImage bufferedImage=null;

    	try
    	{
    		bufferedImage =ImageIO.read(url);
    	}
    	catch(IOException e)
    	{
    		System.err.println("Image2D::toBufferedImage: error reading image from url= " + url);
    	}

    	return bufferedImage;

    }
}

package net.belvetor.mbat.core.datatypes;

import java.util.HashMap;
import java.util.Vector;

/**
 * Encapsulates Data for a Two Dimensional (2D) Image Series An Image Series can
 * have multiple Image types
 *
 *
 */
public class Image2DSeries extends mbAnnotatedObject {

	/**
	 * Keys of each map in img2DTypeMap, one entry per kind of image.
	 */
	public enum IMAGE_TYPE {
		ATLAS, 		// Normal brain/slice image
		NISSL, 		// Nissl staining  images,	Another Nissl image type
		EXPRESSION, // Expression image types
		CELL 		// Cell images
	}

	;

    public enum PLANE_ORIENTATION {
        SAGITTAL, // default
        CORONAL,
        TRANSVERSE, // Axial
        OBLIQUE
    }

    /**
     * SAGITTAL unless the three-argument constructor or setPlane() sets another value, which may
     * be null.
     */
    private PLANE_ORIENTATION plane = PLANE_ORIENTATION.SAGITTAL;
    private String seriesName;
    private String id; // primary key for series
    private String templateid;
    /**
     * One map per vector entry, each keyed by image type. Null until setImg2DTypeMap() is called.
     */
    private Vector<HashMap<IMAGE_TYPE, Image2D>> img2DTypeMap;
 
      
    /**
     * mbObject methods
     * These methods are required by the mbObject interface
     */
    public String getName() {
        return seriesName;
    }

    public String getTypeDescription() {
        return "Image 2D Series";
    }

    public Image2DSeries() {
    }

    public Image2DSeries(String id, String name, PLANE_ORIENTATION plane) {
        this.id = id;
        this.seriesName = name;
        this.plane = plane;
    }
    
    /**
     * Only the id is set. getName() returns null until setSeriesName() is called.
     */
    public Image2DSeries(String id) {
        this.id = id;    
    }

    /**
     * Seriesname methods
     */
    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the templateid
     */
    public String getTemplateid() {
        return templateid;
    }

    /**
     * @param templateid the templateid to set
     */
    public void setTemplateid(String templateid) {
        this.templateid = templateid;
    }

    public PLANE_ORIENTATION getPlane() {
        return plane;
    }

    public void setPlane(PLANE_ORIENTATION plane) {
        this.plane = plane;
    }

    public Vector<HashMap<IMAGE_TYPE, Image2D>> getImg2DTypeMap() {
        return img2DTypeMap;
    }

    public void setImg2DTypeMap(Vector<HashMap<IMAGE_TYPE, Image2D>> img2DTypeMap) {
        this.img2DTypeMap = img2DTypeMap;
    }
}

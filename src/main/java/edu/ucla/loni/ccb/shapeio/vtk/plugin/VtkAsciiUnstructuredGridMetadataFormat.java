/*
 * Holds the metadata format for VTK ASCII unstructured-grid shapes: attribute names, section
 * keywords and the expected file and dataset types. The attribute names match the literal strings
 * the parser stores and the writer looks up, so changing one here does not change either of them.
 * The constructor registers the format name with every child allowed.
 */
package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import javax.imageio.ImageTypeSpecifier;

/**
 * This class defines the IIOMetadata format for the VTK shape format.
 */
public class VtkAsciiUnstructuredGridMetadataFormat extends VtkMetadataFormat {

	
	/**
	 * Attribute and keyword names for the VTK format.
	 */

	// Attribute names.
	public static final String VERSION_ATTRIBUTE_NAME        			= "VERSION";
    public static final String HEADER_ATTRIBUTE_NAME        			= "Header";
    public static final String FORMAT_ATTRIBUTE_NAME         			= "Format";
    public static final String DATASET_ATTRIBUTE_NAME        			= "DataSet";
    /**
     * Unlike the four names above, which sit on the shape's own attribute set, this one is kept on
     * the face set's attribute set.
     */
    public static final String CELL_TYPES_ATTRIBUTE_NAME				= "CellType";
    
    public static final int  MAX_HEADER_SIZE        		= 256;
	
    public static final String CELLS = "CELLS";
    public static final String POINTS = "POINTS";
    public static final String CELL_TYPES = "CELL_TYPES";
    
    /**
     * These two are static but not final, so any caller can change them.
     */
    public static String typeOfFile = "ASCII";
    public static String typeOfDataset = "UNSTRUCTURED_GRID";
    
    
    public VtkAsciiUnstructuredGridMetadataFormat() {
        super("ccb_vtk_shape_1.0", CHILD_POLICY_ALL);
    }

    
    @Override
	public boolean canNodeAppear(String elementName,
            ImageTypeSpecifier imageType) {
        // Any element may appear, whatever its name or image type.
        return true;
    }
    
}

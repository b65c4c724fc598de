/*
 * Declares the native metadata format name for VTK shapes and the header keywords of the legacy
 * VTK file layout. These cover the version line prefix, the DATASET keyword, the ASCII and BINARY
 * encoding words, and the grid type names.
 */
package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

public class VtkMetadataFormat extends IIOMetadataFormatImpl
{

    public static final String NATIVE_METADATA_FORMAT_NAME = "ccb_vtk_shape_1.0";
    public static String VTK_FILE_IDENTIFIER = "VTK";
    public static final String VERSION_AND_IDENTIFIER = "# vtk DataFile Version";
    public static final String DATASET = "DATASET";
    public static final String ASCII = "ASCII";
    public static final String BINARY = "BINARY";
    public static final String UNSTRUCTURED_GRID = "UNSTRUCTURED_GRID";
    public static final String STRUCTURED_GRID = "STRUCTURED_GRID";
   
    public VtkMetadataFormat(final String rootName, int childPolicy)
    {
        super(rootName, childPolicy);
        
    } // end constructor

    /*
     * (non-Javadoc)
     * @see javax.imageio.metadata.IIOMetadataFormat#canNodeAppear(java.lang.String,
     *      javax.imageio.ImageTypeSpecifier)
     */
    public boolean canNodeAppear(String elementName, ImageTypeSpecifier imageType)
    {
        
        // Every element is reported as unable to appear, whatever the element name or image type.
        return false;
    }

    
} // end class

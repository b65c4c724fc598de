package edu.ucla.loni.ccb.shapeio.off.plugin;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

/**
 * Metadata format for Off shape files.
 *
 */

public class OffMetadataFormat extends IIOMetadataFormatImpl {


    /* Native metadata format name */
    public static final String NATIVE_METADATA_FORMAT_NAME
            = "ccb_off_shape_1.0";


    /* Names of metadata nodes and attributes. */

    public static final String VERTICES = "VERTICES";
    public static final String VERTEX_NORMALS = "VERTEX_NORMALS";
    public static final String FACES = "FACES";

    public static final String ATTRIBUTE_NODE_NAME = "ATTRIBUTES";
    
    public static final String EDGES_ATTRIBUTE_NAME = "EDGES";
    public static final String DIMENSIONS_ATTRIBUTE_NAME = "DIMENSIONS";

    public static final String VERTEX_COLOR_ATTRIBUTE = "VertexColors";
    public static final String VERTEX_NORMALS_ATTRIBUTE = "VertexNormals";
    public static final String VERTEX_TEXTURE_ATTRIBUTE = "VertexTextures";
    public static final String FACE_COLOR_ATTRIBUTE = "FaceColors";
   
    /**
     * Constructs an OffMetadataFormat object by calling the
     * parent class (IIOMetadataFormatImpl) constructor with the
     * NativeMetadataFormatName and the child policy to be used.
     */
    public OffMetadataFormat() {

        // CHILD_POLICY_ALL means every declared child element must be present.
        super(NATIVE_METADATA_FORMAT_NAME, CHILD_POLICY_ALL);

    }

    /**
     * This accepts every element regardless of image type, since shapes carry no image type.
     */
    public boolean canNodeAppear(String elementName,
            ImageTypeSpecifier imageType) {

        // Every node is allowed.

        return true;

    }
}

package edu.ucla.loni.ccb.shapeio;

import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadataFormatImpl;

/**
 * The metadata format of the ccb_shapeio_1.0 DOM tree used to
 * represent a Shape, together with the names of its nodes.
 * 
 * <p>The tree converted by ShapeIOMetadataConversions has the
 * following form:</p>
 * 
 * ccb_shapeio_1.0<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;SHAPE<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;POINT_SET<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;ARRAY (one child ARRAY per point)<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;ELEMENT (attribute "value")<br>
 */
public class ShapeIOMetadataFormat extends IIOMetadataFormatImpl {
	
	/** The main component of a ShapeIO DTD. */
	public static final String NATIVE_METADATA_FORMAT_NAME = "ccb_shapeio_1.0";
	
	/** The name of the shape node in the ShapeIO DTD. */
	public static final String SHAPE_NODE_NAME = "SHAPE";
		
	/** The name of the point set in the ShapeIO DTD. */
	public static final String POINT_SET_NODE_NAME = "POINT_SET";
	
	/** The description of the point set in the ShapeIO DTD. */
	public static final String POINT_SET_DESC = 
		"A coolection of point coordinates and data attributes.";
	
	/** The name of the edge set in the ShapeIO DTD. */
	public static final String EDGE_SET_NODE_NAME = "EDGE_SET";
	
	/** The name of the face set in the ShapeIO DTD. */
	public static final String FACE_SET_NODE_NAME = "FACE_SET";
	
	/** The name of the data attributes in the ShapeIO DTD. */
	public static final String ATTRIBUTE_SET_NODE_NAME = "ATTRIBUTE_SET";
	
	/** The description of the data attributes in the ShapeIO DTD. */
	public static final String ATTRIBUTE_SET_DESC = 
		"A collection of data attributes";
	
	/** The name of the child shape set in the ShapeIO DTD. */
	public static final String CHILD_SHAPES_NODE_NAME = "CHILD_SHAPES";
	
	/** The name of the data node in the ShapeIO DTD. */
	public static final String DATA_NAME = "DATA";
	
	/** The name of the data array in the ShapeIO DTD. */
	public static final String DATA_ARRAY_NAME = "ARRAY";
	
	/** The name of the data values in the ShapeIO DTD. */
	public static final String DATA_VALUES_NAME = "VALUES";
	
	/** The name of the data elements in the ShapeIO DTD. */
	public static final String DATA_ELEMENT_NAME = "ELEMENT";
	
	/**
	 * Constructs an ShapeIOMetadataFormat.
	 */
	public ShapeIOMetadataFormat() {
		// No elements are added after construction, so this format declares only its root element.
		super(NATIVE_METADATA_FORMAT_NAME, CHILD_POLICY_ALL);
	}

	/*
	 * 
	 * @see IIOMetadataFormat#canNodeAppear(String, ImageTypeSpecifier)
	 */
	@Override
	public boolean canNodeAppear(String elementName,
			ImageTypeSpecifier imageType) {
		
		// Every element name is accepted for every image type. The tree described above does not
		// depend on image type.
		return true;
	}
}

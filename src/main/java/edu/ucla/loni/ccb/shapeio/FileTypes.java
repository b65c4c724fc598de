package edu.ucla.loni.ccb.shapeio;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.attribute.StringAttribute;

/**
 * The file types of the shape formats, used as format names by the plug-ins, and the tagging of a
 * shape with the type of the file it was read from.
 */
public class FileTypes {
	/**
	 * Changing one of these strings changes the format names the plug-ins register, since
	 * BmShapeWriterSpi lists CCBBM among its names.
	 */
	public static final String CCBBM = "CCB BM";
	public static final String DUFF = "DUFF Surface";
	public static final String GEOMVIEW_OFF = "Geomview OFF";
	public static final String LONI_RGB_UIF = "LONI RGB UIF";
	public static final String LONI_TRI = "LONI Triangle Mesh";
	public static final String LONI_UCF = "LONI UCF";
	public static final String MINC_ASCII_OBJ = "MINC ASCII OBJ";
	public static final String MINC_BINARY_OBJ = "MINC Binary OBJ";
	public static final String MINC_LINES_OBJ = "MINC Lines OBJ";
	public static final String OPENDX_NATIVE = "OpenDX Native";
	public static final String VTK_ASCII_UNSTRUCTURED_GRID = "VTK ASCII Unstructured Grid";

	/** The shape attribute that holds the type. */
	private static final String TYPE_ATTRIBUTE = "ShapeToolsFileType";

	/**
	 * @return the type the shape was tagged with, or "Untyped".
	 */
	public static String getType(Shape shape) {
		// A shape that was never tagged has no attribute under this id.
		IAttribute type = shape.getAttributeSet().getAttribute(TYPE_ATTRIBUTE);
		if (type == null)
			return "Untyped";
		// The cast assumes the attribute was stored by setType; a non-String value under the same
		// id throws ClassCastException.
		return (String) type.get();
	}

	/**
	 * BmShapeParser tags every shape it reads with CCBBM through this method.
	 */
	public static void setType(Shape shape, String type) {
		shape.getAttributeSet().addAttribute(new StringAttribute(TYPE_ATTRIBUTE, type), true);
	}
}

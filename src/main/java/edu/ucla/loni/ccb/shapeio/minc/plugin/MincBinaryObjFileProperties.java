package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

/**
 * Description: All known properties of obj format
 * 
 */
public class MincBinaryObjFileProperties extends FileFormatProperties
{
	// --- Constructors ---

	/**
	 * default constructor.
	 */
	public MincBinaryObjFileProperties()
	{
		// set property values
		_shapeToolsfileType = FileTypes.MINC_BINARY_OBJ;

		// true if file contains normal orientation information
		setPropertyAttribute("hasVertexNormals", 1, 2, "VertexNormals");

		// true if file contains face color information
		setPropertyAttribute("hasFaceColors", 1, 2, "VertexColors");
	}

}

package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

/**
 * Description: All known properties of obj format
 * 
 */
public class MincAsciiObjFileProperties extends FileFormatProperties
{
	// --- Constructors ---

	/**
	 * default constructor.
	 */
	public MincAsciiObjFileProperties()
	{
		// set property values
		_shapeToolsfileType = FileTypes.MINC_ASCII_OBJ;

		// true if file contains normal orientation information
		setPropertyAttribute("hasVertexNormals", 1, 2, "VertexNormals");

		// true if file contains face color information
		setPropertyAttribute("hasFaceColors", 1, 2, "VertexColors");

		// The two attribute properties above name the vertex attributes, VertexNormals and
		// VertexColors, that the polygon writer reads.
		setProperty("asciiFile", 1);
	}

}

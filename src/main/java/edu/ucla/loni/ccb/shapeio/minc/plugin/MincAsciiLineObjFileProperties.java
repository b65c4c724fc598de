package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

/**
 * Description: All known properties of Minc obj format
 */
public class MincAsciiLineObjFileProperties extends FileFormatProperties
{
	// --- Constructors ---

	/**
	 * default constructor.
	 */
	public MincAsciiLineObjFileProperties()
	{
		// set property values
		_shapeToolsfileType = FileTypes.MINC_LINES_OBJ;
		// Marks the format as text. The file type above ties these properties to the MINC line
		// reader and writer.
		setProperty("asciiFile", 1);
	}

}

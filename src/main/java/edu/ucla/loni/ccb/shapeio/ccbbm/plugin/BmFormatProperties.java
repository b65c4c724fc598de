package edu.ucla.loni.ccb.shapeio.ccbbm.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

/**
 * This class is used to set various properties for the BM files
 */
public class BmFormatProperties extends FileFormatProperties {

	public BmFormatProperties() {
		super();

		// Marks BM files as text, matching the reader's isAscii and the line-based writer.
		_shapeToolsfileType = FileTypes.CCBBM;
		setProperty("asciiFile",1);
	}
	
}

/*
 * Supplies the file-format properties that the RGB UIF shape reader provider passes to its
 * superclass, tagged with the RGB UIF file type.
 */
package edu.ucla.loni.ccb.shapeio.uif.plugin.image;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

/**
 * Class UIFFormatProperties
 * 
 */
public class UIFFormatProperties extends FileFormatProperties
{

	/**
	 * Constructor
	 */
	public UIFFormatProperties()
	{
		// Sets the inherited file-type field, so every instance reports the RGB UIF type.
		_shapeToolsfileType = FileTypes.LONI_RGB_UIF;
	}
}

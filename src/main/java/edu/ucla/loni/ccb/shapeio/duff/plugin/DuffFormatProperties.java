package edu.ucla.loni.ccb.shapeio.duff.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

/**
 * Holds format properties for the Duff.
 */
public class DuffFormatProperties extends FileFormatProperties
{
    // Constructors

    public DuffFormatProperties()
    {
        // Tags the reader and writer providers built with these properties as DUFF, so both report
        // the same file type.
        super._shapeToolsfileType = FileTypes.DUFF;
    }
}

/*
 * Format properties shared by the TM reader and writer providers: they mark the type as LONI_TRI
 * and as an ASCII file.
 */
package edu.ucla.loni.ccb.shapeio.tm.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

public class TmFormatProperties
    extends FileFormatProperties {

    /**
     * The writer looks up the face orientation attribute under this name, which equals the name
     * the parser gives it.
     */
    public static final String ORIENTATION = "ORIENTATION";
    
    public TmFormatProperties() {
        _shapeToolsfileType = FileTypes.LONI_TRI;
        setProperty("asciiFile", 1);
    }
}

/*
 * Describes OFF capabilities to the framework: it sets the file type to Geomview OFF, links the
 * vertex color and normal properties to the attribute names the writer looks for, and marks the
 * format as ASCII.
 */
package edu.ucla.loni.ccb.shapeio.off.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

public class OffFormatProperties extends FileFormatProperties {

    public OffFormatProperties() {

        super();

        _shapeToolsfileType = FileTypes.GEOMVIEW_OFF;

        setPropertyAttribute("hasVertexColors", 1, 2,
                             "VertexColors");
        setPropertyAttribute("hasVertexNormals", 1, 2,
                             "VertexNormals");        
        setProperty("asciiFile", 1);
   }
}

/*
 * Format properties for VTK files: they set the file type to the ASCII unstructured grid and set
 * the asciiFile property to 1.
 */
package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.spi.FileFormatProperties;

public class VtkFormatProperties extends FileFormatProperties
{

    public VtkFormatProperties()
    {
        _shapeToolsfileType = FileTypes.VTK_ASCII_UNSTRUCTURED_GRID;
        setProperty("asciiFile", 1);
    }
}

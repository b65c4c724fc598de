/*
 * Registers the VTK ASCII unstructured grid shape writer as a service provider. Static tables of
 * format names, suffixes, the MIME type, output classes and the paired reader provider are handed
 * once to the ShapeWriterSpi constructor, and createWriterInstance builds writers tied to this
 * provider.
 */
package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

public class VtkAsciiUnstructuredGridShapeWriterSpi extends ShapeWriterSpi
{
    private static   String _vendorName = "Sample Vendor Group";
    private static   String _version = "1.0";
    private static   String[] _formatNames =
    {
        "vtk", "VTK",
        FileTypes.VTK_ASCII_UNSTRUCTURED_GRID
    };
    
    private static   String[] _fileSuffixes =
    {
        "vtk",
        "VTK"
    };
    
    private static   String[] _mimeTypes =
    {
        "shape/vtk"
    };
    private static   String _writer =
        VtkAsciiUnstructuredGridShapeWriter.class.getName();
    
    /**
     * The declared outputs are a plain OutputStream or an ImageOutputStream.
     */
    @SuppressWarnings("unchecked")
    private static   Class[] _outputTypes =
    {
        OutputStream.class,
        ImageOutputStream.class
    };
    
    private static   String[] _readSpis =
    {
        VtkAsciiUnstructuredGridShapeReaderSpi.class.getName()
    };
    
    /**
     * Creates the service provider for the VTK ASCII unstructured grid writer.
     */
    public VtkAsciiUnstructuredGridShapeWriterSpi()
    {
        // The static tables are shared by every instance and passed by reference. _vendorName
        // fills three argument slots, and each provider gets its own new VtkFormatProperties.
        super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes, _writer, _outputTypes,
            _readSpis, _vendorName, _vendorName, new VtkFormatProperties());
    }
    
    /*
     * (non-Javadoc)
     * @see javax.imageio.ImageReaderWriterSpi#getDescription(java.util.Locale)
     */
    public String getDescription(Locale locale)
    {
        return "VTK shape writer";
    }
    
    /*
     * (non-Javadoc)
     * @see edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi#createWriterInstance()
     */
    public ShapeWriter createWriterInstance() 
    {
        // Each call returns a new, separate writer that is constructed with this provider.
        return new VtkAsciiUnstructuredGridShapeWriter(this);
    }

}

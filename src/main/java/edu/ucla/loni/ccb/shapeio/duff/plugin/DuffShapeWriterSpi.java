package edu.ucla.loni.ccb.shapeio.duff.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

/**
 * Service provider interface for writing DFS files.
 */
public class DuffShapeWriterSpi extends ShapeWriterSpi
{
    // Class variables
    
    /** The vendor name. */
    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
    
    /** The version number. */
    private static String _version = "1.0";
    
    /** Format names. */
    private static String[] _formatNames =
        new String[] { "duff", "DUFF", FileTypes.DUFF };
    
    /** File suffixes. */
    private static String[] _fileSuffixes = new String[] { "dfs", "DFS" };
    
    /** Mime types. */
    private static String[] _mimeTypes =
        new String[]{ "shape/duff" };
    
    /** Name of the writer class. */
    private static String _writer = DuffShapeWriter.class.getName();
    
    /** Supported output types. */
    private static Class[] _outputTypes =
        new Class[] { ImageOutputStream.class };
    
    /** Fully qualified names of <code>DuffShapeReaderSpi</code> service providers. */
    private static String[] _readSpis =
        new String[] { DuffShapeReaderSpi.class.getName() };
    
    // Constructors.
    
    /**
     * Constructor.
     * Default constructor. Delegates its functionality to super class constructor.
     */
    public DuffShapeWriterSpi()
    {
        // The format properties passed here are the same type the reader provider uses, so both
        // providers report the DUFF file type.
        super(
            DuffShapeWriterSpi._vendorName,
            DuffShapeWriterSpi._version,
            DuffShapeWriterSpi._formatNames,
            DuffShapeWriterSpi._fileSuffixes,
            DuffShapeWriterSpi._mimeTypes,
            DuffShapeWriterSpi._writer,
            DuffShapeWriterSpi._outputTypes,
            DuffShapeWriterSpi._readSpis,
            new DuffFormatProperties());
    }

    @Override
    public String getDescription(Locale locale)
    {
        return "Duff shape writer";
    }

    /**
     * Each call returns a new writer bound to this provider; writers are not shared between calls.
     */
    @Override
    public ShapeWriter createWriterInstance()
    {
        return new DuffShapeWriter(this);
    }	
}

package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

/**
 * A service provider interface class for MincBinaryShapeWriter
 * plugins which can write out shape data in the Minc binary object format.
 *
 */
public class MincBinaryShapeWriterSpi
    extends ShapeWriterSpi
{        
    /** MincBinary Writer Name */
    private static String _vendorName = "Acme Scan " +
    "Works";

    /** MincBinary Writer Version */
    private static String _version = "1.0";

    /** Names associated with ShapeProcessor */
    private static String [] _formatNames = {"minc", FileTypes.MINC_BINARY_OBJ};

    /** List of filename suffixes associated with ImageReader */
    private static String [] _fileSuffixes = {"obj"};

    /** MineTypes associated with ImageReader */
    private static String [] _mimeTypes = {"obj/minc"};

    /** name of the ShapeWriter class corresponding to this service Provider */
    private static String _writer =
            MincBinaryShapeWriter.class.getName();

    /** Classes of possible output types to shape writer */
    private static Class[] _outputTypes = new Class[]
    {ImageOutputStream.class};
    
    /**
     * The corresponding shape reader service providers that should be used with
     * this writer.
     */
    private static String[] _readSpis =
            new String[]{MincBinaryPolygonShapeReaderSpi.class.getName()};

    /**
     * The corresponding metadata format name
     */
    private static String _metadataFormatName = "ccb_minc_shape_1.0";
            
    /** The corresponding metadata format implementation */
    private static String _metadataFormatImplName =
        MincShapeMetadataFormat.class.getName();
      
    /**
     * Constructs a Minc writer service provider object.
     */
    public MincBinaryShapeWriterSpi()
    {
        // Binds this writer to the binary reader provider and the minc shape metadata format.
        super(_vendorName,
              _version,
              _formatNames,
              _fileSuffixes,
              _mimeTypes,
              _writer,
              _outputTypes,
              _readSpis,
              _metadataFormatName,
              _metadataFormatImplName,
              new MincBinaryObjFileProperties());
    }
                                
    public String getDescription(Locale locale)
    {
        return "Minc binary polygon object writer";
    }

    public ShapeWriter createWriterInstance()
    {
        return new MincBinaryShapeWriter(this);
    }

}

/*
 * Registers the TM writer with the framework. It gives the vendor, format names, the suffixes "tm"
 * and "TM", the MIME type, ImageOutputStream as the only output type and the matching reader
 * provider's class name, and createWriterInstance returns a new TmAsciiShapeWriter tied to this
 * provider.
 */
package edu.ucla.loni.ccb.shapeio.tm.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

public class TmAsciiShapeWriterSpi extends ShapeWriterSpi {

    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";

    private static String _version = "1.0";

    private static String[] _formatNames = { "tm", "TM", 
                                             FileTypes.LONI_TRI };

    /**
     * Both cases are listed here, while the reader provider lists only "tm".
     */
    private static String[] _fileSuffixes = { "tm", "TM" };

    private static String[] _mimeTypes = { "surface/tm" };

    private static String _writer = TmAsciiShapeWriter.class.getName();

    private static Class[] _outputTypes = { ImageOutputStream.class };

    /**
     * Names the reader provider that reads what this writer produces.
     */
    private static String[] _readSpis = { 
        TmAsciiShapeReaderSpi.class.getName() };

    public TmAsciiShapeWriterSpi() {

        super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes, 
                _writer, _outputTypes, _readSpis, new TmFormatProperties());
    }

    @Override
    public String getDescription(Locale locale) {
        return "Tm shape writer";
    }

    @Override
    public ShapeWriter createWriterInstance() {
        return new TmAsciiShapeWriter(this);
    }
}

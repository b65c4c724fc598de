/*
 * Describes the UCF shape writer to the shape I/O registry. Its static metadata (names, suffix,
 * MIME type) matches DataUcfShapeReaderSpi and goes to the ShapeWriterSpi constructor. Each
 * createWriterInstance call returns a new DataUcfWriter bound to this provider.
 */
package edu.ucla.loni.ccb.shapeio.ucf.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

/**
 * Provider of the UCF shape writer.
 */
public class DataUcfWriterSpi extends ShapeWriterSpi {
    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
    private static String _version = "1.0";
    private static String[] _formatNames = {"ucf", "UCF", FileTypes.LONI_UCF};
    private static String[] _fileSuffixes = {"ucf"};
    private static String[] _mimeTypes = {"contour/ucf"};
    private static String _writer = DataUcfWriter.class.getName();
    /**
     * Only ImageOutputStream is declared as an output type.
     */
    private static Class[] _outputTypes = {ImageOutputStream.class};
    /**
     * Names the reader provider of the same format, mirroring the writer list in
     * DataUcfShapeReaderSpi.
     */
    private static String[] _readSpis = {DataUcfShapeReaderSpi.class.getName()};

    public DataUcfWriterSpi() {
        super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes, _writer,
                _outputTypes, _readSpis, null);
    }

    @Override
    public String getDescription(Locale locale) {
        return "UCF shape writer";
    }

    @Override
    public ShapeWriter createWriterInstance() {
        return new DataUcfWriter(this);
    }
}

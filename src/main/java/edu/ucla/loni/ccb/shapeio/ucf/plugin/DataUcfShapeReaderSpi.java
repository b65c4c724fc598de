/*
 * Describes the UCF shape reader to the shape I/O registry. Its static format names, suffix, MIME
 * type, input types and paired writer provider go to the ShapeReaderSpi constructor.
 * createReaderInstance hands out a new DataUcfShapeReader bound to this provider.
 */
package edu.ucla.loni.ccb.shapeio.ucf.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.imageio.stream.ImageInputStream;

/**
 * Provider of the UCF shape reader; it recognises a stream as the UCF contour reader does.
 */
public class DataUcfShapeReaderSpi extends ShapeReaderSpi {
    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
    private static String _version = "1.0";
    private static String[] _formatNames = {"ucf", "UCF", FileTypes.LONI_UCF};
    private static String[] _fileSuffixes = {"ucf"};
    private static String[] _mimeTypes = {"contour/ucf"};
    private static String _reader = DataUcfShapeReader.class.getName();
    /**
     * Both plain InputStreams and ImageInputStreams are declared, whereas the paired writer
     * declares only ImageOutputStream.
     */
    private static Class[] _inputTypes = {InputStream.class, ImageInputStream.class};
    /**
     * Names the writer provider of the same format, matching the reader list in DataUcfWriterSpi.
     */
    private static String[] _writerSpis = {DataUcfWriterSpi.class.getName()};

    public DataUcfShapeReaderSpi() {
        super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes, _reader,
                _inputTypes, _writerSpis, null);
    }

    @Override
    public boolean canDecodeInput(Object source) throws IOException {
        // Recognition is left to a fresh DataUcfReaderSpi, so this provider accepts the streams
        // that one accepts.
        return new DataUcfReaderSpi().canDecodeInput(source);
    }

    @Override
    public String getDescription(Locale locale) {
        return "UCF shape reader";
    }

    @Override
    public ShapeReader createReaderInstance() {
        return new DataUcfShapeReader(this);
    }
}

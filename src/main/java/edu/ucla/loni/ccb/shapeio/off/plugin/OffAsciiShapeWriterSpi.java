/*
 * Registers the ASCII OFF writer with the shape I/O provider framework, declaring its format
 * names, file suffixes, MIME type, accepted output stream types and the reader provider that pairs
 * with it. It also creates OffAsciiShapeWriter instances on request.
 */
package edu.ucla.loni.ccb.shapeio.off.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

public class OffAsciiShapeWriterSpi extends ShapeWriterSpi {

    private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
    private static String _version = "1.1";


    private static String[] _formatNames = {"off", "OFF", FileTypes.GEOMVIEW_OFF};
    private static String[] _fileSuffixes = {"off", "OFF"};
    private static String[] _mimeTypes = {"shape/off"};
    private static String _writer = OffAsciiShapeWriter.class.getName();

    private static Class[] _outputTypes = { OutputStream.class, ImageOutputStream.class };
    /**
     * Names the reader provider class that can read back the files this writer produces.
     */
    private static String[] _readSpis = { OffAsciiShapeReaderSpi.class.getName() };

    public OffAsciiShapeWriterSpi() {
        super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes,
              _writer, _outputTypes, _readSpis, new OffFormatProperties());
    }

    public String getDescription(Locale locale) {
        return "Off shape writer";
    }

    /**
     * Each call returns a new writer bound to this provider; the writer's constructor receives
     * this provider.
     */
    public ShapeWriter createWriterInstance() {
        return new OffAsciiShapeWriter(this);
    }

}

package edu.ucla.loni.ccb.shapeio.ucf.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.ucf.UcfIO;
import edu.ucla.loni.ucf.Ucf;

import java.io.IOException;

/**
 * Reads a UCF text stream as a shape: the stream is parsed once by a DataUcfReader, and the Ucf
 * is turned into a surface or into contours by UcfIO.ucfToShape.
 */
public class DataUcfShapeReader extends ShapeReader {
    /**
     * Parsed once per input. setInput clears it.
     */
    private Ucf _ucf;

    public DataUcfShapeReader(ShapeReaderSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly, boolean ignoreMetadata) {
        super.setInput(input, seekForwardOnly, ignoreMetadata);
        _ucf = null;
    }

    @Override
    public boolean isAscii() {
        return true;
    }

    @Override
    public int getNumberOfShapes(boolean allowSearch) {
        // A UCF stream always gives one shape.
        return 1;
    }

    /**
     * @return the UCF as a surface joining its levels.
     */
    @Override
    public Shape getShape() throws IOException {
        return getShape(true);
    }

    /**
     * @param surface true for a surface joining the levels (each level must have as many points),
     * false for one contour per level
     */
    public Shape getShape(boolean surface) throws IOException {
        try {
            return UcfIO.ucfToShape(getUcf(), surface);
        } catch (InappropriateGeometryException ige) {
            // Only the message is kept in the IOException.
            throw new IOException(ige.getMessage());
        }
    }

    public Ucf getUcf() throws IOException {
        if (_ucf == null) {
            // A new contour reader is made for each parse, on this reader's input and seek mode.
            DataUcfReader reader = (DataUcfReader) new DataUcfReaderSpi().createReaderInstance();
            reader.setInput(getInput(), isSeekForwardOnly());
            // A parse failure throws from here and leaves _ucf null, so the next call parses
            // again.
            _ucf = reader.getUcf();
        }
        return _ucf;
    }
}

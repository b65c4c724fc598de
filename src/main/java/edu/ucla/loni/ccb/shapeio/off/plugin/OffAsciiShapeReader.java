package edu.ucla.loni.ccb.shapeio.off.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.off.parser.OffAsciiShapeParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;

/**
 * Plugin (or interface) between javax.imageio.ImageReader / IIOReader for Off
 * and the OffShapeParser.
 */

public class OffAsciiShapeReader extends OffShapeReader {

    /** Off ASCII shape parser
     */
    protected OffAsciiShapeParser _parser = null;

    /**
     * Both this constructor and the superclass constructor require an OffAsciiShapeReaderSpi, so
     * any other provider is rejected before the parser is built.
     */
    public OffAsciiShapeReader(ShapeReaderSpi originatingProvider) {
        super(originatingProvider);

        if (!(originatingProvider instanceof OffAsciiShapeReaderSpi)) {
            String msg = "Originating provider must be a "
                         + "OffAsciiShapeReaderSpi.";
            throw new IllegalArgumentException(msg);
        }
        
        // This replaces the parser the superclass constructor already created, so each reader
        // holds a fresh parser.
        _parser = new OffAsciiShapeParser();

    }

    /**
     * Returns the shape stored in the off file as an edu.ucla.loni.ccb.shape.Shape.
     *
     * @return An edu.ucla.loni.ccb.shape.Shape that holds the shape stored in the off file.
     * @exception IOException  if there is an error reading the shape.
     */
    public Shape getShape() throws IOException {


        // The shape is parsed once per input; setInput clears it, so later calls return the cached
        // shape.
        if (_OffShape == null) {
            _parseShapeInputStream();
        }

        return _OffShape;
    }

    /**
     * @return true
     */
    public boolean isAscii() {
        // Always true, because this reader only handles the ASCII form of the format.
        return true;
    }

}

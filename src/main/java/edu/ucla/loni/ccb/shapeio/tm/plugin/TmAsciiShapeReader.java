/*
 * Reader variant that inherits TmShapeReader's input handling, lazy parsing and caching. Its own
 * _parser field hides the inherited field, and the inherited setInput and parse methods keep
 * working through TmShapeReader's parser.
 */
package edu.ucla.loni.ccb.shapeio.tm.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.tm.parser.TmAsciiShapeParser;

import java.io.IOException;

public class TmAsciiShapeReader
    extends TmShapeReader {

    /**
     * Hides the superclass field of the same name; code in TmShapeReader does not see this
     * instance.
     */
    protected TmAsciiShapeParser _parser = null;

    /**
     * Creates a new instance of TmAsciiShapeReader.
     * 
     * @param originatingProvider
     *            the TmAsciiShapeReaderSpi that is constructing this object.
     */
    public TmAsciiShapeReader(ShapeReaderSpi originatingProvider) {
        super(originatingProvider);
        // The superclass constructor applies the same provider test first, so a wrong provider
        // fails there before reaching this check.
        if (!(originatingProvider instanceof TmAsciiShapeReaderSpi)) {
            String msg = "Originating provider must be a TmAsciiShapeReaderSpi.";
            throw new IllegalArgumentException(msg);
        }
        _parser = new TmAsciiShapeParser();
    }

    @Override
    public Shape getShape()
        throws IOException {

        // The shape is parsed once per input; setInput clears _TmShape so the next call parses
        // again.
        if (_TmShape == null) {
            _parseShapeInputStream();
        }
        return _TmShape;

    }

    @Override
    public int getNumberOfShapes(boolean allowSearch)
        throws IOException {
        if (getInput() == null) {
            throw new IllegalStateException("TmShape Input source unset");
        }
        if (_TmShape == null) {
            // Parsing here surfaces format errors; the answer is 1 for any allowSearch value.
            _parseInputStream();
        }
        return 1;
    }

}

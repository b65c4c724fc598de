/*
 * Base TM reader that owns a TmAsciiShapeParser and passes each new input to it. Parsing is lazy:
 * the first getShape or getNumberOfShapes call runs the parser and caches the Shape. setInput
 * clears that cache. A stream is treated as holding exactly one shape.
 */
package edu.ucla.loni.ccb.shapeio.tm.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.tm.parser.TmAsciiShapeParser;
import edu.ucla.loni.ccb.shapeio.tm.parser.TmShapeParser;

import java.io.IOException;

public class TmShapeReader
    extends ShapeReader {

    /**
     * Cached result; null means the current input has not been parsed yet.
     */
    protected Shape _TmShape = null;

    protected static String ERROR_NO_INPUT = 
        "Error: TmSurfaceReader input source not set";

    protected TmShapeParser _parser = null;

    /**
     * Reset to 0 on each setInput.
     */
    protected int lineNumber = 0;
    
    /**
     * Creates a new instance of TmShapeReader.
     * 
     * @param originatingProvider
     *            the TmAsciiShapeReaderSpi that is constructing this object.
     */
    public TmShapeReader(ShapeReaderSpi originatingProvider) {
        super(originatingProvider);
        if (!(originatingProvider instanceof TmAsciiShapeReaderSpi)) {
            String msg = "Originating provider must be a TmShapeReaderSpi.";
            throw new IllegalArgumentException(msg);
        }
        _parser = new TmAsciiShapeParser();
    }
    
    @Override
    public boolean isAscii() {
        return true;
    }

    @Override
    public void setInput(
            Object input,
            boolean seekForwardOnly) {

        super.setInput(input, seekForwardOnly, false);
        // Clearing the cache makes the next getShape parse the new input instead of returning the
        // previous shape.
        _TmShape = null;
        lineNumber = 0;

        if (_parser != null) {
            // The parser casts the same object to ImageInputStream, so other input types fail
            // there with ClassCastException.
            _parser.setInput(input);
        }
    }

    @Override
    public Shape getShape()
        throws IOException {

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
            // Parses to validate the input; the count is 1 whatever allowSearch is.
            _parseInputStream();
        }
        return 1;
    }

    /**
     * parses the current input stream
     */
    public void _parseShapeInputStream()
        throws IOException {

        if (_parser == null) {
            throw new IOException("No Shape Parser found. ");
        }

        // read() consumes the stream from its current position, so callers rely on the cache
        // rather than calling this twice for one input.
        _TmShape = _parser.read();
    }

    public void _parseInputStream()
        throws IOException {

        if (_parser == null) {
            throw new IOException("No Parser found. ");
        }

        // Does the same work as _parseShapeInputStream; getNumberOfShapes uses this one.
        Shape TmShape = _parser.read();
        _TmShape = TmShape;
    }
}

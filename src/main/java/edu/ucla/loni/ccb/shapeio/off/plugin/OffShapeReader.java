package edu.ucla.loni.ccb.shapeio.off.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.off.parser.OffAsciiShapeParser;
import edu.ucla.loni.ccb.shapeio.off.parser.OffShapeParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;

import javax.imageio.metadata.IIOMetadata;

/**
 * Plugin (or interface) between javax.imageio.ImageReader / IIOReader for Off
 * and the OffShapeParser.
 */
public class OffShapeReader extends ShapeReader {

    /** The Off shape in the input source.
     */
    protected Shape _OffShape = null;

    /** String for no input to the Off reader.
     */
    protected static String ERROR_NO_INPUT = "Error: OffSurfaceReader input source not set";

    /**
     * This field is hidden by the subclass's same-named field, so subclasses must keep both parser
     * fields in step.
     */
    protected OffShapeParser _parser = null;

    /** Current line being read.
     */
    protected int lineNumber = 0;


    /**
     * @param   originatingProvider  The provider that created this reader.
     */
    public OffShapeReader(ShapeReaderSpi originatingProvider) {
        super(originatingProvider);

        // Only the ASCII SPI is accepted, so this class is in practice only built for the ASCII
        // form.
        if (!(originatingProvider instanceof OffAsciiShapeReaderSpi)) {
            String msg = "Originating provider must be a "
                         + "OffShapeReaderSpi.";

            throw new IllegalArgumentException(msg);
        }
        _parser = new OffAsciiShapeParser();
        

    }
    

    public void setInput(Object input, boolean seekForwardOnly){

        // Metadata is not ignored (false), so the metadata getters can parse on demand.
        super.setInput(input, seekForwardOnly, false);

        // Resetting the cached shape makes the next getter parse the new input instead of
        // returning the old shape.
        _OffShape = null;
        lineNumber = 0;

        if (_parser != null){
            _parser.setInput(input);
        }
    }


    /**
     *  Parses an input Off file and returns the Off shape.
     *
     * @return An Off shape that holds the shape stored in the file
     * @exception IOException on error accessing the location
     *     or reading data from the file
     *
     * @see edu.ucla.loni.ccb.shapeio.FileTypes
     */
    public Shape getShape() throws IOException {

        if (_OffShape == null) {
            _parseShapeInputStream();
        }

        return _OffShape;
    }


    /**
     *  Parses an input Off file and returns the metadata for the file.
     *
     * @return An OffMetadata object.
     * @exception IOException on error accessing the location
     *     or reading data from the file.
     */
    public IIOMetadata getStreamMetadata() throws IOException {
        OffMetadata offMetadata = null;

        // The parse runs only when no shape is cached yet, so asking for metadata and then the
        // shape reads the stream only once.
        if (_OffShape == null) {
            _parseInputStream();
        }

        offMetadata = new OffMetadata(_OffShape);

        return offMetadata;
    }
    
    
    /** 
     * @param allowSearch A boolean that is ignored.
     * @return The number of shapes in the input file.
     */ 
    public int getNumberOfShapes(boolean allowSearch) 
            throws IOException {

        if (getInput() == null) {
            throw new IllegalStateException("OffShape Input source unset");
        }

        if (_OffShape == null) {
            _parseInputStream();
        }

        // An OFF file always holds exactly one shape; the parse above only checks that the input
        // can be read.
        return 1;
    }

    /**
     * Returns the metadata of the single shape in an Off file.
     */
    public IIOMetadata getShapeMetadata() throws IOException {
        IIOMetadata shapeMetadata = null;

        if (getInput() == null) {
            throw new IllegalStateException(ERROR_NO_INPUT);
        }

        // Metadata is derived from the parsed shape itself, so this getter parses the file when
        // needed.
        if (_OffShape == null) {
            _parseInputStream();
        }

        shapeMetadata = new OffMetadata(_OffShape);

        return shapeMetadata;
    }



    /**
     * @exception IOException on error accessing the location
     *     or reading data from the file
     */
    public void _parseShapeInputStream() throws IOException {

        if (_parser == null) {
            throw new IOException("No Shape Parser found. ");
        }

        _OffShape = _parser.read();

    }


    /**
     * @exception IOException on error accessing the location
     *     or reading data from the file
     */
    public void _parseInputStream() throws IOException {

        // The result is kept in a local first, so a failed read leaves the cached field null and
        // the next call tries again.
        Shape OffShape = null;

        if (_parser == null) {
            throw new IOException("No Parser found. ");
        }

        OffShape = _parser.read();
        _OffShape = OffShape;

    }


}

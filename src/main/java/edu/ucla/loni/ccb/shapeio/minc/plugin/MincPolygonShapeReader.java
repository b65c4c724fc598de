package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.minc.MincSurface;
import edu.ucla.loni.ccb.shapeio.minc.parser.MincSurfaceParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;

/**
 * Responsible for reading in a single Minc surface object file into a Shape.
 * multiple surface objects are not supported by this reader.
 *
 */
public abstract class MincPolygonShapeReader extends ShapeReader
{

    /** Minc object wrapper around Minc data that is stored in the stream */
    protected MincSurface _mincSurface = null;
    
    /** error message with no input */
    protected static String ERROR_NO_INPUT =
        "Error: MincShapeReader input source not set";
    
    protected MincSurfaceParser _parser = null;

    /** Counter of lines read from the input source */
    protected int lineNumber = 0;
     
    /**
     * This constructor packs an instance of MincShapeReader based
     * on the originatingProvider.
     *
     * @param originatingProvider The MincShapeReaderSpi to 
     * be used
     */
    protected MincPolygonShapeReader(ShapeReaderSpi originatingProvider)
    {
        super(originatingProvider);
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly)
    {
        // Passes false as the third argument to the superclass and clears cached state so a new
        // input is parsed afresh.
        super.setInput(input, seekForwardOnly, false);
        _mincSurface = null;
        lineNumber = 0;
        if (_parser != null)
        {
            // With no parser set, the input is not forwarded; _parseInputStream then fails with an
            // IOException.
            _parser.setInput(input);
        }
    }

    /**
     * Reads in the minc surface from input into Minc Objects
     *
     * @return Shape representing the Minc surface
     * @throws IOException
     *              If input source is null or read exception occurs
     */
    public Shape getShape() throws IOException
    {
        // The surface is parsed lazily once per input; later calls reuse the cached result.
        if (_mincSurface == null)
        {
            _parseInputStream();
        }

        Shape mincShape = null;
        try
        {
            mincShape = MincShapeConversions.toShape(_mincSurface);
            return mincShape;
        }
        catch (InappropriateGeometryException ige)
        {
            String msg = 
                "Unable to translate Minc OBJ from input into a Shape."
                + ige.getMessage();
            // Conversion errors are rethrown as IOException, keeping the original message text.
            throw new IOException(msg);
        }

    }

    public Shape getIrregularFaceSetShape() throws IOException
    {
        if (_mincSurface == null)
        {
            _parseInputStream();
        }

        Shape mincShape = null;
        try
        {
            // Same as getShape, but converts into a shape with an irregular face set.
            mincShape =
                MincShapeConversions.toIrregularFaceSetShape(_mincSurface);      
            return mincShape;
        }
        catch (InappropriateGeometryException ige)
        {
            String msg = 
                "Unable to translate Minc OBJ from input into a Shape."
                + ige.getMessage();
            throw new IOException(msg);
        }

    }

    @Override
    public int getNumberOfShapes(boolean allowSearch)
            throws IOException
    {
        // Fails with IllegalStateException before parsing when no input has been set.
        if (getInput() == null)
        {
            throw new IllegalStateException("MincShape Input source unset");
        }

        if (_mincSurface == null)
        {
            _parseInputStream();
        }
        
        // it isn't possible to verify the Minc file contains
        // 1 surface, only that it contains (at least) 1 surface.
        // an exception will be raised during creation of a shape.
        return _mincSurface.getNumberOfSurfaces();
    }

    public void _parseInputStream() throws IOException
    {
        if (_parser == null)
        {
            throw new IOException("No Parser found. ");
        }
        MincSurface mincSurface = _parser.read();
        _mincSurface = mincSurface;
    }
}

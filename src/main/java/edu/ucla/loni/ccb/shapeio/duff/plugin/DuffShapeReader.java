package edu.ucla.loni.ccb.shapeio.duff.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.duff.DuffIO;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/**
 * Class for reading a DUFF file.
 */
public class DuffShapeReader extends ShapeReader
{
    // Class variables

    /** Number of shapes per stream. */
    public static final int NUM_SHAPES_PER_STREAM = 1;
    
    /** Message for an error indicating no input was set. Intended for derived classes. */
    protected static String ERROR_NO_INPUT = "Error: Duff SurfaceReader input source not set";
    
    // Instance fields
    
    /** Shape read from the current input, cached by getShape(). */
    protected Shape _DuffShape = null;

    // Constructors

    /**
     * Constructor.
     * @param originatingProvider image shape Service Provider Interface
     * (<code>ShapeReaderSpi</code>) that creates this object; must be a
     * <code>DuffShapeReaderSpi</code>
     */
    public DuffShapeReader(ShapeReaderSpi originatingProvider)
    {
        super(originatingProvider);

        // The check runs after super() because Java requires the superclass constructor call to
        // come first.
        if (originatingProvider instanceof DuffShapeReaderSpi == false)
        {
            String msg = "Originating provider must be a DuffShapeReaderSpi.";
            throw new IllegalArgumentException(msg);
        }
    }

    // Methods implementing functionality defined in base classes.

    @Override
    public boolean isAscii()
    {
        return false;
    }

    @Override
    public void setInput(Object input, boolean seekForwardOnly)
    {
        // The third argument is passed as false here; the base-class meaning of that flag is not
        // visible in this class.
        super.setInput(input, seekForwardOnly, false);
        // Clears the cached shape so getShape() reads the new input instead of returning the shape
        // from the previous one.
        this._DuffShape = null;
    }

    @Override
    public Shape getShape() throws IOException
    {
        // Only an ImageInputStream is read here, even though the provider also lists
        // DataInputStream as an input type.
        if (this._input == null || !(this._input instanceof ImageInputStream))
            throw new IOException("Error, stream is an incorrect type.");
        // The shape is read at most once per input; later calls return the same object without
        // reading the stream again.
        if (this._DuffShape == null)
            this._DuffShape = DuffIO.read((ImageInputStream) this._input);
        return this._DuffShape;
    }

    @Override
    public int getNumberOfShapes(boolean allowSearch) throws IOException
    {
        if (this.getInput() == null)
            throw new IllegalStateException("Duff Input source unset");
        // Reads and caches the shape so a stream that cannot be parsed fails here with an
        // IOException, not later in getShape().
        this.getShape(); // read shape to cache
        return DuffShapeReader.NUM_SHAPES_PER_STREAM;
    }
}

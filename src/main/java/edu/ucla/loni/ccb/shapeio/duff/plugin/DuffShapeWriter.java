package edu.ucla.loni.ccb.shapeio.duff.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.ccb.shapeio.duff.DuffIO;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.IOException;

import javax.imageio.stream.ImageOutputStream;

/**
 * Class for writing Duff files.
 */
public class DuffShapeWriter extends ShapeAsciiWriter
{
    // Constructors.
    
    /**
     * Constructor.
     * @param originatingProvider The provider that is constructing this instance, or
     * <code>null</code> if there is no provider associated with this writer.
     */
    public DuffShapeWriter(ShapeWriterSpi originatingProvider)
    {
        super(originatingProvider);
    }
    
    // Methods implementing functionality defined in base classes.

    @Override
    public void write(Shape shape) throws IOException
    {
        this._write(shape);
    }
    
    /**
     * Checks the shape first, then the stream, so a null shape is reported even when no output has
     * been set.
     */
    private void _write(Shape shape) throws IOException
    {
        if (shape == null)
            throw new IllegalArgumentException("Error, shape is null");
        // A null output is reported as a RuntimeException, not an IOException, so callers that
        // catch only IOException will not catch it.
        if (this._output == null)
            throw new RuntimeException("Error, stream is null, this is a bug.");
        // Only an ImageOutputStream is written; any other output, including a DataOutputStream,
        // raises an IOException.
        if (this._output instanceof ImageOutputStream)
        {
            final ImageOutputStream ios = (ImageOutputStream) this._output;
            DuffIO.write(shape, ios);
        }
        else
        {
            throw new IOException("Error, output stream must be an ImageOutputStream.");
        }
    }
}

/*
 * Writes a shape as UCF text. The shape is first converted to a Ucf by UcfIO.shapeToUcf, and that
 * Ucf goes to a new UcfWriter set on this writer's output. A geometry that cannot become a UCF is
 * reported as an IOException carrying the original message.
 */
package edu.ucla.loni.ccb.shapeio.ucf.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shapeio.ShapeAsciiWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;
import edu.ucla.loni.ccb.shapeio.ucf.UcfIO;
import edu.ucla.loni.ucf.Ucf;
import edu.ucla.loni.ucf.plugin.UcfWriter;
import edu.ucla.loni.ucf.plugin.UcfWriterSpi;

import java.io.IOException;

/**
 * Writes a shape with UCF level attributes (as UcfIO.shapeToUcf needs them), or a Ucf, as UCF
 * text through the UCF contour writer.
 */
public class DataUcfWriter extends ShapeAsciiWriter {

    public DataUcfWriter(ShapeWriterSpi originatingProvider) {
        super(originatingProvider);
    }

    @Override
    public void write(Shape shape) throws IOException {
        try {
            write(UcfIO.shapeToUcf(shape, null));
        } catch (InappropriateGeometryException ige) {
            throw new IOException(ige.getMessage());
        }
    }

    public void write(Ucf ucf) throws IOException {
        // A new UcfWriter for each call, pointed at the same output object this writer was given.
        UcfWriter writer = (UcfWriter) new UcfWriterSpi().createWriterInstance();
        writer.setOutput(getOutput());
        writer.write(ucf);
        // Flushes the base class's data writer once the UCF text has been written.
        _dataWriter.flush();
    }
}

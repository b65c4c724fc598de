package edu.ucla.loni.ccb.shapeio.vtk.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.vtk.parser.VtkAsciiUnstructuredGridShapeParser;

import java.io.IOException;

/**
 * This class reads VTK shape files and returns the corresponding Shape object.
 */
public class VtkAsciiUnstructuredGridShapeReader extends VtkShapeReader {

    /**
     * Constructor.
     *
     * @param originatingProvider the originating provider
     */
    public VtkAsciiUnstructuredGridShapeReader(ShapeReaderSpi originatingProvider) {
        super(originatingProvider);
        // Only the VTK ASCII unstructured-grid provider is accepted. Any other provider throws
        // IllegalArgumentException after the superclass constructor has run.
        if (!(originatingProvider instanceof
              VtkAsciiUnstructuredGridShapeReaderSpi)) {
            String msg = "Originating provider must be a " +
                    "VtkAsciiUnstructuredGridShapeReaderSpi.";
            throw new IllegalArgumentException(msg);
        }
        _parser = new VtkAsciiUnstructuredGridShapeParser();
    }

    public Shape getShape() throws IOException{
        // Parsing runs only while no shape is held. Once _VtkShape is set, the same object is
        // returned.
        if (_VtkShape == null){
            _parseShapeInputStream();
        }
        return _VtkShape;
    }

    /**
     * Indicates whether the data is in ASCII or Binary format.
     *
     * @return true for ASCII, false for Binary
     */
    public boolean isAscii() {
        // Always true, since this reader handles only the ASCII form.
        return true;
    }
}

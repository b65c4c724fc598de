package edu.ucla.loni.ccb.shapeio.vtk;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeIO;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.vtk.plugin.VtkAsciiUnstructuredGridShapeReader;
import edu.ucla.loni.ccb.shapeio.vtk.plugin.VtkAsciiUnstructuredGridShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.vtk.plugin.VtkAsciiUnstructuredGridShapeWriterSpi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * The class <code>VtkIO</code> provides convenience methods for reading and
 * writing vtk shape data using {@link Shape} objects and files.
 */
public class VtkIO extends ShapeIO {

    /**
     * Read the given Vtk file into a {@link Shape}.
     *
     * @param fileName The name of the file for obtaining the Shape
     * @return The shape corresponding to the file
     * @throws IOException If an error occurs
     * @throws FileNotFoundException If the file does not exist
     */
    public static Shape read(String fileName) throws IOException {
        // Buffering wraps the file stream before it takes the same parse path as the InputStream
        // overload. A missing file surfaces as FileNotFoundException from the FileInputStream
        // constructor.
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(fileName));
        return _read(bis);
    }

    /**
     * Read the given VTK file {@link InputStream} into a
     * {@link Shape}.
     *
     * @param inputStream The stream for reading the shape
     * @return The shape data
     * @throws IOException If an error occurs
     */
    public static Shape read(InputStream inputStream) throws IOException{
        return _read(inputStream);
    }

    /**
     * Read the given VTK {@link ImageInputStream} into a
     * {@link Shape}.
     *
     * @param iis The stream for reading the shape
     * @return The shape data
     * @throws IOException If an error occurs
     */
    public static Shape read(ImageInputStream iis) throws IOException {
        return _read(iis);
    }

    /**
     * Write the Shape to a Vtk file.
     *
     * @param shape The Shape
     * @param fileName The name of the output file
     * @throws IOException If an error occurs
     */
    public static void write(Shape shape, String fileName) throws IOException {
        // A new provider and writer are made on every call, so no writer state carries from one
        // write to the next. The output is always the ASCII unstructured-grid layout.
        VtkAsciiUnstructuredGridShapeWriterSpi writerSpi = new VtkAsciiUnstructuredGridShapeWriterSpi();
        ShapeWriter        writer = writerSpi.createWriterInstance();
        File               outputFile = new File(fileName);
        ImageOutputStream  ios = new FileImageOutputStream(outputFile);
        writer.setOutput(ios);
        // The writer closes its output after the last section, so the file is complete once this
        // returns.
        writer.write(shape);
    }

    /**
     * Returns null for Vtk.
     *
     * @return the id of the data attribute within the attribute set that
     *         will be used as default shape data values when converting to
     *         an ImageJ ImagePlus surface.
     */
    public static Object getDefaultDataAttributeId() {
        // VTK has no default data attribute, so callers must handle a null id.
        return null;
    }

    private static Shape _read(InputStream is) throws IOException {
        VtkAsciiUnstructuredGridShapeReaderSpi     spi = new VtkAsciiUnstructuredGridShapeReaderSpi();
        // The cast holds because this provider creates VtkAsciiUnstructuredGridShapeReader
        // instances.
        VtkAsciiUnstructuredGridShapeReader        reader = (VtkAsciiUnstructuredGridShapeReader)spi.createReaderInstance();
        reader.setInput(is, false);
        // Each call uses a fresh reader, so the same stream is parsed once per call.
        return reader.getShape();
    }

    private static Shape _read(ImageInputStream iis) throws IOException {
        VtkAsciiUnstructuredGridShapeReaderSpi     spi = new VtkAsciiUnstructuredGridShapeReaderSpi();
        VtkAsciiUnstructuredGridShapeReader        reader = (VtkAsciiUnstructuredGridShapeReader)spi.createReaderInstance();
        reader.setInput(iis, false);
        return reader.getShape();
    }
}

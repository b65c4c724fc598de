package edu.ucla.loni.ccb.shapeio.util;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.PointSet;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class provides methods for reading ShapeTools formats multiple times.
 * The initial file is read using ShapeToolsReader in order to find the ShapeTools
 * file format to use.  After the first file is read, the format is used to
 * read all other files using the format specific readers.  If multiple
 * ShapeTools formats are in the same file, this class will not work.
 */
public class ShapeToolsBatchReader {
    /**
      * Read an array of files, each containing a similar ShapeTools format.
      *
      * @param files are the file names.
      * @return the array of shapes.
      * @throws IOException if the format is not supported or the file cannot be read.
      */
    public static Shape [] readShapes (String [] files)
        throws IOException {

        // The first file alone decides the format; every later file must share it. An empty array
        // throws ArrayIndexOutOfBoundsException.
        InputStream is = ShapeInputStream.getStream (files [0]);

        Shape shape;
        try {
            shape = ShapeToolsReader.readShape (is);
        } finally {
            is.close ();
        }

        String fileType = FileTypes.getType (shape);

        // One reader instance is reused for all later files by resetting its input.
        ShapeReader reader = ShapeToolsReader.getReader(fileType);

        Shape[] shapes = new Shape[files.length];
        shapes [0] = shape;
        // Index 0 is not read again; the shape already parsed is kept.
        for( int i = 1; i < files.length; i++){
            is = ShapeInputStream.getStream (files [i]);
            try {
                reader.setInput (is);
                shapes [i] = reader.getShape ();
            } finally {
                is.close ();
            }
        }
        return shapes;
    }

    /**
     * Read the vertex information from an array of files, each of which
     * contains a similar ShapeTools format.
     *
     * @param files are the file names.
     * @return the array of vertex points; the array will be the same length
     *         as the file name array.
     * @throws IOException if the format is not supported or the file cannot be read.
     */
    public static IPointSet [] readVertices (String [] files)
        throws IOException {

        InputStream is = ShapeInputStream.getStream(files[0]);
        Shape shape;
        try {
            shape = ShapeToolsReader.readShape(is);
        } finally {
            is.close();
        }

        String fileType = FileTypes.getType(shape);

        ShapeReader reader = ShapeToolsReader.getReader(fileType);

        // The array is typed as PointSet, so storing an IPointSet of any other class throws
        // ArrayStoreException.
        IPointSet[] vertices = new PointSet[files.length];
        // Unlike readShapes, this loop starts at 0, so the first file is opened and read twice:
        // once to learn the format and once for its vertices.
        for( int i = 0; i < files.length; i++){
            is = ShapeInputStream.getStream(files [i]);
            try {
                reader.setInput(is);
                vertices[i] = reader.getShapeVertices();
            } finally {
                is.close();
            }
        }
        return vertices;
    }
}

/*
 * Reads CCBBM text into a shape; setInput must come before read. Read strips comments, requires
 * the CCBBM keyword first, and files each vertex and face under the index its line states. It then
 * rejects skipped indices, builds the point set and a CGALFaceSet over it, takes the shape's edges
 * from that face set and tags the shape with the CCBBM type.
 */
package edu.ucla.loni.ccb.shapeio.ccbbm.parser;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Parses a CCBBM file: a "CCBBM 1.0" header, comment lines starting with COMMENT, one
 * "Vertex n x y z" line per vertex and one "k n v1 .. vk" line per face of k vertices.
 */
public class BmShapeParser {
    public static final String COMMENT = "#";
    private static String FILE_ERROR = "Invalid CCBBM file";

    private DataReader _dataReader = null;
    /**
     * Counts every line, including blank and comment lines, for error messages; read never resets
     * it, so a second read keeps counting.
     */
    private int _lineNumber = 0;

    public BmShapeParser() {
    }

    public void setInput(Object input) {
        _dataReader = DataReaderWriterFactory.getDataReader(input);
    }

    public Shape read() throws IOException {
        if (_dataReader == null) {
            throw new IOException("Input source must be set.");
        }
        ArrayList vertices = new ArrayList();
        ArrayList faces = new ArrayList();
        boolean header = false;
        String line;
        while ((line = _dataReader.readLine()) != null) {
            _lineNumber++;
            // Everything from the first COMMENT sign onward is dropped, so a # in the middle of a
            // line cuts off the rest.
            int commentIndex = line.indexOf(COMMENT);
            if (commentIndex > -1) {
                line = line.substring(0, commentIndex);
            }
            StringTokenizer tokens = new StringTokenizer(line);
            if (!tokens.hasMoreTokens()) {
                continue;
            }
            String keyword = tokens.nextToken();
            try {
                // The first non-empty line must begin with CCBBM; any other tokens on it, such as
                // a version, are ignored.
                if (!header) {
                    if (!keyword.equals("CCBBM")) {
                        throw new IOException(FILE_ERROR + " header on line:" + _lineNumber);
                    }
                    header = true;
                } else if (keyword.equals("Vertex")) {
                    int index = Integer.parseInt(tokens.nextToken());
                    float[] point = new float[3];
                    for (int d = 0; d < 3; d++) {
                        point[d] = Float.parseFloat(tokens.nextToken());
                    }
                    _put(vertices, index, point);
                } else {
                    // Any other keyword is a face's vertex count: "3 0 4 5 6" stores face 0 with
                    // vertices 4, 5 and 6, and tokens beyond the count are ignored.
                    int count = Integer.parseInt(keyword);
                    int index = Integer.parseInt(tokens.nextToken());
                    int[] face = new int[count];
                    for (int v = 0; v < count; v++) {
                        face[v] = Integer.parseInt(tokens.nextToken());
                    }
                    _put(faces, index, face);
                }
            } catch (RuntimeException e) {
                // Bad numbers, missing tokens and negative counts or indices all fail at runtime
                // and become IOExceptions that name the line.
                throw new IOException(FILE_ERROR + " on line:" + _lineNumber + " " + e);
            }
        }
        if (!header) {
            throw new IOException(FILE_ERROR + ": no CCBBM header");
        }
        float[][] coords = new float[3][vertices.size()];
        for (int v = 0; v < vertices.size(); v++) {
            float[] point = (float[]) vertices.get(v);
            // A gap left by _put, such as vertices 0 and 2 with no 1, ends the read here.
            if (point == null) {
                throw new IOException(FILE_ERROR + ": no vertex " + v);
            }
            for (int d = 0; d < 3; d++) {
                coords[d][v] = point[d];
            }
        }
        int[][] faceVertices = (int[][]) faces.toArray(new int[faces.size()][]);
        for (int f = 0; f < faceVertices.length; f++) {
            if (faceVertices[f] == null) {
                throw new IOException(FILE_ERROR + ": no face " + f);
            }
        }
        Shape shape = new ShapeImpl();
        shape.setVertices(new IrregularPointSet(coords));
        CGALFaceSet faceSet = new CGALFaceSet(shape.getVertices(), faceVertices);
        shape.setFaces(faceSet);
        shape.setEdges(faceSet.getEdges());
        FileTypes.setType(shape, FileTypes.CCBBM);
        return shape;
    }

    private static void _put(ArrayList list, int index, Object value) {
        // Padding with nulls up to the index lets entries arrive in any order; a repeated index
        // overwrites the earlier entry.
        while (list.size() <= index) {
            list.add(null);
        }
        list.set(index, value);
    }
}

/*
 * Turns the token stream of a MINC ASCII lines object into a Shape. Every value comes through
 * _nextToken, which refills a StringTokenizer one input line at a time, so values may be spread
 * over lines in any layout. _readFloat parses each token, and _readCount also refuses negatives
 * and truncates to int. read gathers points, colours and line ends into arrays, then consumes the
 * index list line by line into a ContourEdgeSet over the IrregularPointSet, and finally attaches
 * colours and line width as attributes and tags the shape's file type.
 */
package edu.ucla.loni.ccb.shapeio.minc.parser;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeComponent;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.attribute.FloatAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.geometry.ContourEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.minc.plugin.MincShapeConversions;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Parses a MINC (BIC) ASCII lines object: "L", the line width, the number of points, the points,
 * the number of lines, a colour flag (0: one colour, 2: a colour per point) with its colours, the
 * end index of each line in the index list, and the index list. Each line becomes a contour of
 * the shape's edges.
 */
public class MincAsciiLineParser {
  /**
   * Prefix of the message of every IOException the parser throws; the specific problem is
   * appended.
   */
  private static String FILE_ERROR = "Invalid MINC lines object file";
  private DataReader _dataReader;
  /**
   * Keeps the unread tokens of the current input line between calls; null until the first token is
   * asked for.
   */
  private StringTokenizer _tokenizer = null;

  public MincAsciiLineParser() {
  }

  public Shape read(DataReader reader) throws IOException {
    _dataReader = reader;
    String id = _nextToken();
    if (!id.equals(MincShapeConversions.ASCII_LINES_OBJECT_FILE_IDENTIFIER)) {
      throw new IOException(FILE_ERROR + " identifier " + id);
    }
    // The width is not used for geometry; it ends up as a float attribute of the shape.
    float lineWidth = _readFloat();
    int numPoints = _readCount();
    // Stored dimension first, so the x y z order of the file is transposed: the second point's y
    // goes to coords[1][1].
    float[][] coords = new float[3][numPoints];
    for (int p = 0; p < numPoints; p++) {
      for (int d = 0; d < 3; d++) {
        coords[d][p] = _readFloat();
      }
    }
    int numLines = _readCount();
    int colourFlag = _readCount();
    if (colourFlag != 0 && colourFlag != 2) {
      throw new IOException(FILE_ERROR + " colour flag " + colourFlag);
    }
    // One row per point whatever the flag, so the colour attribute always has one tuple per
    // vertex.
    float[][] colours = new float[numPoints][];
    // Flag 0 reads a single RGBA (4 tokens); flag 2 reads one per point, e.g. 3 points take 12
    // tokens.
    for (int p = 0; p < ((colourFlag == 0) ? 1 : numPoints); p++) {
      float[] rgba = new float[4];
      for (int c = 0; c < 4; c++) {
        rgba[c] = _readFloat();
      }
      colours[p] = rgba;
    }
    // With one shared colour, each point gets its own copy of the first RGBA, so changing one
    // point's colour leaves the others alone.
    for (int p = 1; colourFlag == 0 && p < numPoints; p++) {
      colours[p] = colours[0].clone();
    }
    // Ends are cumulative positions in the index list, not lengths.
    int[] ends = new int[numLines];
    for (int l = 0; l < numLines; l++) {
      ends[l] = _readCount();
    }
    Shape shape = new ShapeImpl();
    IrregularPointSet points = new IrregularPointSet(coords);
    ContourEdgeSet edges = new ContourEdgeSet(points);
    int start = 0;
    for (int l = 0; l < numLines; l++) {
      if (ends[l] < start) {
        throw new IOException(FILE_ERROR + " line end " + ends[l]);
      }
      int[] line = new int[ends[l] - start];
      for (int i = 0; i < line.length; i++) {
        line[i] = _readCount();
        // _readCount already refuses negatives, so accepted indices lie in 0..numPoints-1.
        if (line[i] >= numPoints) {
          throw new IOException(FILE_ERROR + " point index " + line[i]);
        }
      }
      edges.addContour(line);
      start = ends[l];
    }
    points.getAttributeSet().addAttribute(
        new FloatTupleArrayAttribute(MincShapeConversions.VERTEX_RGBA_COLOR_ATTRIBUTE_NAME, colours));
    // Naming the RGBA attribute as the common colour attribute lets code that asks for
    // COLOR_ATTRIBUTE find the per-point colours.
    points.setCommonAttributeName(ShapeComponent.COLOR_ATTRIBUTE,
        MincShapeConversions.VERTEX_RGBA_COLOR_ATTRIBUTE_NAME);
    shape.setVertices(points);
    shape.setEdges(edges);
    shape.getAttributeSet().addAttribute(
        new FloatAttribute(MincShapeConversions.LINE_WIDTH_ATTRIBUTE_NAME, lineWidth));
    FileTypes.setType(shape, FileTypes.MINC_LINES_OBJ);
    return shape;
  }

  /**
   * Counts are parsed as floats and truncated, so "3.7" reads as 3.
   */
  private int _readCount() throws IOException {
    float value = _readFloat();
    if (value < 0) {
      throw new IOException(FILE_ERROR + " negative count " + value);
    }
    return (int) value;
  }

  private float _readFloat() throws IOException {
    String token = _nextToken();
    try {
      return Float.parseFloat(token);
    } catch (NumberFormatException e) {
      throw new IOException(FILE_ERROR + " reading float \"" + token + "\"");
    }
  }

  private String _nextToken() throws IOException {
    // A blank line yields a tokenizer with no tokens, so the loop reads on; running out of lines
    // in the middle of the object becomes an IOException.
    while (_tokenizer == null || !_tokenizer.hasMoreTokens()) {
      String line = _dataReader.readLine();
      if (line == null) {
        throw new IOException(FILE_ERROR + ": unexpected end of file");
      }
      _tokenizer = new StringTokenizer(line);
    }
    return _tokenizer.nextToken();
  }
}

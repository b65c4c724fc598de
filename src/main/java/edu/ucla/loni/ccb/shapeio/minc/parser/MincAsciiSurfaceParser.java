package edu.ucla.loni.ccb.shapeio.minc.parser;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shapeio.minc.MincSurface;
import edu.ucla.loni.ccb.shapeio.minc.plugin.MincShapeConversions;

import java.awt.image.DataBufferFloat;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses a MINC (BIC) ASCII polygon object into a MincSurface. The steps in read() follow the file
 * order and cannot be reordered: identifier, five lighting values, vertices, normals, face count,
 * colours, face end indices, face vertex indices.
 */
public class MincAsciiSurfaceParser implements MincSurfaceParser {

  private static String FILE_ERROR = "Invalid MINC Object file";

  DataReader _dataReader = null;

  // Each line parsed is represented by a StringTokenizer.
  private StringTokenizer _tokenizer = null;

  // The output object.
  private MincSurface _surface = null;

  private int _vertexCount;

  private int _faceCount;

  private int[] _faceVertexCounts;

  // Debugging flag that echoes each input line as it is read.
  private boolean _echoInputLine = false;

  private boolean _verbose = false;

  private int _lineNumber = -1;

  public MincAsciiSurfaceParser(Object source) {
    this._dataReader = DataReaderWriterFactory.getDataReader(source);
  }
  
  public MincAsciiSurfaceParser() {
  }

  public void setInput(Object input) {
    this._dataReader = DataReaderWriterFactory.getDataReader(input);
  }
  
  public MincSurface read() throws IOException {
    if (_dataReader == null) {
      throw new IOException("Input source must be set.");
    }

    int status = 0; // return-status
    _surface = new MincSurface();
    _surface.setFromBinary(false);
    _readIdentifierString();
    _readLightingParameters();
    _readSurfaceVertices();

    // set up a dataBuffer for the vertexValues
    DataBufferFloat vertexValues = new DataBufferFloat(_vertexCount,
        MincSurface.VERTEX_DATA_ELEMENT_COUNT);

    // read in the vertex normals.
    _readVertexNormals(vertexValues);

    // read in the number of faces
    _readFaceCount();
    _readVertexColors(vertexValues);

    // read in the verticies that belong to each face
    _readFaceVertexCounts();
    // contruct the facets for the object representation
    _readFaceIndices();
    // process the facet order information
    _readFaceOrder();
    // finish adding the vertex values
    _surface.setVertexValues(vertexValues);
    return _surface;
  }

  private void _readIdentifierString() throws IOException {
    // A numeric first token comes back as a Float, so it fails here as well.
    Object token = _nextToken();
    if (token instanceof String) {
      if (!((String) token).equals(MincShapeConversions.ASCII_OBJECT_FILE_IDENTIFIER)) {
        throw new IOException(FILE_ERROR + " identifier " + token + " at line:" + _lineNumber);
      }
    } else {
      throw new IOException(FILE_ERROR + " identifier " + token + " at line:" + _lineNumber);
    }
  }

  private void _readLightingParameters() throws IOException {
    float value = _readFloat();
    _surface.setAmbience(value);
    
    value = _readFloat();
    _surface.setDiffusion(value);
    
    value = _readFloat();
    _surface.setSpecularity(value);
    
    value = _readFloat();
    _surface.setSpecularityExponent(value);
    
    value = _readFloat();
    _surface.setOpacity(value);
  }

  private void _readSurfaceVertices() throws IOException {
    int vertexCount = 0; // total number of vertices defined in the file
    // The count is truncated toward zero, so a value written as 2.9 reads as 2.
    _vertexCount = (int) _readFloat();
    if (_vertexCount < 0) {
      throw new IOException(FILE_ERROR + " vertex count (" + _vertexCount + ") on line:" + _lineNumber);
    }
    // holds vertex's positional data
    DataBufferFloat surfaceVertices = new DataBufferFloat(_vertexCount,
        MincSurface.VERTEX_DATA_ELEMENT_COUNT);
    for (int index = 0; index < _vertexCount; index++) {
      float coordinate = 0.0f;
      coordinate = _readFloat();
      surfaceVertices.setElemFloat(MincSurface.X_ELEMENT_NUMBER, index, coordinate);
      coordinate = _readFloat();
      surfaceVertices.setElemFloat(MincSurface.Y_ELEMENT_NUMBER, index, coordinate);
      coordinate = _readFloat();
      surfaceVertices.setElemFloat(MincSurface.Z_ELEMENT_NUMBER, index, coordinate);
    }
    // finish adding the vertex values
    _surface.setVertices(surfaceVertices);
  }

  private void _readVertexNormals(DataBufferFloat vertexValues) throws IOException {
    for (int index = 0; index < _vertexCount; index++) {
      float coordinate = 0.0f;
      coordinate = _readFloat();
      vertexValues.setElemFloat(MincSurface.NORMAL_X_ELEMENT_NUMBER, index, coordinate);
      coordinate = _readFloat();
      vertexValues.setElemFloat(MincSurface.NORMAL_Y_ELEMENT_NUMBER, index, coordinate);
      coordinate = _readFloat();
      vertexValues.setElemFloat(MincSurface.NORMAL_Z_ELEMENT_NUMBER, index, coordinate);
    }
  }

  private void _readFaceCount() throws IOException {
    _faceCount = _readInt();
    if (_faceCount < 0) {
      throw new IOException(FILE_ERROR + " face count (" + _faceCount + ") on line:" + _lineNumber);
    }
    // create the facet array to hold pointers to each facet created
    int[] faces = new int[_faceCount];
    _surface.setFaces(faces);
  }

  private void _readVertexColors(DataBufferFloat vertexValues) throws IOException {
    // read in the colors
    int colorsType = _readInt();
    float red = 0.0f;
    float green = 0.0f;
    float blue = 0.0f;
    float alpha = 0.0f;

    // 0: one color for the whole surface, 2: one color per vertex
    switch (colorsType) {
    // The one RGBA tuple is written into every vertex, so later code sees per-vertex colours
    // whichever selector the file used.
    case 0:
      red = _readFloat();
      green = _readFloat();
      blue = _readFloat();
      alpha = _readFloat(); // not sure whether this correct
      if (_verbose) {
        System.out.println("Reading face color:" + "[" + red + "," + green + "," + blue + ","
            + alpha + "," + "]");
      }
      // paint all vertex colors using same color.
      for (int index = 0; index < _vertexCount; ++index) {
        vertexValues.setElemFloat(MincSurface.RED_ELEMENT_NUMBER, index, red);
        vertexValues.setElemFloat(MincSurface.GREEN_ELEMENT_NUMBER, index, green);
        vertexValues.setElemFloat(MincSurface.BLUE_ELEMENT_NUMBER, index, blue);
        vertexValues.setElemFloat(MincSurface.ALPHA_ELEMENT_NUMBER, index, alpha);
      }
      break;
    case 2:
      if (_verbose) {
        System.out.println("Reading " + _vertexCount + " vertex colors..");
      }
      // read in each separate vertices color
      for (int index = 0; index < _vertexCount; index++) {
        red = _readFloat();
        green = _readFloat();
        blue = _readFloat();
        alpha = _readFloat(); // not sure whether this correct
        vertexValues.setElemFloat(MincSurface.RED_ELEMENT_NUMBER, index, red);
        vertexValues.setElemFloat(MincSurface.GREEN_ELEMENT_NUMBER, index, green);
        vertexValues.setElemFloat(MincSurface.BLUE_ELEMENT_NUMBER, index, blue);
        vertexValues.setElemFloat(MincSurface.ALPHA_ELEMENT_NUMBER, index, alpha);
      }
      break;
    // With any other selector the number of colour values to read is unknown, so the parse stops.
    default:
      throw new IOException(FILE_ERROR + "reading color selector (" + colorsType + ") on line:"
          + _lineNumber);
    }
  }

  /**
   * Nothing is read, so any drawing-order data after the face indices stays unread.
   */
  private void _readFaceOrder() throws IOException {
    // the facet drawing order is ignored.
  }

  /**
   * Appends one face's vertex indices as edges and records where they start as a new loop, then
   * returns that loop's index. For faces of 3 and 4 vertices, the loops become [0, 3] and the
   * edges hold 7 entries.
   */
  private int _createLoopIndex(int vertexCount, int[] vertexIndices, Vector loops, Vector edges)
      throws IOException {
    // remember the index of the first edge created for this facet
    int firstEdgeIndex = edges.size();
    for (int index = 0; index < vertexCount; index++) {
      edges.addElement(new Integer(vertexIndices[index]));
    }

    int firstLoopIndex = loops.size();
    loops.addElement(new Integer(firstEdgeIndex));
    return firstLoopIndex;
  }

  private void _readFaceIndices() throws IOException {
    // read in the right number of verticies for each facet, construct
    // the facets for the object representation

    // first get the maximum number vertices per patch
    int maxFaceVertices = 0;
    int index;
    // The scratch array is sized once for the largest face and reused. For each face, only its
    // first verticesInCurrentFace entries are valid.
    for (index = 0; index < _faceCount; index++) {
      if (_faceVertexCounts[index] > maxFaceVertices) {
        maxFaceVertices = _faceVertexCounts[index];
      }
    }

    int vertexIndex; // index to each individual vertex which
    // makes up a facet.
    // create an array of the index number of each vertex comprising
    // the current facet being constructed

    int[] faceVertexIndices = new int[maxFaceVertices];

    Vector loops = new Vector(); // Index of the first edge of each loop.
    Vector edges = new Vector(); // Ordered collection of connected edges that form all of the loops.

    // get a reference to the objects facet array.
    int[] faces = _surface.getFaces();

    int verticesInCurrentFace = 0; // number of vertices that make
    // up the current facet being
    // defined in this file
    for (index = 0; index < _faceCount; index++) {
      verticesInCurrentFace = _faceVertexCounts[index];
      // read in the correct number of vertices for this facet,
      // add them to the facets vertices list
      for (vertexIndex = 0; vertexIndex < verticesInCurrentFace; vertexIndex++) {
        faceVertexIndices[vertexIndex] = _readInt();
      }
      int loopIndex = _createLoopIndex(verticesInCurrentFace, faceVertexIndices, loops, edges);
      // Each face gets exactly one loop, created in face order, so faces[i] ends up equal to i.
      faces[index] = loopIndex;
    } // next face iteration

    // process loops set here.
    int[] values = new int[loops.size()];
    for (index = 0; index < loops.size(); index++) {
      values[index] = ((Integer) loops.elementAt(index)).intValue();
    }
    _surface.setLoops(values);

    values = new int[edges.size()];
    for (index = 0; index < edges.size(); index++) {
      values[index] = ((Integer) edges.elementAt(index)).intValue();
    }
    _surface.setEdges(values);
  }

  /**
   * Face ends are cumulative: ends 3, 7, 10 give faces of 3, 4 and 3 vertices. An end equal to the
   * previous one gives a face with no vertices. This must run after _readFaceCount, which sets
   * _faceCount.
   */
  private void _readFaceVertexCounts() throws IOException {
    // read the cumulative end index of each face and derive its vertex count
    int priorVertexIndex = 0; // vertex index of the last vertex
    // read for the current facet.
    int currentVertexIndex = 0; // the index currently being read
    _faceVertexCounts = new int[_faceCount];
    for (int index = 0; index < _faceCount; index++) {
      currentVertexIndex = _readInt();
      // compute the number of vertices read in this face
      int vertexCount = currentVertexIndex - priorVertexIndex;
      if (vertexCount < 0) {
        throw new IOException(FILE_ERROR + " face end index (" + currentVertexIndex + ") on line:"
            + _lineNumber);
      }
      // store the vertex count of this face
      _faceVertexCounts[index] = vertexCount;
      // save this vertex for the next iteration
      priorVertexIndex = currentVertexIndex;
    }
  }

  // Reads an integer value from the input stream.
  private int _readInt() throws IOException {
    int value = 0;
    float fValue = 0.0f;
    fValue = _readFloat();
    // The value is truncated toward zero, so 3.0 reads as 3 and -0.5 reads as 0.
    value = (int) fValue;
    return value;
  }

  // Reads a float value from the input stream.
  private float _readFloat() throws IOException {
    float value = 0.0f;
    Object token = _nextToken();
    // _nextToken returns a Float only for words that Float can parse, and any other word fails
    // here.
    if (token instanceof java.lang.Float) {
      value = ((java.lang.Float) token).floatValue();
    } else {
      throw new IOException(FILE_ERROR + " reading float on line:" + _lineNumber);
    }
    return value;
  }

  private void _printVertexNormals() {
    DataBufferFloat vertexValues = _surface.getVertexValues();
    int size = vertexValues.getSize();
    System.out.println("vertexValues:size=Banks:" + vertexValues.getNumBanks());
    for (int index = 0; index < size; index++) {
      System.out.print(index + ": (");
      float normal_x = 0.0f;
      normal_x = vertexValues.getElemFloat(MincSurface.NORMAL_X_ELEMENT_NUMBER, index);
      System.out.print(normal_x + ",");

      float normal_y = 0.0f;
      normal_y = vertexValues.getElemFloat(MincSurface.NORMAL_Y_ELEMENT_NUMBER, index);
      System.out.print(normal_y + ",");

      float normal_z = 0.0f;
      normal_z = vertexValues.getElemFloat(MincSurface.NORMAL_Z_ELEMENT_NUMBER, index);
      System.out.println(normal_z + ")");
    }
  }

  /**
   * Returns a Float when the word parses as one, otherwise the word as a String.
   */
  public Object _nextToken() throws IOException {
    // This is a code which tokenizes each line in the file and
    // returns the underlying token.
    if ((_tokenizer == null) || (!_tokenizer.hasMoreTokens())) {
      String currentLine = _dataReader.readLine();
      if (currentLine == null) {
        throw new IOException(FILE_ERROR + " unexpected end of file after line:" + _lineNumber);
      }
      // Lines equal to "" are skipped through recursion without advancing _lineNumber.
      if (currentLine.equals("")) {
        return _nextToken();
      } else {
        _tokenizer = new StringTokenizer(currentLine);
        _lineNumber++;
        if (_echoInputLine) {
          System.out.println(_lineNumber + ":" + currentLine + ":");
        }
      }
    }
    String word = _tokenizer.nextToken();
    Object token;
    try {
      // Float parsing also accepts forms such as "1e3", "NaN" and "Infinity", so such words come
      // back as numbers.
      token = new java.lang.Float(word);
    } catch (java.lang.NumberFormatException e) {
      token = word;
    }
    return token;
  }

  public void setVerbose(boolean enabled) {
    this._verbose = enabled;
  }
}

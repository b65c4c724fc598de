package edu.ucla.loni.ccb.shapeio.minc.parser;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shapeio.minc.MincSurface;
import edu.ucla.loni.ccb.shapeio.minc.plugin.MincShapeConversions;

import java.awt.image.DataBufferFloat;
import java.io.IOException;
import java.util.Vector;

/**
 * Parser for reading MINC binary object files.
 */
public class MincBinarySurfaceParser implements MincSurfaceParser {

  private static String FILE_ERROR = "Invalid MINC Object file";

  DataReader _dataReader;

  // The output object.
  private MincSurface _surface = null;

  private int _vertexCount;

  private int _faceCount;

  private int[] _faceVertexCounts;

  private boolean _verbose = false;

  private int _lineNumber = -1;

  public MincBinarySurfaceParser(Object input) {
    this._dataReader = DataReaderWriterFactory.getDataReader(input);
  }

  public MincBinarySurfaceParser() {
  }

  public void setInput(Object input) {
    this._dataReader = DataReaderWriterFactory.getDataReader(input);
  }

  /**
   * Reads the sections in the exact order they appear in the file. Each step consumes the stream
   * where the previous one stopped, so reordering the calls misaligns every later value.
   */
  public MincSurface read() throws IOException {
    // Parsing needs an input from the constructor or from setInput.
    if (_dataReader == null) {
      throw new IOException("Input data source must be set.");
    }
    // A fresh surface is built on every call, and the counts kept in fields are overwritten by
    // each read.
    _surface = new MincSurface();
    _surface.setFromBinary(true);
    _readIdentifierString();
    _readLightingParameters();
    _readSurfaceVertices();

    // set up a DataBufferFloat for the vertexValues
    DataBufferFloat vertexValues = new DataBufferFloat(_vertexCount,
        MincSurface.VERTEX_DATA_ELEMENT_COUNT);

    // read in the vertex normals.
    _readVertexNormals(vertexValues);

    // read in the number of faces
    _readFaceCount();
    // Colors follow the face count in the stream, so the count must be read first even though
    // colors belong to vertices.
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

  public void setVerbose(boolean enabled) {
    this._verbose = enabled;
  }

  /**
   * Only one byte is read and compared, and any other value stops parsing.
   */
  private void _readIdentifierString() throws IOException {
    // Create a byte array to hold the file type, and read into this array
    byte[] byteArray = new byte[1];
    _dataReader.read(byteArray);
    String typeId = new String(byteArray);
    if (!typeId.equals(MincShapeConversions.BINARY_OBJECT_FILE_IDENTIFIER)) {
      throw new IOException(FILE_ERROR + " identifier " + typeId + " at line:" + _lineNumber);
    }

  }

  
  
  /**
   * Five floats in fixed order: ambience, diffusion, specularity, specularity exponent, opacity.
   */
  private void _readLightingParameters() throws IOException {
    float value = _dataReader.readFloat();
    _surface.setAmbience(value);
    
    value = _dataReader.readFloat();
    _surface.setDiffusion(value);
    
    value = _dataReader.readFloat();
    _surface.setSpecularity(value);
    
    value = _dataReader.readFloat();
    _surface.setSpecularityExponent(value);
    
    value = _dataReader.readFloat();
    _surface.setOpacity(value);
  }

  /**
   * The vertex count must be non-negative, and a negative value usually means a byte-order
   * mismatch. Each vertex is three floats: x, y, z.
   */
  private void _readSurfaceVertices() throws IOException {
    _vertexCount = _dataReader.readInt();
    if (_vertexCount < 0) {
      throw new IOException("Invalid number of vertices (" + _vertexCount + ") read from minc binary surface. Possibly the byte order of your file is reversed.");
    }
    // holds vertex's positional data
    DataBufferFloat surfaceVertices = new DataBufferFloat(_vertexCount,
        MincSurface.VERTEX_DATA_ELEMENT_COUNT);
    for (int index = 0; index < _vertexCount; index++) {
      float coordinate = 0.0f;
      coordinate = _dataReader.readFloat();
      surfaceVertices.setElemFloat(MincSurface.X_ELEMENT_NUMBER, index, coordinate);
      coordinate = _dataReader.readFloat();
      surfaceVertices.setElemFloat(MincSurface.Y_ELEMENT_NUMBER, index, coordinate);
      coordinate = _dataReader.readFloat();
      surfaceVertices.setElemFloat(MincSurface.Z_ELEMENT_NUMBER, index, coordinate);

    }
    // finish adding the vertex values
    _surface.setVertices(surfaceVertices);
  }

  /**
   * One normal per vertex, in vertex order, stored in the same buffer that is later filled with
   * colors.
   */
  private void _readVertexNormals(DataBufferFloat vertexValues) throws IOException {
    float coordinate = 0.0f;
    for (int index = 0; index < _vertexCount; index++) {
      coordinate = _dataReader.readFloat();
      vertexValues.setElemFloat(MincSurface.NORMAL_X_ELEMENT_NUMBER, index, coordinate);

      coordinate = _dataReader.readFloat();
      vertexValues.setElemFloat(MincSurface.NORMAL_Y_ELEMENT_NUMBER, index, coordinate);

      coordinate = _dataReader.readFloat();
      vertexValues.setElemFloat(MincSurface.NORMAL_Z_ELEMENT_NUMBER, index, coordinate);
    }
  }

  /**
   * Zero faces is accepted and leaves an empty faces array, which _readFaceIndices fills later.
   */
  private void _readFaceCount() throws IOException {
    _faceCount = _dataReader.readInt();
    if (_faceCount < 0) {
      throw new IOException("Invalid number of faces (" + _faceCount + ") read from minc binary surface.");
    }
    // create the facet array to hold pointers to each facet created
    int[] faces = new int[_faceCount];
    _surface.setFaces(faces);
  }

  /**
   * Selector 0 means one RGBA for all vertices and 2 means one RGBA per vertex. Any other value
   * throws. Reads either one or _vertexCount four-byte colors.
   */
  private void _readVertexColors(DataBufferFloat vertexValues) throws IOException {
    // read in the colors
    int colorsType = _dataReader.readInt();
    float red = 0.0f;
    float green = 0.0f;
    float blue = 0.0f;
    float alpha = 0.0f;

    float[] color;
    // 0: one color for the whole surface, 2: one color per vertex
    switch (colorsType) {
    case 0:
      color = _readMincBinaryObjRGBA(_dataReader);
      red = color[0];
      green = color[1];
      blue = color[2];
      alpha = color[3]; // not sure whether this correct
      if (_verbose) {
        System.out.println("Reading face color:" + "[" + red + "," + green + "," + blue + ","
            + alpha + "," + "]");
      }

      // paint all vertex colors using same color.
      for (int index = 0; index < _vertexCount; index++) {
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
      int index;
      for (index = 0; index < _vertexCount; index++) {
        color = _readMincBinaryObjRGBA(_dataReader);
        red = color[0];
        green = color[1];
        blue = color[2];
        alpha = color[3];
        vertexValues.setElemFloat(MincSurface.RED_ELEMENT_NUMBER, index, red);
        vertexValues.setElemFloat(MincSurface.GREEN_ELEMENT_NUMBER, index, green);
        vertexValues.setElemFloat(MincSurface.BLUE_ELEMENT_NUMBER, index, blue);
        vertexValues.setElemFloat(MincSurface.ALPHA_ELEMENT_NUMBER, index, alpha);
      }
      break;
    default:
      throw new IOException(FILE_ERROR + "reading color selector (" + colorsType + ") on line:"
          + _lineNumber);
    }
  }

  private void _readFaceOrder() throws IOException {
    // the facet drawing order is ignored.
  }

  /**
   * Appends the face's vertex indices to edges and records where they start. Returns the new
   * loop's position in loops.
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

  /**
   * Needs _faceVertexCounts, so _readFaceVertexCounts must run first. Each face becomes one loop,
   * so faces[i] equals i, and loops[i] is the offset of that face's first vertex in edges.
   * Example: counts 3, 4 give loops [0, 3] and seven edges.
   */
  private void _readFaceIndices() throws IOException {
    // read in the right number of verticies for each facet, construct
    // the facets for the object representation

    // first get the maximum number vertices per patch
    int maxFaceVertices = 0;
    // The largest face sets the size of the one buffer reused for every face. Only the first count
    // entries are valid for each face.
    for (int index = 0; index < _faceCount; index++) {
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
    for (int index = 0; index < _faceCount; index++) {
      verticesInCurrentFace = _faceVertexCounts[index];
      // read in the correct number of vertices for this facet,
      // add them to the facets vertices list
      for (vertexIndex = 0; vertexIndex < verticesInCurrentFace; vertexIndex++) {
        faceVertexIndices[vertexIndex] = _dataReader.readInt();
      }
      int loopIndex = _createLoopIndex(verticesInCurrentFace, faceVertexIndices, loops, edges);
      faces[index] = loopIndex;
    } // next face iteration

    // process loops set here.
    int[] values = new int[loops.size()];
    for (int index = 0; index < loops.size(); index++) {
      values[index] = ((Integer) loops.elementAt(index)).intValue();
    }
    _surface.setLoops(values);

    values = new int[edges.size()];
    for (int index = 0; index < edges.size(); index++) {
      values[index] = ((Integer) edges.elementAt(index)).intValue();
    }
    _surface.setEdges(values);
  }

  /**
   * The file stores each face's cumulative end index, not its size. Example: end indices 3, 7, 10
   * give counts 3, 4, 3. A decreasing index throws, and an equal one yields a zero-vertex face.
   */
  private void _readFaceVertexCounts() throws IOException {
    // read the cumulative end index of each face and derive its vertex count
    int priorVertexIndex = 0; // vertex index of the last vertex
    // read for the current facet.
    int currentVertexIndex = 0; // the index currently being read

    _faceVertexCounts = new int[_faceCount];
    for (int index = 0; index < _faceCount; index++) {
      currentVertexIndex = _dataReader.readInt();
      // compute the number of vertices read in this face
      int vertexCount = currentVertexIndex - priorVertexIndex;
      if (vertexCount < 0) {
        throw new IOException("Invalid face end index (" + currentVertexIndex + ") read from minc binary surface.");
      }
      // store the vertex count of this face
      _faceVertexCounts[index] = vertexCount;
      // save this vertex for the next iteration
      priorVertexIndex = currentVertexIndex;
    }
  }

  /**
   * @return an RGBA value being read from the Mincbinary object files.
   * Data are RGBA composed of a byte each with alpha read first, blue 2nd,
   * green 3rd, and red last. Each bytes value range from 0-255 and are converted
   * into float ranging from minValue=0.0 and max = 1.0.
   */
  public float[] _readMincBinaryObjRGBA(DataReader reader) throws IOException {
    // The four bytes are read raw, so their order is fixed by the file: alpha, blue, green, red.
    byte[] fourByteInt = new byte[4];
    reader.read(fourByteInt);
    // Each channel is divided by 255, so 255 maps to 1.0 and 0 maps to 0.0.
    float[] rgba = new float[4];
    // the bytes are stored in reverse order (ABGR).
    float redByte = MincShapeConversions.byteToFloat(fourByteInt[3]);
    // convert to 0-1 range.
    rgba[0] = redByte / 255f;
    float greenByte = MincShapeConversions.byteToFloat(fourByteInt[2]);
    // convert to 0-1 range.
    rgba[1] = greenByte / 255f;
    float blueByte = MincShapeConversions.byteToFloat(fourByteInt[1]);
    // convert to 0-1 range
    rgba[2] = blueByte / 255f;
    float alphaByte = MincShapeConversions.byteToFloat(fourByteInt[0]);
    // convert to 0-1 range
    rgba[3] = alphaByte / 255f;
    return rgba;
  }

}

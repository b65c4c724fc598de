package edu.ucla.loni.ccb.shapeio.minc;

import java.awt.image.DataBufferFloat;

/**
 * The contents of a MINC (BIC) polygon object file: the lighting parameters, the vertices, the
 * per-vertex normals and colours, and the faces as loops of edges. The vertices are kept in banks
 * X_ELEMENT_NUMBER..Z_ELEMENT_NUMBER of one buffer, the normals and colours in the banks named for
 * them of another.
 */
public class MincSurface {
  /**
   * The vertex buffer holds positions only, indexed by bank and then by vertex:
   * getElemFloat(Y_ELEMENT_NUMBER, 5) is the y coordinate of vertex 5.
   */
  public static final int X_ELEMENT_NUMBER = 0;
  public static final int Y_ELEMENT_NUMBER = 1;
  public static final int Z_ELEMENT_NUMBER = 2;
  /**
   * The normal banks reuse numbers 0 to 2 because they index the vertex-values buffer, not the
   * vertex-position buffer.
   */
  public static final int NORMAL_X_ELEMENT_NUMBER = 0;
  public static final int NORMAL_Y_ELEMENT_NUMBER = 1;
  public static final int NORMAL_Z_ELEMENT_NUMBER = 2;
  /**
   * Colours follow the normals in the vertex-values buffer, so red, green, blue and alpha are
   * banks 3 to 6. VERTEX_DATA_ELEMENT_COUNT must stay one past ALPHA_ELEMENT_NUMBER.
   */
  public static final int RED_ELEMENT_NUMBER = 3;
  public static final int GREEN_ELEMENT_NUMBER = 4;
  public static final int BLUE_ELEMENT_NUMBER = 5;
  public static final int ALPHA_ELEMENT_NUMBER = 6;
  /** The number of banks of the vertex buffers. */
  public static final int VERTEX_DATA_ELEMENT_COUNT = 7;

  private float _ambience;
  private float _diffusion;
  private float _specularity;
  private float _specularityExponent;
  private float _opacity;
  private DataBufferFloat _vertices;
  private DataBufferFloat _vertexValues;
  /** The first edge of each loop. */
  private int[] _loops;
  /** The loop of each face. */
  private int[] _faces;
  /** The vertex at the start of each edge, loop after loop. */
  private int[] _edges;
  private boolean _fromBinary;

  public MincSurface() {
  }

  public float getAmbience() { return _ambience; }
  public void setAmbience(float ambience) { _ambience = ambience; }
  public float getDiffusion() { return _diffusion; }
  public void setDiffusion(float diffusion) { _diffusion = diffusion; }
  public float getSpecularity() { return _specularity; }
  public void setSpecularity(float specularity) { _specularity = specularity; }
  public float getSpecularityExponent() { return _specularityExponent; }
  public void setSpecularityExponent(float exponent) { _specularityExponent = exponent; }
  public float getOpacity() { return _opacity; }
  public void setOpacity(float opacity) { _opacity = opacity; }
  public DataBufferFloat getVertices() { return _vertices; }
  public void setVertices(DataBufferFloat vertices) { _vertices = vertices; }
  public DataBufferFloat getVertexValues() { return _vertexValues; }
  public void setVertexValues(DataBufferFloat values) { _vertexValues = values; }
  public int[] getLoops() { return _loops; }
  public void setLoops(int[] loops) { _loops = loops; }
  public int[] getFaces() { return _faces; }
  public void setFaces(int[] faces) { _faces = faces; }
  public int[] getEdges() { return _edges; }
  public void setEdges(int[] edges) { _edges = edges; }

  /**
   * Records whether the surface was read from a binary file.
   */
  public void setFromBinary(boolean fromBinary) { _fromBinary = fromBinary; }

  /**
   * @return 1: a MINC object file holds one surface.
   */
  public int getNumberOfSurfaces() {
    return 1;
  }
}

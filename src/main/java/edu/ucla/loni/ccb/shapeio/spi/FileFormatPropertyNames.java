/*
 * String keys for the property tables in FileFormatProperties: per-vertex and per-face attribute
 * counts, normal and color flags, and ASCII encoding.
 */
package edu.ucla.loni.ccb.shapeio.spi;

public class FileFormatPropertyNames
{
  public static final String NUM_VERTEX_ATTRIBUTES =
        "numPerVertexAttributes";
  
  public static final String NUM_FACE_ATTRIBUTES =
        "numPerFaceAttributes";

  public static final String HAS_VERTEX_NORMALS =
        "hasVertexNormals";

  public static final String HAS_FACE_NORMALS =
        "hasFaceNormals";

  public static final String HAS_FACE_COLORS =
        "hasFaceColors";

  public static final String HAS_VERTEX_COLORS =
        "hasVertexColors";

  public static final String ASCII_FILE = "asciiFile";
}

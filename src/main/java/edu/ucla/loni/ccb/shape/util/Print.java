package edu.ucla.loni.ccb.shape.util;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.geometry.CoordinateDimensionArray;
import edu.ucla.loni.ccb.shape.geometry.Geometry;
import edu.ucla.loni.ccb.shape.geometry.IEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;

/**
 * Static console dumps of arrays and shape components. Everything goes to System.out and nothing
 * is returned.
 */
public class Print {
   /** Every indent level uses this string to indent. */
   private static String _indentString = "  "; // Two spaces as default.

   /**
    * Print the contents of the 1D array of floats.
    * 
    * @param array Float array to print.
    * @param title Title for the printed array.
    */
   public static void printFloats(float[] array, String title) {
      // Indices are padded to at least three digits, e.g. 7 prints "007". Index 1000 and up may
      // show the default locale's grouping separator, as in "1,000".
      NumberFormat fmt = NumberFormat.getNumberInstance();
      fmt.setMinimumIntegerDigits(3);
      System.out.println(title);
      System.out.print(Print._indent(2) + "Index");
      for (int i = 0; i < array.length; i++) {
         System.out.print("| " + fmt.format(i) + "  ");
      }
      System.out.println();
      System.out.print(Print._indent(2) + "Value ");
      for (int i = 0; i < array.length; i++) {
         // Values use Float.toString, so their widths differ from the padded index row and the
         // columns may not line up.
         System.out.print("| " + array[i] + "  ");
      }
      System.out.println();
   }

   /**
    * Print the contents of the 1D array of floats.
    * 
    * @param array Float array to print.
    */
   public static void printFloats(float[] array) {
      NumberFormat fmt = NumberFormat.getNumberInstance();
      // Ten integer digits: index 5 prints "0000000005". Values use the same format, with at most
      // three fraction digits, so 1.23456f prints "0000000001.235".
      fmt.setMinimumIntegerDigits(10);
      System.out.print(Print._indent(2) + "Index");
      for (int i = 0; i < array.length; i++) {
         System.out.print("| " + fmt.format(i) + "  ");
      }
      System.out.println();
      // The value row gets no indent or label, unlike the titled overload.
      for (int i = 0; i < array.length; i++) {
         System.out.print("| " + fmt.format(array[i]) + "  ");
      }
      System.out.println();
   }

   /**
    * Print the contents of the 1D array of double.
    * 
    * @param array double array to print.
    * @param title Title for the printed array.
    */
   public static void printDoubles(double[] array, String title) {
      NumberFormat fmt = NumberFormat.getNumberInstance();
      fmt.setMinimumIntegerDigits(3);
      System.out.println(title);
      System.out.print(Print._indent(2) + "Index");
      for (int i = 0; i < array.length; i++) {
         System.out.print("| " + fmt.format(i) + "  ");
      }
      System.out.println();
      System.out.print(Print._indent(2) + "Value ");
      for (int i = 0; i < array.length; i++) {
         System.out.print("| " + array[i] + "  ");
      }
      System.out.println();
   }

   /**
    * Print the contents of the 1D array of ints.
    * 
    * @param array int array to print.
    */
   public static void printIntegers(int[] array) {
      NumberFormat fmt = NumberFormat.getNumberInstance();
      // Two digits: 3 prints "03". Numbers of 100 or more widen their column.
      fmt.setMinimumIntegerDigits(2);
      System.out.print(Print._indent(2) + "Index");
      for (int i = 0; i < array.length; i++) {
         System.out.print("| " + fmt.format(i) + "  ");
      }
      System.out.println();
      System.out.print(Print._indent(2) + "     ");
      for (int i = 0; i < array.length; i++) {
         System.out.print("| " + fmt.format(array[i]) + "  ");
      }
      System.out.println();
   }

   /**
    * Print the passed in coordinates in a table format. Numbered columns and
    * rows are provided.
    * 
    * @param coordinates The array of x,y,z coordinates for all points in the
    *           model.
    */
   public static void printCoordinates(float[][] coordinates) {
      System.out.print(Print._indent(2) + "Index");
      // The column count comes from row 0, so at least one dimension row is required. Every row
      // must be at least as long as row 0.
      for (int i = 0; i < coordinates[0].length; i++) {
         System.out.print(Print._num2str("| ", i, 3));
      }
      System.out.println();
      for (int i = 0; i < coordinates.length; i++) {
         System.out.print(Print._indent(2) + "Dim:" + i);
         for (int j = 0; j < coordinates[0].length; j++) {
            // This call picks the float overload of _num2str, so values keep their decimal part.
            System.out.print(Print._num2str("| ", coordinates[i][j], 3));
         }
         System.out.println("");
      }
   }

   /**
    * Print the coordinates of a coordinate dimension array in a table format.
    * 
    * @param coordinates Coordinates to print.
    */
   public static void printCoordinateArray(CoordinateDimensionArray coordinates) {
      float[][] coords = coordinates.getAsDimArray();
      Print.printCoordinates(coords);
   }

   /**
    * Prints PointSets of a shape in a table format. Numbered columns and rows
    * are provided.
    * 
    * @param pointSet PointSet to print
    */
   public static void printPointSet(IPointSet pointSet) {
      // getPoints is laid out [dimension][point], the layout printCoordinates expects.
      printCoordinates(pointSet.getPoints());
      AttributeSet attr = pointSet.getAttributeSet();
      System.out.println(Print._indent(1) + "PointSet Attributes");

      Print._printAttributeSet(attr, 2);
   }

   /**
    * Print a list of vertices defining each edge.
    * 
    * @param edges Edges whose vertices will be printed.
    */
   public static void printEdges(IEdgeSet edges) {
      System.out.println(Print._indent(1) + "Vertex IEdgeSet:");
      System.out.println(Print._indent(2) + "IEdgeSet List:");

      System.out.print(Print._indent(2) + "Edge#");
      for (int i = 0; i < edges.size(); i++) {
         System.out.print(Print._num2str("| ", i, 3));
      }
      System.out.println("");

      // One buffer per edge endpoint keeps both vertices of an edge in the same column as its edge
      // number.
      StringBuffer lines[] = new StringBuffer[2];
      lines[0] = new StringBuffer(Print._indent(2) + "      ");
      lines[1] = new StringBuffer(Print._indent(2) + "      ");

      for (int i = 0; i < edges.size(); i++) {
         // Only the first two entries of each edge are printed.
         int[] edgeVertices = edges.getEdgeVertices(i);

         lines[0].append(Print._num2str("| ", edgeVertices[0], 3));
         lines[1].append(Print._num2str("| ", edgeVertices[1], 3));
      }
      // Print everything.
      for (int i = 0; i < 2; i++) {
         System.out.println(lines[i].toString());
      }
   }

   /**
    * Print a list of edge indices for each polygon in the shape.
    * 
    * @param faces FaceSet whose edge indices will be printed.
    */
   public static void printFaceSet(IFaceSet faces) {
      int numFaces = faces.size();
      System.out.println(Print._indent(1) + "Total IFaceSet: " + numFaces);
      // Returning here means getEdgeIndices(0) below is never called on an empty set.
      if (numFaces <= 0) {
         return; // No Faces to print, return.
      }
      // Print face numbers.
      System.out.print(Print._indent(2) + "Face#");
      for (int i = 0; i < numFaces; i++) {
         System.out.print("| " + i + "  ");
      }
      // Print colum labels.
      System.out.println("\n" + Print._indent(2) + "Edge#");

      // Determine how many rows are going to be printed
      int[] face0 = faces.getEdgeIndices(0);
      // The row count comes from face 0. Every later face needs at least this many edge indices or
      // the index throws. Any extra indices are not printed.
      int numDims = face0.length; // face0.length = # of edges in
                                              // face = number of 'dimensions'
      // Print each row.
      StringBuffer lines[] = new StringBuffer[numDims];
      for (int dim = 0; dim < numDims; dim++) {
         lines[dim] = new StringBuffer(Print._indent(2) + "      ");

      }

      for (int i = 0; i < numFaces; i++) {
         int[] edgeIndices = faces.getEdgeIndices(i);

         for (int dim = 0; dim < numDims; dim++) {
            // Entries carry no padding, so columns drift when index widths differ.
            lines[dim].append("| " + edgeIndices[dim]);
         }
      }
      // Print everything.
      for (int dim = 0; dim < numDims; dim++) {
         System.out.println(lines[dim].toString());
      }
   }

   /**
    * Print a list of vertex indices for each polygon in the shape.
    * 
    * @param faces FaceSet whose vertex indices will be printed.
    */
   public static void printFaceSetVertices(IFaceSet faces) {
      // Ten faces per printed block.
      Print.printFaceSetVertices(faces, 10);
   }

   /**
    * Print a list of vertex indices for each polygon in the shape.
    * 
    * @param faces FaceSet whose vertex indices will be printed.
    * @param columns Number of faces per line.
    */
   public static void printFaceSetVertices(IFaceSet faces, int columns) {
      int numFaces = faces.size();
      System.out.println(Print._indent(1) + "Total Faces in IFaceSet: " + numFaces);
      if (numFaces <= 0) {
         return; // No Faces to print, return.
      }
      // Formats for face numbers and vertex numbers.
      DecimalFormat fmt = new DecimalFormat("|0000");
      // The '*' prefix marks the face-number row apart from the vertex rows.
      DecimalFormat faceFmt = new DecimalFormat("*0000");
      // Use the edges of face zero to determine the number of rows.
      int[] face0 = faces.getEdgeIndices(0);
      int numDims = face0.length;
      // Create buffers for each dimension
      StringBuffer lines[] = new StringBuffer[numDims];
      StringBuffer faceNumbers = new StringBuffer(Print._indent(2));
      for (int dim = 0; dim < numDims; dim++) {
         lines[dim] = new StringBuffer(Print._indent(2));

      }
      // Build string for each index.
      for (int i = 0; i < numFaces; i++) {
         // Every 'col' number of lines, print and start again
         if (i % columns == 0 && i > 0) {
            System.out.println(faceNumbers.toString());
            faceNumbers = new StringBuffer(Print._indent(2));

            for (int dim = 0; dim < numDims; dim++) {
               System.out.println(lines[dim].toString());
               lines[dim] = new StringBuffer(Print._indent(2));
            }
            System.out.println();
         }

         faceNumbers.append(faceFmt.format(i));

         int[] vertexIndices = faces.getVertexIndices(i);
         for (int dim = 0; dim < numDims; dim++) {
            lines[dim].append(fmt.format(vertexIndices[dim]));
         }
      }
      // If there is anything left in the buffers, there will be fewer than the
      // 'col' number of entries. Print these out.
      System.out.println(faceNumbers.toString());
      for (int dim = 0; dim < numDims; dim++) {
         System.out.println(lines[dim].toString());
      }
   }

   /**
    * Print a Geometry.
    * 
    * @param geometry The geometry to print.
    */
   public static void printGeometry(Geometry geometry) {
      System.out.println(Print._indent(1) + "Geometry : ");
      System.out.println(Print._indent(2) + geometry);
   }

   /**
    * Print a Shape in a table format. Numbered columns and rows are provided.
    * 
    * @param shape The shape to print.
    */
   public static void printShape(Shape shape) {
      // //////////////////////////////////////////////
      // Basic Shape Setup
      System.out.println("Shape: ");
      // A null shape prints a marker and stops before any getter is called.
      if (shape == null) {
         System.out.println(Print._indent(1) + " Null Shape");
         return;
      }
      System.out.println(Print._indent(1) + "ID = " + shape.getId());

      // ///////////////////////////////////////////////
      // By Component
      System.out.println(Print._indent(1) + "Vertex Coordinates:");

      // Vertices (Vertex Set and Attributes)
      IPointSet vertices = shape.getVertices();
      if (vertices == null) {
         System.out.println(Print._indent(2) + " No Vertices");
      } else {
         float[][] coordinates = vertices.getPoints();
         if (coordinates == null) {
            System.out.println(Print._indent(2) + " No Coordinates");
         } else {
            System.out.print(Print._indent(2) + "Index");
            // Like printCoordinates, this needs at least one dimension row.
            for (int i = 0; i < coordinates[0].length; i++) {
               System.out.print("| " + i + "  ");
            }
            System.out.println();
            for (int i = 0; i < coordinates.length; i++) {
               System.out.print(Print._indent(2) + "Dim:" + i);
               for (int j = 0; j < coordinates[0].length; j++) {
                  System.out.print("| " + coordinates[i][j]);
               }
               System.out.println("");
            }
            AttributeSet vertexAttr = vertices.getAttributeSet();
            if (vertexAttr != null) {
               Print._printAttributeSet(vertexAttr, 2);
            }
            System.out.println("-----------------------------------------");

            // IEdgeSet (Edge Set and Attributes)
            Print.printEdges(shape.getEdges());
            AttributeSet edgeAttr = shape.getEdges().getAttributeSet();
            if (edgeAttr != null) {
               Print._printAttributeSet(edgeAttr, 2);
            }
            System.out.println("-----------------------------------------");

            // IFaceSet (Face Set and Attributes)
            System.out.println("");
            System.out.println(Print._indent(1) + "IFaceSet :");
            Print.printFaceSet(shape.getFaces());
            AttributeSet faceAttr = shape.getFaces().getAttributeSet();
            if (faceAttr != null) {
               Print._printAttributeSet(faceAttr, 2);
            }
            System.out.println("-----------------------------------------");
         }
      }
      Geometry geometry = shape.getGeometry();
      if (geometry == null) {
         System.out.println(Print._indent(2) + " No Geometry");
      } else {
         Print.printGeometry(geometry);
      }
      System.out.println("-----------------------------------------");
      System.out.println(Print._indent(1) + "Shape Attributes:");
      // Top level Shape-wide attributes
      AttributeSet attributes = shape.getAttributeSet();
      if (attributes == null) {
         System.out.println(Print._indent(2) + "No Attributes");
      } else {
         System.out.println(Print._indent(2) + attributes.size() + " Attribute(s)");
         // Attributes are looked up by each enumerated id.
         for (Enumeration attr = attributes.getIds(); attr.hasMoreElements();) {
            String id = (String) attr.nextElement();
            IAttribute attribute = attributes.getAttribute(id);
            System.out.println(Print._indent(2) + "Attribute:" + attribute.getId());
            System.out.println(Print._indent(3) + attribute);
         }
      }

      // Print out the list of children. If any.
      System.out.println("");
      System.out.println(Print._indent(1) + "Children :");
      Shape[] children = shape.getChildren();

      if (children == null) {
         System.out.println(Print._indent(2) + "None");
      } else {
         // Every child entry must be non-null, since getId is called on each one.
         for (int i = 0; i < children.length; i++) {
            System.out.println(Print._indent(2) + "# " + i + " ID: " + children[i].getId());
         }
      }
   }

   /**
    * Returns a string of n indent levels, where n = depth.
    * 
    * @param depth Number of indent levels.
    * @return A string of n indent levels.
    */
   public static String _indent(int depth) {
      // A depth of zero or less yields an empty string. Depth 2 yields four spaces.
      StringBuffer indent = new StringBuffer();
      for (int i = 0; i < depth; i++) {
         indent.append(Print._indentString);
      }
      return indent.toString();
   }

   /**
    * Create fixed length int string with preceding pfx.
    * 
    * @param pfx Prefix to preceded the number.
    * @param number Number to be converted.
    * @param places Number of digit places (not used).
    * @return Returns number in string format padded to three places, e.g pfx
    *         = "| ", number = 5 returns "|   5". pfx = "| ",
    *         number = 55 returns "|  55".
    */
   private static String _num2str(String pfx, int number, int places) {
      StringBuffer s = new StringBuffer(pfx);
      // Pads to a width of three for 0..999: 5 gives "|   5", 55 gives "|  55", 555 gives "| 555".
      // Negatives always take two spaces, as in "|   -12". The places argument is ignored.
      if (number > 99) {
         s.append(number);
      } else if (number > 9) {
         s.append(" " + number);
      } else {
         s.append("  " + number);
      }

      return s.toString();
   }

   /**
    * Create fixed length float string with preceding pfx.
    * 
    * @param pfx Prefix to preceded the number.
    * @param number Number to be converted.
    * @param places Number of digit places (not used).
    * @return Returns number in string format padded by its integer part, e.g
    *         pfx = "| ", number = 5.0 returns "|   5.0". pfx = "| ",
    *         number = 55.0 returns "|  55.0".
    */
   private static String _num2str(String pfx, float number, int places) {
      StringBuffer s = new StringBuffer(pfx);
      // Only the integer part drives the padding: 5.0 gives "|   5.0" and 12.5 gives "|  12.5". A
      // value like 9.5 is not above 9, so it also gets two spaces.
      if (number > 99) {
         s.append(number);
      } else if (number > 9) {
         s.append(" " + number);
      } else {
         s.append("  " + number);
      }
      return s.toString();
   }

   /**
    * Print a list of the attributes in this AttributeSet, each on a separate
    * line.
    * 
    * @param attributes AttributeSet to print.
    * @param indent Number of indent levels for each line.
    */
   private static void _printAttributeSet(AttributeSet attributes, int indent) {
      System.out.println(Print._indent(indent) + attributes.size() + " Attribute(s)");
      // An empty set prints only its count line.
      if (attributes.size() == 0) {
         return; // No attributes to print. Return.
      }
      for (Enumeration attr = attributes.getIds(); attr.hasMoreElements();) {
         String id = (String) attr.nextElement();
         IAttribute attribute = attributes.getAttribute(id);
         System.out.println(Print._indent(indent) + "Attribute: " + attribute.getId());
         System.out.println(Print._indent(indent + 1) + attribute);
      }
   }
}

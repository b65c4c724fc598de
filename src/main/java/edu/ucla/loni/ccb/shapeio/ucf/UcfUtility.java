package edu.ucla.loni.ccb.shapeio.ucf;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntAttribute;
import edu.ucla.loni.ccb.shape.attribute.ObjectAttribute;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.ContourEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.Geometry;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ucf.Ucf;

/**
 * Builds the topology of a shape read from a UCF file and keeps the UCF header and level layout
 * in the shape's attributes, under the names UcfIO reads back when writing.
 */
public class UcfUtility {

    /**
     * Makes the shape a surface over the levels: levels of verticesPerLevel consecutive points
     * each, every level joined to the next by two triangles per point, closing round the loop
     * when a level has three or more points. The geometry is the 2-D grid
     * {verticesPerLevel, numLevels}.
     */
    public static void createUcfSurfaceGrid(Shape shape, int numLevels, float[] levelNumbers,
            int verticesPerLevel, int[] levelStartIndices, int[] levelEndIndices, IPointSet points) {
        // With three or more points per level the last point joins back to the first, so there are
        // as many columns as points. With two points there is one open column, with one there are
        // none, and zero gives -1, which the loop skips and Math.max treats as 0.
        int columns = (verticesPerLevel > 2) ? verticesPerLevel : verticesPerLevel - 1;
        // Two triangles per column between each pair of adjacent levels. For example, 4 points on
        // 3 levels give 2 * 4 * 2 = 16 faces.
        int[][] faces = new int[2 * Math.max(columns, 0) * Math.max(numLevels - 1, 0)][];
        int face = 0;
        for (int level = 0; level < numLevels - 1; level++) {
            for (int i = 0; i < columns; i++) {
                // Points are taken as stored level after level, verticesPerLevel each, and the
                // start and end indices are not used here. Adding verticesPerLevel moves to the
                // same point on the next level.
                int a = level * verticesPerLevel + i;
                // The modulo closes the loop. With 4 points, i = 3 pairs point 3 with point 0 of
                // the same level.
                int b = level * verticesPerLevel + (i + 1) % verticesPerLevel;
                faces[face++] = new int[] { a, b, b + verticesPerLevel };
                faces[face++] = new int[] { a, b + verticesPerLevel, a + verticesPerLevel };
            }
        }
        shape.setVertices(points);
        CGALFaceSet faceSet = new CGALFaceSet(points, faces);
        shape.setEdges(faceSet.getEdges());
        shape.setFaces(faceSet);
        shape.setGeometry(new Geometry(points, new int[] { verticesPerLevel, numLevels }));
        setUcfAttributes(shape.getAttributeSet(), levelNumbers, levelStartIndices, levelEndIndices);
    }

    /**
     * Makes the shape a set of contours, one polyline through the points of each level.
     */
    public static void createUcfLevelGrid(Shape shape, float[] levelNumbers,
            int[] levelStartIndices, int[] levelEndIndices, IPointSet points) {
        shape.setVertices(points);
        ContourEdgeSet edges = new ContourEdgeSet(points);
        for (int level = 0; level < levelStartIndices.length; level++) {
            // End indices are inclusive, so start 10 and end 24 give 15 points. Both index arrays
            // must be non-null here, and the end array needs at least as many entries as the start
            // array.
            int[] contour = new int[levelEndIndices[level] - levelStartIndices[level] + 1];
            for (int i = 0; i < contour.length; i++)
                contour[i] = levelStartIndices[level] + i;
            edges.addContour(contour);
        }
        shape.setEdges(edges);
        setUcfAttributes(shape.getAttributeSet(), levelNumbers, levelStartIndices, levelEndIndices);
    }

    /**
     * Keeps the UCF header: width, height, the x, y and z ranges and the comment lines.
     */
    public static void setUcfAttributes(AttributeSet attributes, Ucf ucf) {
        attributes.addAttribute(new IntAttribute(UcfIO.WIDTH, ucf.getWidth()), true);
        attributes.addAttribute(new IntAttribute(UcfIO.HEIGHT, ucf.getHeight()), true);
        attributes.addAttribute(new FloatArrayAttribute(UcfIO.X_RANGE,
                new float[] { ucf.getXmin(), ucf.getXmax() }), true);
        attributes.addAttribute(new FloatArrayAttribute(UcfIO.Y_RANGE,
                new float[] { ucf.getYmin(), ucf.getYmax() }), true);
        attributes.addAttribute(new FloatArrayAttribute(UcfIO.Z_RANGE,
                new float[] { ucf.getZmin(), ucf.getZmax() }), true);
        // The attribute holds a new StringBuffer with a copy of the comment text, so appending to
        // it leaves the Ucf unchanged.
        attributes.addAttribute(new ObjectAttribute(UcfIO.COMMENTS,
                new StringBuffer(ucf.getComments())), true);
    }

    /**
     * Keeps the level numbers and, where given, the first and last vertex index of each level.
     */
    public static void setUcfAttributes(AttributeSet attributes, float[] levelNumbers,
            int[] levelStartIndices, int[] levelEndIndices) {
        attributes.addAttribute(new FloatArrayAttribute(UcfIO.LEVEL_NUMBERS, levelNumbers), true);
        // Null index arrays are left out. The level numbers are always added.
        if (levelStartIndices != null)
            attributes.addAttribute(new IntArrayAttribute(UcfIO.LEVEL_START_VERTICES, levelStartIndices), true);
        if (levelEndIndices != null)
            attributes.addAttribute(new IntArrayAttribute(UcfIO.LEVEL_END_VERTICES, levelEndIndices), true);
    }
}

package edu.ucla.loni.ccb.shape.util;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.geometry.ContourEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;

/**
 * Shapes built from coordinates.
 */
public class ShapeExamples {

    /**
     * @param coords the points, one row per dimension ([dim][point])
     * @return a shape whose edges join the points in order, as one contour
     */
    public static Shape polyline(float[][] coords) {
        Shape shape = new ShapeImpl();
        // coords is laid out [dimension][point].
        IrregularPointSet points = new IrregularPointSet(coords);
        ContourEdgeSet edges = new ContourEdgeSet(points);
        // The indices run 0 to n-1 in point order, and the first index is not repeated at the end.
        int[] contour = new int[points.size()];
        for (int i = 0; i < contour.length; i++)
            contour[i] = i;
        edges.addContour(contour);
        // The vertices and the edges share the same point set object.
        shape.setVertices(points);
        shape.setEdges(edges);
        return shape;
    }
}

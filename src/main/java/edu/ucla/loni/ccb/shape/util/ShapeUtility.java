package edu.ucla.loni.ccb.shape.util;

import edu.ucla.loni.ccb.shape.Shape;

import java.util.ArrayList;

/**
 * Helpers over shapes and their children.
 */
public class ShapeUtility {

    /**
     * @return the shape followed by all its descendants, depth first.
     */
    public static ArrayList<Shape> flatten(Shape shape) {
        // Each parent comes before its children. The recursion depth equals the hierarchy depth,
        // and a child reached twice is listed twice.
        ArrayList<Shape> family = new ArrayList<Shape>();
        family.add(shape);
        if (shape.hasChildren()) {
            Shape[] children = shape.getChildren();
            for (int i = 0; i < children.length; i++)
                family.addAll(flatten(children[i]));
        }
        return family;
    }

    /**
     * @return for each dimension d, [d][0] the smallest and [d][1] the largest vertex coordinate
     * over all the shapes that have vertices.
     */
    public static float[][] getVertexExtrema(Shape[] shapes) {
        float[][] extrema = null;
        for (int s = 0; s < shapes.length; s++) {
            // Shapes without vertices are skipped and do not decide the dimension.
            if (shapes[s].getVertices().size() == 0)
                continue;
            float[][] coords = shapes[s].getVertices().getPoints();
            if (extrema == null) {
                // The dimension comes from the first shape with vertices. Later shapes must have
                // at least that many rows.
                extrema = new float[coords.length][2];
                for (int d = 0; d < coords.length; d++) {
                    extrema[d][0] = Float.MAX_VALUE;
                    // -Float.MAX_VALUE is used because Float.MIN_VALUE is the smallest positive
                    // float, not the most negative one.
                    extrema[d][1] = -Float.MAX_VALUE;
                }
            }
            for (int d = 0; d < extrema.length; d++) {
                for (int p = 0; p < coords[d].length; p++) {
                    extrema[d][0] = Math.min(extrema[d][0], coords[d][p]);
                    extrema[d][1] = Math.max(extrema[d][1], coords[d][p]);
                }
            }
        }
        // With no vertices at all, including an empty shapes array, the result is a 3 by 2 array
        // of zeros.
        return (extrema == null) ? new float[3][2] : extrema;
    }
}

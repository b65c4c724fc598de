package edu.ucla.loni.ccb.discretedata.util;

import edu.ucla.loni.ccb.discretedata.models.IDataPoint;
import edu.ucla.loni.ccb.discretedata.models.IDiscreteData;
import edu.ucla.loni.ccb.discretedata.models.ISample;
import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;

import java.util.Iterator;

/**
 * Shapes made from data over a grid.
 */
public class ShapeDiscreteDataOperations {

    /**
     * @param data points (2 or 3 values a sample, such as a warp sampled over a 2-D grid)
     * @return a triangle mesh with a vertex at each sample's point (z = 0 for 2-D points) and two
     * triangles for each cell of the grid, showing how the grid is deformed
     */
    public static Shape createDeformationGrid(IDiscreteData data) {
        int[] sizes = data.getSampleDescriptor().getSizes();
        if (sizes.length != 2)
            throw new IllegalArgumentException("A deformation grid needs a 2-D sample grid");
        IDataPoint point = data.getDataPrototype();
        float[] value = point.getFloatPrototype();
        // Rows hold x, y and z, with one column a sample. A row that a point does not fill stays
        // 0, and values past the third are dropped.
        float[][] coordinates = new float[3][sizes[0] * sizes[1]];
        for (Iterator<ISample> i = data.getSampleDescriptor().iterator(); i.hasNext();) {
            ISample sample = i.next();
            data.get(sample, point);
            point.get(value);
            for (int d = 0; d < Math.min(3, value.length); d++)
                coordinates[d][sample.getIndex()] = value[d];
        }
        // Each grid cell gives two triangles. An axis of size 0 or 1 has no cells, so it gives no
        // faces.
        int[][] faces = new int[2 * Math.max(sizes[0] - 1, 0) * Math.max(sizes[1] - 1, 0)][];
        int face = 0;
        for (int y = 0; y < sizes[1] - 1; y++) {
            for (int x = 0; x < sizes[0] - 1; x++) {
                // a is the cell's first sample, a + 1 the next along x, and a + sizes[0] the same
                // x on the next row. On a 3-wide grid, cell (0,0) gives triangles (0,1,4) and
                // (0,4,3).
                int a = y * sizes[0] + x;
                faces[face++] = new int[] { a, a + 1, a + 1 + sizes[0] };
                faces[face++] = new int[] { a, a + 1 + sizes[0], a + sizes[0] };
            }
        }
        Shape shape = new ShapeImpl();
        IrregularPointSet points = new IrregularPointSet(coordinates);
        CGALFaceSet faceSet = new CGALFaceSet(points, faces);
        shape.setVertices(points);
        shape.setEdges(faceSet.getEdges());
        shape.setFaces(faceSet);
        return shape;
    }
}

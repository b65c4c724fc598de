package edu.ucla.loni.ccb.shape.geometry.util;

import edu.ucla.loni.ccb.shape.geometry.ArrayEdgeSet;
import edu.ucla.loni.ccb.shape.geometry.IFaceSet;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.geometry.IrregularFaceSet;
import edu.ucla.loni.ccb.shape.geometry.Point3D;

/**
 * Static helpers for building and testing geometry.
 */
public class GeometryUtility
    {
    /**
     * Adds a polygon to an IrregularFaceSet, adding to its edge set the edges it does not hold yet.
     * 
     * @return the index of the new face.
     */
    public static int addVertexPolygonFace(IFaceSet faces, int[] vertexIndices)
            throws InappropriateGeometryException
        {
        // The edge indices go into a scratch array that is then dropped; callers that need them
        // use the three-argument form.
        return addVertexPolygonFace(faces, vertexIndices, new int[vertexIndices.length]);
        }

    /**
     * Adds a polygon to an IrregularFaceSet, adding to its edge set the edges it does not hold yet.
     * 
     * @param edgeIndices
     *            receives the index of edge i, which joins vertex i to vertex i+1.
     * @return the index of the new face.
     */
    public static int addVertexPolygonFace(IFaceSet faces, int[] vertexIndices,
            int[] edgeIndices) throws InappropriateGeometryException
        {
        // The type and size checks run before any edge is touched, so these two rejections leave
        // the edge set unchanged.
        if (!(faces instanceof IrregularFaceSet) || !(faces.getEdges() instanceof ArrayEdgeSet))
            throw new InappropriateGeometryException(
                    "Polygons can only be added to an IrregularFaceSet over an ArrayEdgeSet.");
        int n = vertexIndices.length;
        if (n < 3)
            throw new InappropriateGeometryException("A polygon needs at least 3 vertices, not "
                    + n + ".");
        ArrayEdgeSet edges = (ArrayEdgeSet) faces.getEdges();
        for (int i = 0; i < n; i++)
            {
            int start = vertexIndices[i];
            // The modulo closes the polygon: with n = 4, edge 3 joins vertex 3 back to vertex 0.
            int end = vertexIndices[(i + 1) % n];
            // An invalid index found at step i throws after edges for the earlier steps may
            // already have been added.
            if (!edges.validPointIndex(start) || !edges.validPointIndex(end))
                throw new InappropriateGeometryException("Invalid vertex index in polygon: "
                        + start + " or " + end);
            // Edges are treated as undirected. An edge stored in either direction is reused, and a
            // new one from start to end is added only when both lookups return a negative index.
            int edge = edges.getEdge(start, end);
            if (edge < 0)
                edge = edges.getEdge(end, start);
            if (edge < 0)
                edge = edges.addEdge(start, end);
            // edgeIndices needs at least n entries; entries past n are left as they were.
            edgeIndices[i] = edge;
            }
        return ((IrregularFaceSet) faces).addFace(vertexIndices, edgeIndices);
        }

    /**
     * @return the coefficients {A, B, C, D} of the plane Ax + By + Cz + D = 0 through three points.
     */
    public static float[] planeCoefficients(float[] p0, float[] p1, float[] p2)
        {
        // Repacks the three points into the [dimension][point] layout that the array form takes.
        float[][] points = new float[3][3];
        for (int dim = 0; dim < 3; dim++)
            {
            points[dim][0] = p0[dim];
            points[dim][1] = p1[dim];
            points[dim][2] = p2[dim];
            }
        return planeCoefficients(points);
        }

    /**
     * @param points
     *            the points of a polygon laid out as [dimension][point].
     * @return the coefficients {A, B, C, D} of the plane Ax + By + Cz + D = 0 of the polygon, its
     *         normal found by Newell's method.
     */
    public static float[] planeCoefficients(float[][] points)
        {
        // The normal is not normalized; its length is twice the polygon's area. Example: (0,0,0),
        // (1,0,0), (0,1,0) gives {0, 0, 1, 0}.
        int n = points[0].length;
        float[] plane = new float[4];
        float[] centroid = new float[3];
        for (int i = 0; i < n; i++)
            {
            int j = (i + 1) % n;
            plane[0] += (points[1][i] - points[1][j]) * (points[2][i] + points[2][j]);
            plane[1] += (points[2][i] - points[2][j]) * (points[0][i] + points[0][j]);
            plane[2] += (points[0][i] - points[0][j]) * (points[1][i] + points[1][j]);
            // Each vertex adds its coordinate divided by n, so centroid is the vertex average and
            // D puts the plane through it.
            for (int dim = 0; dim < 3; dim++)
                centroid[dim] += points[dim][i] / n;
            }
        plane[3] = -(plane[0] * centroid[0] + plane[1] * centroid[1] + plane[2] * centroid[2]);
        return plane;
        }

    /**
     * Tests whether a point of the plane of a convex or concave polygon lies inside it, by
     * counting the crossings of a ray in the plane projected on the two axes the plane spans
     * most.
     */
    public static boolean polygonContainsPoint(Point3D[] polygon, Point3D point)
            throws InappropriateGeometryException
        {
        if (polygon.length < 3)
            throw new InappropriateGeometryException("A polygon needs at least 3 vertices.");
        float[][] coords = new float[3][polygon.length];
        for (int i = 0; i < polygon.length; i++)
            {
            float[] c = polygon[i].getCoordinates();
            for (int dim = 0; dim < 3; dim++)
                coords[dim][i] = c[dim];
            }
        float[] plane = planeCoefficients(coords);
        // drop is the axis of the largest normal component; projecting onto the other two axes
        // keeps the projected area largest.
        int drop = 0;
        for (int dim = 1; dim < 3; dim++)
            if (Math.abs(plane[dim]) > Math.abs(plane[drop]))
                drop = dim;
        // All three normal components are zero only when the polygon has no area, for example when
        // its vertices are collinear.
        if (plane[drop] == 0f)
            throw new InappropriateGeometryException("The polygon has no area.");
        int u = (drop + 1) % 3;
        int v = (drop + 2) % 3;
        float[] p = point.getCoordinates();
        boolean inside = false;
        // j trails i and starts at the last vertex, so the closing edge is tested too.
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++)
            {
            // The half-open > comparison counts a vertex lying on the ray once, and the division
            // only runs when the two v values differ.
            if ((coords[v][i] > p[v]) != (coords[v][j] > p[v])
                    && p[u] < (coords[u][j] - coords[u][i]) * (p[v] - coords[v][i])
                            / (coords[v][j] - coords[v][i]) + coords[u][i])
                inside = !inside;
            }
        return inside;
        }
    }

package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.IShapeComponent;

/**
 * A set of polygonal faces over an edge set and its points.
 */
public interface IFaceSet extends IShapeComponent
    {
    /**
     * @return the indices of the points of the face, in order around it.
     */
    public int[] getVertexIndices(int face);

    /**
     * @return the indices of the edges of the face, edge i joining vertex i to vertex i+1.
     */
    public int[] getEdgeIndices(int face);

    /**
     * @return the faces that hold the point, each sharing an edge with the next where the faces
     *         around the point allow it, or null if no face holds the point.
     */
    public int[] getFaceIndices(int vertex);

    /**
     * @return the edges of the faces.
     */
    public IEdgeSet getEdges();
    }

package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.IShapeComponent;

/**
 * A set of edges, each a pair of indices into a point set.
 */
public interface IEdgeSet extends IShapeComponent
    {
    /**
     * @return the points the edges join.
     */
    public IPointSet getPoints();

    /**
     * @return true if an edge joins the two points, in either direction.
     */
    public boolean areConnected(int index1, int index2);

    /**
     * @return the number of points joined to the point by an edge.
     */
    public int countEdges(int index);

    /**
     * @return the number of edges, an edge and its reverse counted once.
     */
    public int countUndirectedEdges();

    /**
     * @return the start and end point of the edge.
     */
    public int[] getEdgeVertices(int edgeIndex);

    /**
     * Joins the two points by an edge.
     */
    public void connect(int index1, int index2);

    /**
     * @return true if the index is that of a point of the set.
     */
    public boolean validPointIndex(int index);
    }

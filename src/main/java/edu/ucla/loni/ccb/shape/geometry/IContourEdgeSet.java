package edu.ucla.loni.ccb.shape.geometry;

/**
 * An edge set made of contours, each an ordered run of points joined one to the next.
 */
public interface IContourEdgeSet extends IEdgeSet
    {
    public int numContours();

    /**
     * @return the indices of the points of the contour, in order.
     */
    public int[] getContourVertexIndices(int contour);
    }

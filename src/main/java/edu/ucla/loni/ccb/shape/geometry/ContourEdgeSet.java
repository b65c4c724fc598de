package edu.ucla.loni.ccb.shape.geometry;

import java.util.ArrayList;

/**
 * An edge set of contours (polylines) over a point set.
 */
public class ContourEdgeSet extends IrregularEdgeSet implements IContourEdgeSet
    {
    private ArrayList _contours = new ArrayList();

    public ContourEdgeSet(IPointSet vertices)
        {
        super(vertices);
        }

    /**
     * Adds a contour joining the points in the given order.
     */
    public void addContour(int[] vertexIndices)
        {
        // The contour is open: no edge joins the last point back to the first. A single index adds
        // no edge but still counts as a contour.
        for (int i = 1; i < vertexIndices.length; i++)
            addEdge(vertexIndices[i - 1], vertexIndices[i]);
        // A copy is stored, so the caller may reuse the array.
        _contours.add(vertexIndices.clone());
        }

    public int numContours()
        {
        return _contours.size();
        }

    public int[] getContourVertexIndices(int contour)
        {
        return ((int[]) _contours.get(contour)).clone();
        }
    }

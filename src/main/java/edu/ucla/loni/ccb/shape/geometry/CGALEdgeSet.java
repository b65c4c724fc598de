/*
 * Exposes the edges of a CGALFaceSet through the IEdgeSet interface without storing any edges
 * itself: every query and every setPoints call is forwarded to the face set given at construction.
 * The constructor is the only place that checks arguments; it rejects a null point set, a null
 * face set, or a face set of any other type, so later calls can rely on _CGALFaceSet being set.
 */
package edu.ucla.loni.ccb.shape.geometry;

public class CGALEdgeSet extends ImmutableEdgeSet
        implements IEdgeSet
    {
    /**
     * The face set reference is kept, not copied, so setPoints here changes the points of that
     * same face set.
     */
    protected CGALFaceSet _CGALFaceSet;
    protected IPointSet _points;

    public CGALEdgeSet(IPointSet points, IFaceSet faceSet)
            throws IllegalArgumentException
        {
        if (points == null)
            throw new IllegalArgumentException("PointSet may not be null");
        if (faceSet == null)
            throw new IllegalArgumentException("FaceSet may not be null");
        // The cast below depends on this check, which turns a wrong type into an
        // IllegalArgumentException rather than a ClassCastException.
        if (!(faceSet instanceof CGALFaceSet))
            throw new IllegalArgumentException(
                    "FaceSet must be a CGALFaceSet");
        this._points = points;
        _CGALFaceSet = (CGALFaceSet) faceSet;

        }

    @Override
    public IPointSet getPoints()
        {
        // Read from the face set, so after setPoints this reflects the new vertices.
        return _CGALFaceSet.getPoints();
        }

    @Override
    public int[] getEdges(int pointIndex)
        {
        return _CGALFaceSet.getEdges(pointIndex);
        }

    @Override
    public boolean areConnected(int index1, int index2)
        {
        return _CGALFaceSet.areConnected(index1, index2);
        }

    // AKA countEdges()
    public int countUndirectedEdges()
        {
        return _CGALFaceSet.countUndirectedEdges();
        }

    public int countEdges()
        {
        return countUndirectedEdges();
        }

    @Override
    public boolean validPointIndex(int index)
        {
        return _CGALFaceSet.validPointIndex(index);
        }

    public void setPoints(IPointSet vertices, boolean reset)
        {
        // reset is ignored
        _CGALFaceSet.setPoints(vertices);
        }

    public void setPoints(IPointSet vertices)
        {
        _CGALFaceSet.setPoints(vertices);
        }

    /*
     * Returns the count of edges at the point referenced by index.
     */
    public int countEdges(int index)
        {
        return _CGALFaceSet.countEdges(index);
        }

    /*
     * Returns an length-2 array of the start and end vertices for the edge.
     */
    public int[] getEdgeVertices(int index)
        {
        return _CGALFaceSet.getEdgeVertices(index);
        }

    public int[] getConnectedPoints(int index)
        {
        return _CGALFaceSet.getConnectedPoints(index);
        }

    public int getEdge(int start, int end)
        {
        return _CGALFaceSet.getEdge(start, end);
        }

    public boolean areConnected(int index1, int index2, boolean directional)
        {
        return _CGALFaceSet.areConnected(index1, index2, directional);
        }

    /* from IEdgeSet */
    public int size()
        {
        // Uses the face set's countEdges(), while countEdges() in this class goes through
        // countUndirectedEdges().
        return _CGALFaceSet.countEdges();
        }

    }

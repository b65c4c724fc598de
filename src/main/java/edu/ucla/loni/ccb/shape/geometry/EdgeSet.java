package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.ShapeComponent;

/**
 * Base class of the edge sets that can be changed.
 */
public abstract class EdgeSet extends ShapeComponent implements IEdgeSet
    {
    /** The points the edges join. */
    protected IPointSet _vertices;
    /** The number the next new edge gets. */
    protected int _nextEdgeNumber = 0;

    /**
     * Sets the points and discards the edges.
     */
    public void setPoints(IPointSet vertices)
        {
        // Passing true is what discards the current edges when the points change.
        setPoints(vertices, true);
        }

    public abstract void setPoints(IPointSet vertices, boolean reset);

    public int countUndirectedEdges()
        {
        // Every edge between two different points is seen once from each end.
        int ends = 0;
        for (int i = 0; i < _vertices.size(); i++)
            ends += countEdges(i);
        // Each edge is counted once from each end, so halving gives the edge count; an edge 0-1
        // adds 1 to countEdges(0) and 1 to countEdges(1), total 2, result 1.
        return ends / 2;
        }

    protected void _validateTwoPointIndices(int index1, int index2)
        {
        // Both indices are checked before either is used, and the message names both since either
        // may be the bad one.
        if (!validPointIndex(index1) || !validPointIndex(index2))
            throw new IllegalArgumentException("Invalid vertex index " + index1
                    + " or " + index2);
        }

    /**
     * A directed edge from start to end; equal edges have the same start and end.
     */
    protected static class Edge
        {
        private final int _start;
        private final int _end;

        public Edge(int start, int end)
            {
            _start = start;
            _end = end;
            }

        public int getStart()
            {
            return _start;
            }

        public int getEnd()
            {
            return _end;
            }

        @Override
        public boolean equals(Object o)
            {
            return (o instanceof Edge) && ((Edge) o)._start == _start
                    && ((Edge) o)._end == _end;
            }

        @Override
        public int hashCode()
            {
            // Start and end keep their order, as in equals, so an edge and its reverse differ;
            // (1,2) hashes to 33, (2,1) to 64.
            return 31 * _start + _end;
            }
        }
    }

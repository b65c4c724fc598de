package edu.ucla.loni.ccb.shape.geometry;

/**
 * An edge set with no grid structure, to which edges are added one by one.
 */
public class IrregularEdgeSet extends ArrayEdgeSet
    {
    public IrregularEdgeSet(IPointSet vertices)
        {
        super(vertices);
        }

    /**
     * The size is handed to ArrayEdgeSet unchanged; the other constructor leaves it to
     * ArrayEdgeSet.
     */
    public IrregularEdgeSet(IPointSet vertices, int size)
        {
        super(vertices, size);
        }
    }

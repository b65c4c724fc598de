package edu.ucla.loni.ccb.shape.geometry;

/**
 * The grid structure of a point set: the number of grid axes and the number of points along each.
 * A point set without a grid is a list, one axis as long as the set.
 */
public class Geometry
    {
    private IPointSet _points;
    private int[] _counts;

    public Geometry(IPointSet points)
        {
        _points = points;
        }

    /**
     * @param counts the number of points along each grid axis, the first axis varying fastest
     */
    public Geometry(IPointSet points, int[] counts)
        {
        _points = points;
        // Copied so later changes to the caller's array do not alter the grid.
        _counts = counts.clone();
        }

    /**
     * @return the number of grid axes.
     */
    public int getDimensions()
        {
        return getCounts().length;
        }

    /**
     * @return the number of points along each grid axis.
     */
    public int[] getCounts()
        {
        // Without counts the set is one axis as long as the set, so 5 points give {5}; stored
        // counts are returned as a copy.
        return (_counts == null) ? new int[] { _points.size() } : _counts.clone();
        }
    }

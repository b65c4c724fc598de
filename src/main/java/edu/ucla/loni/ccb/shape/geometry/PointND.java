package edu.ucla.loni.ccb.shape.geometry;

/**
 * A point of n dimensions, n being the length of the coordinate array it is made from.
 */
public class PointND implements IPoint
    {
    private final float[] _coordinates;

    /**
     * @param coordinates
     *            the coordinate values; they are copied.
     */
    public PointND(float[] coordinates)
        {
        // Copied in here and out in getCoordinates, so a point cannot change once made.
        _coordinates = coordinates.clone();
        }

    public float[] getCoordinates()
        {
        return _coordinates.clone();
        }

    public int getNumDimensions()
        {
        // Reads the stored array directly, without the copy getCoordinates makes.
        return _coordinates.length;
        }
    }

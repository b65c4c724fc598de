package edu.ucla.loni.ccb.shape.geometry;

/**
 * A point of any number of dimensions.
 */
public interface IPoint
    {
    /**
     * @return a copy of the coordinate values of the point.
     */
    public float[] getCoordinates();

    /**
     * @return the number of coordinate values of the point.
     */
    public int getNumDimensions();
    }

package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.IShapeComponent;

/**
 * An indexed set of points that all have the same number of dimensions.
 */
public interface IPointSet extends IShapeComponent
    {
    /**
     * @return the number of dimensions of each point.
     */
    public int getPointDimensions();

    /**
     * @return the coordinates laid out as [dimension][point].
     */
    public float[][] getPoints();

    /**
     * @return the points from index from to index to, both inclusive.
     */
    public IPointSet getPoints(int from, int to);

    /**
     * @return the coordinates of the point at index.
     */
    public float[] getPoint(int index);

    /**
     * Replaces all points by the coordinates laid out as [dimension][point].
     */
    public void setPoints(float[][] coordinates);

    /**
     * @return the coordinates as a CoordinateDimensionArray.
     */
    public CoordinateDimensionArray getCoordinateArray();
    }

package edu.ucla.loni.ccb.shape.geometry;

/**
 * A point of three dimensions.
 */
public class Point3D extends PointND
    {
    public Point3D(float x, float y, float z)
        {
        // PointND copies this array, so it is never shared.
        super(new float[] { x, y, z });
        }
    }

package edu.ucla.loni.ccb.shape.geometry.transformations;

/**
 * A transformation of coordinates, such as one read from an AIR file.
 */
public interface ICoordinateTransformation
{
}

package edu.ucla.loni.ccb.shape.geometry;

/**
 * A set of coordinates, such as a CoordinateDimensionArray.
 */
public interface ICoordinateSet
    {
    }

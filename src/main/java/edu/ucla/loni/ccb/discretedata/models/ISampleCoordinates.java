package edu.ucla.loni.ccb.discretedata.models;

/**
 * The coordinates of a sample, filled by ISampleDescriptor.getCoordinates.
 */
public interface ISampleCoordinates {
    /** @return a new array with room for the coordinates. */
    float[] getFloatPrototype();

    /** Copies the coordinates into the array. */
    void get(float[] coordinates);
}

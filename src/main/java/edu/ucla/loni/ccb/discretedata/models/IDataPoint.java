package edu.ucla.loni.ccb.discretedata.models;

/**
 * The values held at one sample, such as the bands of a pixel.
 */
public interface IDataPoint {
    /** @return a new array with room for the values. */
    float[] getFloatPrototype();

    /**
     * Replaces the point's values with those in the array.
     */
    void set(float[] values);

    /** Copies the values into the array. */
    void get(float[] values);
}

/*
 * Holds a fixed number of floats and copies them to and from caller arrays, never handing out its
 * own array.
 */
package edu.ucla.loni.ccb.discretedata.models.impl;

import edu.ucla.loni.ccb.discretedata.models.IDataPoint;

/**
 * A data point of float values.
 */
public class FloatDataPoint implements IDataPoint {
    private final float[] _values;

    public FloatDataPoint(int size) {
        _values = new float[size];
    }

    public float[] getFloatPrototype() {
        return new float[_values.length];
    }

    public void set(float[] values) {
        // Exactly the point's size is copied, so the source array must be at least that long.
        System.arraycopy(values, 0, _values, 0, _values.length);
    }

    public void get(float[] values) {
        System.arraycopy(_values, 0, values, 0, _values.length);
    }
}

/*
 * Stores every sample's values back to back in one flat array, addressed by the sample's index.
 * Each set and get copies through a private buffer.
 */
package edu.ucla.loni.ccb.discretedata.models.impl;

import edu.ucla.loni.ccb.discretedata.models.IDataPoint;
import edu.ucla.loni.ccb.discretedata.models.IDiscreteData;
import edu.ucla.loni.ccb.discretedata.models.ISample;
import edu.ucla.loni.ccb.discretedata.models.ISampleDescriptor;

/**
 * Float values at every sample, held sample by sample in one array.
 */
public class FloatDiscreteData implements IDiscreteData {
    private final ISampleDescriptor _descriptor;
    private final int _pointSize;
    private final float[] _values;
    /**
     * One scratch array is reused by every set and get, so no call allocates.
     */
    private final float[] _buffer;

    public FloatDiscreteData(ISampleDescriptor descriptor, int pointSize) {
        _descriptor = descriptor;
        _pointSize = pointSize;
        // The sample count is the product of the axis sizes; an axis of size zero leaves no
        // storage.
        int samples = 1;
        int[] sizes = descriptor.getSizes();
        for (int i = 0; i < sizes.length; i++)
            samples *= sizes[i];
        _values = new float[samples * pointSize];
        _buffer = new float[pointSize];
    }

    public ISampleDescriptor getSampleDescriptor() {
        return _descriptor;
    }

    public IDataPoint getDataPrototype() {
        return new FloatDataPoint(_pointSize);
    }

    public void set(ISample sample, IDataPoint point) {
        point.get(_buffer);
        // Sample index i occupies the slots from i*pointSize onward. With 3 values a point, index
        // 4 fills slots 12 to 14.
        System.arraycopy(_buffer, 0, _values, sample.getIndex() * _pointSize, _pointSize);
    }

    public void get(ISample sample, IDataPoint point) {
        System.arraycopy(_values, sample.getIndex() * _pointSize, _buffer, 0, _pointSize);
        point.set(_buffer);
    }
}

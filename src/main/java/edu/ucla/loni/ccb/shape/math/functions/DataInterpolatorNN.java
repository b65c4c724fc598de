/*
 * Turns discrete data into a function of points by returning the data at the sample nearest the
 * input, or zeros when the sample descriptor finds no nearest sample.
 */
package edu.ucla.loni.ccb.shape.math.functions;

import edu.ucla.loni.ccb.discretedata.models.IDataPoint;
import edu.ucla.loni.ccb.discretedata.models.IDiscreteData;
import edu.ucla.loni.ccb.discretedata.models.ISample;

/**
 * The data at the sample nearest a point (nearest-neighbour interpolation); zero outside the
 * sample grid.
 */
public class DataInterpolatorNN implements IFunction {
    private final IDiscreteData _data;
    /**
     * Made once from the data prototype and refilled by every evaluate call, so all calls share
     * this one buffer.
     */
    private final IDataPoint _point;

    public DataInterpolatorNN(IDiscreteData data) {
        _data = data;
        _point = data.getDataPrototype();
    }

    public void evaluate(float[] input, float[] output) {
        ISample sample = _data.getSampleDescriptor().getNearestSample(input);
        if (sample == null) {
            // Only the first getOutputDimension entries are zeroed; a longer output array keeps
            // its tail.
            java.util.Arrays.fill(output, 0, getOutputDimension(), 0);
        } else {
            _data.get(sample, _point);
            _point.get(output);
        }
    }

    public int getInputDimension() {
        return _data.getSampleDescriptor().getSizes().length;
    }

    public int getOutputDimension() {
        return _point.getFloatPrototype().length;
    }
}

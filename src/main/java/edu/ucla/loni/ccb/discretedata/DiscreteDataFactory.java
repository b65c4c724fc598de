/*
 * Builds data over a sample grid, either all zero or filled by evaluating a function at each
 * sample's coordinates. sample calls create to get storage sized to the function's output, then
 * fills it one sample at a time.
 */
package edu.ucla.loni.ccb.discretedata;

import edu.ucla.loni.ccb.discretedata.models.DataPrecision;
import edu.ucla.loni.ccb.discretedata.models.IDataPoint;
import edu.ucla.loni.ccb.discretedata.models.IDiscreteData;
import edu.ucla.loni.ccb.discretedata.models.ISample;
import edu.ucla.loni.ccb.discretedata.models.ISampleCoordinates;
import edu.ucla.loni.ccb.discretedata.models.ISampleDescriptor;
import edu.ucla.loni.ccb.discretedata.models.impl.FloatDiscreteData;
import edu.ucla.loni.ccb.shape.math.functions.IFunction;

import java.util.Iterator;

public class DiscreteDataFactory {
    /**
     * @return data over the samples, each holding values of the prototype's size, all zero
     */
    public static IDiscreteData create(ISampleDescriptor descriptor, IDataPoint prototype) {
        // Only the prototype's length is used, and the new values all start at zero.
        return new FloatDiscreteData(descriptor, prototype.getFloatPrototype().length);
    }

    /**
     * @return the function's values at the coordinates of every sample
     */
    public static IDiscreteData sample(IFunction function, ISampleDescriptor descriptor) {
        IDataPoint point = DataPointFactory.create(DataPrecision.FLOAT, function.getOutputDimension());
        IDiscreteData data = create(descriptor, point);
        ISampleCoordinates coordinates = descriptor.getCoordPrototype();
        float[] in = coordinates.getFloatPrototype();
        float[] out = point.getFloatPrototype();
        // The point, the coordinates object and the in and out arrays are reused for every sample.
        // This works because data.set keeps a copy of the point's values rather than the point
        // itself.
        for (Iterator<ISample> i = descriptor.iterator(); i.hasNext();) {
            ISample sample = i.next();
            // The coordinates must be filled for this sample before they are copied into in; the
            // function then writes into out, which point.set copies.
            descriptor.getCoordinates(sample, coordinates);
            coordinates.get(in);
            function.evaluate(in, out);
            point.set(out);
            data.set(sample, point);
        }
        return data;
    }
}

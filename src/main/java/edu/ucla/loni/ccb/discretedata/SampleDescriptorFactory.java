package edu.ucla.loni.ccb.discretedata;

import edu.ucla.loni.ccb.discretedata.models.ISampleDescriptor;
import edu.ucla.loni.ccb.discretedata.models.impl.SampleDescriptorImpl;

public class SampleDescriptorFactory {
    /**
     * @return the pixel grid of an image: x from 0 to width-1, y from 0 to height-1
     */
    public static ISampleDescriptor create2D(int width, int height) {
        // Unit spacing from the origin makes coordinates equal pixel indices, e.g. width 4 gives x
        // from 0 to 3.
        return new SampleDescriptorImpl(new double[] { 0, 0 }, new double[] { 1, 1 },
                new int[] { width, height });
    }
}

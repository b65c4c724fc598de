package edu.ucla.loni.ccb.discretedata.models;

import java.util.Iterator;

/**
 * A regular grid of samples: the number of samples along each axis and the coordinates of each.
 */
public interface ISampleDescriptor extends Iterable<ISample> {
    /** @return the number of samples along each axis. */
    int[] getSizes();

    /** @return coordinates to be filled by getCoordinates. */
    ISampleCoordinates getCoordPrototype();

    /**
     * Writes the sample's position into coordinates, and DiscreteDataFactory refills one prototype
     * for every sample.
     */
    void getCoordinates(ISample sample, ISampleCoordinates coordinates);

    /** @return the sample nearest the coordinates, or null if they lie outside the grid. */
    ISample getNearestSample(float[] coordinates);

    /** @return the samples in index order. */
    Iterator<ISample> iterator();
}

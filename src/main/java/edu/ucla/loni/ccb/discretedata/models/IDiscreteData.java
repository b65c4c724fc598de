package edu.ucla.loni.ccb.discretedata.models;

/**
 * Data values at every sample of a sample descriptor.
 */
public interface IDiscreteData {
    /**
     * The grid the data is defined on, which supplies the samples.
     */
    ISampleDescriptor getSampleDescriptor();

    /** @return a new data point of the size the data holds at each sample. */
    IDataPoint getDataPrototype();

    /** Stores a copy of the point's values at the sample. */
    void set(ISample sample, IDataPoint point);

    /** Copies the values at the sample into the point. */
    void get(ISample sample, IDataPoint point);
}

package edu.ucla.loni.ccb.discretedata.models;

/**
 * One sample of a sample descriptor.
 */
public interface ISample {
    /**
     * @return the position of the sample in its descriptor's order, the first axis varying fastest
     */
    int getIndex();
}

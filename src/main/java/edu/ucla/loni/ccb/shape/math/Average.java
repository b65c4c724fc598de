package edu.ucla.loni.ccb.shape.math;

/**
 * This interface defines the means by which one may perform an average
 * computation on an n-tuple of floats.
 */
public interface Average
{
    /**
     * Objects realizing this <code>Average</code> should return the average
     * of the data given.
     * @param values A <code>float</code> array to average.
     * @return The average of the <code>values</code>.
     */
    public abstract float average(float[] values);
}

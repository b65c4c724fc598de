package edu.ucla.loni.ccb.shape.math;

/**
 * The arithmetic mean: the sum of the values divided by their number.
 */
public class ArithmeticAverage implements Average
{
    public float average(float[] values)
    {
        double sum = 0;
        for (int i = 0; i < values.length; i++)
        {
            sum += values[i];
        }
        // The sum is kept in double; an empty array gives 0/0, so the result is NaN.
        return (float) (sum / values.length);
    }
}

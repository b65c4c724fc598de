/*
 * Replacement for the ru.sscc spline library, which no registry serves: a vector of real numbers.
 */
package ru.sscc.util.data;

public class RealVector
{
    private final double[] _values;

    private RealVector(double[] values)
    {
        _values = values;
    }

    /** A vector holding a copy of the values. */
    public static RealVector by(float[] values)
    {
        double[] copy = new double[values.length];
        for (int i = 0; i < values.length; i++)
            copy[i] = values[i];
        return new RealVector(copy);
    }

    public int size()
    {
        return _values.length;
    }

    public double get(int index)
    {
        return _values[index];
    }
}

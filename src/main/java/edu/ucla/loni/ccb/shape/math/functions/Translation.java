package edu.ucla.loni.ccb.shape.math.functions;

/**
 * This function moves each point by a fixed offset.
 */
public class Translation
    implements IFunction
{
    /**
     * Absolute tolerance per component, used only by equals.
     */
    private static final double EPSILON = 1.0E-05;

    /**
     * The offset added to each point.
     */
    private double[] _offset;

    /**
     * A null offset throws NullPointerException from the length check, before any copy is made.
     */
    public Translation(double[] offset)
    {
        if (offset.length == 0)
        {
            throw new IllegalArgumentException("The dimension must be positive.");
        }
        // The array is cloned so that later changes to the caller's array do not move this
        // translation.
        _offset = offset.clone();
    }

    public Translation(float[] offset)
    {
        // Each float widens to double exactly, so the double form holds the same offset.
        this(toDouble(offset));
    }

    private static double[] toDouble(float[] offset)
    {
        double[] values = new double[offset.length];
        for (int i = 0; i < offset.length; i++)
        {
            values[i] = offset[i];
        }
        return values;
    }

    /**
     * @return the translation by the opposite offset.
     */
    public Translation getInverse()
    {
        double[] inverse = new double[_offset.length];
        for (int i = 0; i < _offset.length; i++)
        {
            // Applying this inverse after the original returns the point, up to the float rounding
            // in evaluate.
            inverse[i] = -_offset[i];
        }
        return new Translation(inverse);
    }

    public double[] getArrayCopy()
    {
        return _offset.clone();
    }

    public float[] getFloatArrayCopy()
    {
        float[] values = new float[_offset.length];
        for (int i = 0; i < _offset.length; i++)
        {
            // Narrowing to float can lose the low digits of each component.
            values[i] = (float) _offset[i];
        }
        return values;
    }

    /**
     * Adds the offset to the input point.
     * @throws IllegalArgumentException if the dimensions do not match.
     */
    public void evaluate(float[] input, float[] output)
        throws IllegalArgumentException
    {
        // input and output may be the same array, because each index is read before it is written.
        if (input.length != _offset.length || output.length != _offset.length)
        {
            throw new IllegalArgumentException("Input and output points must have dimension " +
                _offset.length);
        }
        for (int i = 0; i < _offset.length; i++)
        {
            // The sum is formed in double and rounded to float once.
            output[i] = (float) (input[i] + _offset[i]);
        }
    }

    public int getInputDimension()
    {
        return _offset.length;
    }

    public int getOutputDimension()
    {
        return _offset.length;
    }

    /**
     * Translations are equal when their offsets have the same dimension and differ by less
     * than EPSILON in each.
     */
    public boolean equals(Object obj)
    {
        if (obj == this)
        {
            return true;
        }
        if (!(obj instanceof Translation))
        {
            return false;
        }
        double[] other = ((Translation) obj)._offset;
        if (other.length != _offset.length)
        {
            return false;
        }
        for (int i = 0; i < _offset.length; i++)
        {
            // For example, offsets 1.0 and 1.000009 are equal, but 1.0 and 1.00001 are not.
            if (Math.abs(_offset[i] - other[i]) >= EPSILON)
            {
                return false;
            }
        }
        return true;
    }
}

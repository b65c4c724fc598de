package edu.ucla.loni.ccb.shape.math.util;

/**
 * Static helpers for primitive arrays.
 */
public class MathUtility
{
    public static float[] copy(float[] values)
    {
        return values.clone();
    }

    /**
     * @return the values from index from to index to, both inclusive.
     */
    public static float[] subset(float[] values, int from, int to)
    {
        // Both ends are inclusive: from 2 to 4 copies 3 values. to = from - 1 gives an empty
        // array, and a smaller to throws NegativeArraySizeException.
        float[] subset = new float[to - from + 1];
        // Indices outside values make arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(values, from, subset, 0, subset.length);
        return subset;
    }

    /**
     * @return the values from index from to index to, both inclusive.
     */
    public static int[] subset(int[] values, int from, int to)
    {
        int[] subset = new int[to - from + 1];
        System.arraycopy(values, from, subset, 0, subset.length);
        return subset;
    }

    public static double[] toDoubleArray(float[] values)
    {
        double[] doubles = new double[values.length];
        for (int i = 0; i < values.length; i++)
        {
            // float to double widening is exact.
            doubles[i] = values[i];
        }
        return doubles;
    }
}

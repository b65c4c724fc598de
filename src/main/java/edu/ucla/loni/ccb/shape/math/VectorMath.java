package edu.ucla.loni.ccb.shape.math;

import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;

/**
 * Static operations on vectors of floats. Vectors given to the same call have the same length.
 */
public class VectorMath
{
    /**
     * The result takes a's length; a shorter b throws ArrayIndexOutOfBoundsException.
     */
    public static float[] add(float[] a, float[] b)
    {
        float[] sum = new float[a.length];
        for (int i = 0; i < a.length; i++)
        {
            sum[i] = a[i] + b[i];
        }
        return sum;
    }

    /**
     * @return a - b.
     */
    public static float[] difference(float[] a, float[] b)
    {
        float[] difference = new float[a.length];
        for (int i = 0; i < a.length; i++)
        {
            difference[i] = a[i] - b[i];
        }
        return difference;
    }

    public static float[] multiply(float[] a, float scalar)
    {
        float[] product = new float[a.length];
        for (int i = 0; i < a.length; i++)
        {
            product[i] = a[i] * scalar;
        }
        return product;
    }

    public static float magnitude(float[] a)
    {
        double sum = 0;
        for (int i = 0; i < a.length; i++)
        {
            // Each square is formed in float and then summed in double.
            sum += a[i] * a[i];
        }
        return (float) Math.sqrt(sum);
    }

    /**
     * @return the vector scaled to unit length.
     */
    public static float[] normalize(float[] a)
    {
        // A zero vector gives 1/0 = Infinity, and 0 times Infinity makes every component NaN.
        return multiply(a, 1.0f / magnitude(a));
    }

    public static float min(float[] values)
    {
        // An empty array throws ArrayIndexOutOfBoundsException. A NaN entry makes the result NaN,
        // since Math.min returns NaN.
        float min = values[0];
        for (int i = 1; i < values.length; i++)
        {
            min = Math.min(min, values[i]);
        }
        return min;
    }

    public static float max(float[] values)
    {
        // Same rules as min for an empty array and for NaN.
        float max = values[0];
        for (int i = 1; i < values.length; i++)
        {
            max = Math.max(max, values[i]);
        }
        return max;
    }

    /**
     * @return the angle in radians at the point vertex between the directions to a and to b.
     * @throws InappropriateGeometryException if a or b is at the vertex.
     */
    public static float vectorAngle(float[] a, float[] vertex, float[] b)
        throws InappropriateGeometryException
    {
        float[] u = difference(a, vertex);
        float[] v = difference(b, vertex);
        // The product is formed in float and then widened.
        double lengths = magnitude(u) * magnitude(v);
        if (lengths == 0)
        {
            throw new InappropriateGeometryException("No angle at a vertex that coincides with an end point.");
        }
        double dot = 0;
        for (int i = 0; i < u.length; i++)
        {
            dot += u[i] * v[i];
        }
        // Rounding can push the cosine just past ±1, where acos returns NaN; clamping yields 0 or
        // π instead.
        return (float) Math.acos(Math.max(-1.0, Math.min(1.0, dot / lengths)));
    }
}

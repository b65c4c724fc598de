package edu.ucla.loni.ccb.discretedata.util;

import java.util.Random;

/**
 * Helpers over primitive arrays.
 */
public class PrimitiveMathUtil {
    /**
     * One generator is shared by every caller of these methods.
     */
    private static final Random _random = new Random();

    /** @return the square root of the sum of the squares of all values. */
    public static float computeFrobeniusNorm(float[][] values) {
        double sum = 0;
        for (int i = 0; i < values.length; i++)
            for (int j = 0; j < values[i].length; j++)
                sum += values[i][j] * (double) values[i][j];
        return (float) Math.sqrt(sum);
    }

    public static double[][] toDoubleArray(float[][] values) {
        double[][] doubles = new double[values.length][];
        for (int i = 0; i < values.length; i++) {
            doubles[i] = new double[values[i].length];
            for (int j = 0; j < values[i].length; j++)
                doubles[i][j] = values[i][j];
        }
        return doubles;
    }

    /** @return n values drawn uniformly from [-range, range). */
    public static double[] generateRandomDoubleVector(int n, double range) {
        double[] values = new double[n];
        for (int i = 0; i < n; i++)
            values[i] = (2 * _random.nextDouble() - 1) * range;
        return values;
    }

    /** @return a value drawn uniformly from [0, range). */
    public static double generateRandomPositiveDoubleScalar(double range) {
        return _random.nextDouble() * range;
    }
}

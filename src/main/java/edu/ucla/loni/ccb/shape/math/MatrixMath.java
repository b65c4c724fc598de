package edu.ucla.loni.ccb.shape.math;

import edu.ucla.loni.ccb.shape.geometry.CoordinateDimensionArray;

/**
 * Some needed matrix functions.
 */
public class MatrixMath
{
    public static final int NOT_FOUND = -1;

    /**
     * Duplicate a matrix by making a full deep copy.
     *
     * @param matrix A float[][] that is the matrix to copy.
     * @return A duplicate of <code>matrix</code>. Unlike some "clone"
     * functions, this one really performs a deep clone.
     */
    public static float[][] duplicate(float[][] matrix)
    {
        int rowCount = matrix.length;
        // The column count comes from row 0, so all rows are assumed to have that length.
        int colCount = matrix[0].length;
        float[][] retMatrix = new float[rowCount][colCount];

        for (int currRow = 0; currRow < rowCount; currRow++)
            System.arraycopy(matrix[currRow], 0, retMatrix[currRow], 0,
                             colCount);

        return retMatrix;
    }

    /**
     * Matrix multiplication.  This is a CoordinateDimensionArray, which
     * is a separate data type but requires conversion in order to multiply
     * it.
     * @param M A CoordinateDimensionArray. M may be any size, but must be
     * compatible with N.
     * @param N A CoordinateDimensionArray. N may be any size, but must be
     * compatible with M.
     *
     * @return A new MxN CoordinateDimensionArray, being the result of M*N.
     *
     * @exception IllegalArgumentException Thrown if any of the arguments
     * are illegal.
     */
    public static CoordinateDimensionArray matrixMultiply(CoordinateDimensionArray M,
            CoordinateDimensionArray N)
    {
        float[][] m = M.getAsDimArray();
        float[][] n = N.getAsDimArray();

        // Both arguments are converted to dimension-major arrays, and the product is wrapped back
        // up.
        return new CoordinateDimensionArray(matrixMultiply(m, n));
    }

    /**
     * Matrix multiplication.  This performs M*N, with two 2d arrays being
     * multiplied.
     * @param M A float[][]. M may be any size, but must be compatible with N.
     * @param N A float[][]. N may be any size, but must be compatible with M.
     *
     * @return A new MxN float[][], being the result of M*N.
     *
     * @exception IllegalArgumentException Thrown if any of the arguments
     * are illegal.
     */
    public static float[][] matrixMultiply(float[][] M, float[][] N)
    {
        int mRows = M.length;
        // An empty M or N throws ArrayIndexOutOfBoundsException here, before the conformance
        // check.
        int mCols = M[0].length;

        int nRows = N.length;
        int nCols = N[0].length;

        // For M of size a x b and N of size b x c the result is a x c; e.g. 4x4 times 4x10 gives
        // 4x10.
        if (mCols != nRows)
            throw new IllegalArgumentException("Matrices are not conformant. "
                    + "The number of columns in matrix M("
                    + mCols + ") differs from the number of "
                    + "rows in matrix N (" + nRows + ")");

        float[][] result = new float[mRows][nCols];

        for (int ii = 0; ii < mRows; ii++)
            for (int jj = 0; jj < nCols; jj++)
                result[ii][jj] = 0.0f;

        for (int ii = 0; ii < mRows; ii++)
            for (int jj = 0; jj < nCols; jj++)
                for (int kk = 0; kk < nRows; kk++)
                    result[ii][jj] += M[ii][kk] * N[kk][jj];

        return result;
    }

    /**
     * Matrix vector multiplication.  This performs M*V, with one matrix and
     * a vector being multiplied.
     * @param M A float[][]. M may be any size, but must be compatible with V.
     * @param V A float[]. V may be any size, but must be compatible with M.
     *
     * @return A new float[] with one entry per row of M, being the result of M*V.
     *
     * @exception IllegalArgumentException Thrown if any of the arguments
     * are illegal.
     */
    public static float[] matrixMultiply(float[][] M, float[] V)
    {
        int mRows = M.length;
        int mCols = M[0].length;

        int vRows = V.length;

        // V is treated as a column vector; e.g. a 4x4 M needs V of length 4.
        if (mCols != vRows)
            throw new IllegalArgumentException("Matrices are not conformant. "
                    + "The number of columns in matrix M("
                    + mCols + ") differs from the number of "
                    + "rows in vector V (" + vRows + ")");

        float[] result = new float[mRows];

        for (int iRow = 0; iRow < mRows; iRow++)
            result[iRow] = 0.0f;

        for (int mRow = 0; mRow < mRows; mRow++)
            for (int mCol = 0; mCol < mCols; mCol++)
                result[mRow] += M[mRow][mCol] * V[mCol];

        return result;
    }

    /**
     * Performs a matrix transpose.
     * @param m A MxN <code>float</code> array to transpose.
     * @return The transpose of m as a NxM <code>float</code> array.
     */
    public static float[][] transpose(float[][] m)
    {
        int rows = m.length;
        int cols = m[0].length;

        float[][] t = new float[cols][rows];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                t[c][r] = m[r][c];
        return t;
    }

    /**
     * This finds the index of the first float which equals the target.
     * @param numbers A <code>float[]</code> to find idx in.
     * @param value A <code>float</code> number to find in numbers.
     * @return The location of value in numbers.  -1 if NOT_FOUND.
     */
    static public int indexOf(float[] numbers, float value)
    {
        int index = NOT_FOUND;
        // Exact float equality, so NaN is never found and values that are only close do not match.
        for (int i = 0; i < numbers.length; i++)
            if (numbers[i] == value)
                return i;
        return index;
    }

    /**
     * Finds the minimum of a 2d matrix of data.
     * @param values A <code>float[][]</code> of data to process
     * @return The minimum value in the matrix, taken over the minima of
     * each row.
     */
    public static float min(float[][] values)
    {
        float[] rowMinima = new float[values.length];
        for (int index = 0; index < values.length; index++)
        {
            rowMinima[index] = VectorMath.min(values[index]);
        }

        // The minimum of the row minima equals the overall minimum.
        return VectorMath.min(rowMinima);
    }

    /**
     * Finds the maximum of a 2d matrix of data.
     * @param values A <code>float[][]</code> of data to process
     * @return The maximum value in the matrix, taken over the maxima of
     * each row.
     */
    public static float max(float[][] values)
    {
        float[] rowMaxima = new float[values.length];
        for (int index = 0; index < values.length; index++)
        {
            rowMaxima[index] = VectorMath.max(values[index]);
        }

        return VectorMath.max(rowMaxima);

    }

    /**
     * Finds the average data of a set of equally-sized data sets.
     * Simple example:
     * <code>
     * float [][] data = new float[][] {
     *  {1,2,3,4,5},{1,2,3,4,5},{1,2,3,4,5},{1,2,3,4,5}
     * };
     *
     * float [] out = MatrixMath.average(data);
     *
     * System.out.println("Average is:");
     *
     * for (int i = 0; i < out.length; i++)
     *  System.out.println(out[i]);
     * </code>
     *
     * @param values  A list of arrays of data with each array being the same
     * length.
     * @return The average data.
     */
    public static float[] average(float[][] values)
    {
        // parameterize the interface
        Average averager = new ArithmeticAverage();
        return average(values, averager);
    }

    /**
     * Finds the average data of a set of equally-sized data sets, using
     * the given averaging method.
     *
     * @param values  A list of arrays of data with each array being the same
     * length.
     * @param averager The averaging method applied to each tuple of data.
     * @return The average data.
     */
    public static float[] average(float[][] values, Average averager)
    {
        // verify that all of the arrays are the same length
        int numDataSets = values.length;
        // values must be non-empty; row 0 sets the length that every other row must match.
        int length = values[0].length;
        for (int i = 1; i < numDataSets; i++)
        {
            if (values[i].length != length)
            {
                throw new IllegalArgumentException(
                        "Unequal array length found at data array index:" + i);
            }
        }

        float[] averageData = new float[length];
        for (int i = 0; i < values[0].length; i++)
        {
            averageData[i] = 0;
        }

        // create space to hold numDataSets points
        float[] tuple = new float[numDataSets];

        // get the average datum
        for (int j = 0; j < values[0].length; j++)
        {
            for (int dataSetIndex = 0; dataSetIndex < values.length;
                 dataSetIndex++)
            {
                tuple[dataSetIndex] = values[dataSetIndex][j];
            }

            // Each output entry averages column j across all data sets; in the javadoc example
            // this gives {1,2,3,4,5}.
            averageData[j] = averager.average(tuple);
        }

        return averageData;
    }

    /**
     * Calculates the inverse of the passed in 4x4 <code>float[][]</code>
     * in place.
     *
     * @param a The matrix to invert.
     *
     * @exception MathException Thrown if the matrix is singular.
     */
    public static void invertMatrix(float[][] a)
            throws MathException
    {
        int numRows = a.length;
        int numCols = a[0].length;

        final int size = 4;
        if ((numRows != size) || (numCols != size))
            throw new IllegalArgumentException("Matrix dimensions "
                    + "must be " + size + "x" + size + ", but "
                    + "are actually "
                    + numRows + "x" + numCols);

        // ipvt records the row swap made at each elimination step so it can be undone after back
        // substitution.
        int[] ipvt = new int[size];

        // Gaussian elimination with partial pivoting
        int s = size;
        // info stays equal to size unless a zero pivot is met; any other value means the matrix is
        // singular.
        int info = s;
        int N = size; // shorthand for readability
        int k, l, i, j;
        for (k = 0; k < N - 1; k++)
        {
            // find l = pivot index
            l = -1;
            double temp = -1;
            for (i = k; i < N; i++)
            {
                // The pivot is searched along a[k][i], so the algorithm works on the transposed
                // layout; the row and column names are swapped relative to the array indices.
                double temp2 = Math.abs(a[k][i]);
                if (temp2 > temp)
                {
                    temp = temp2;
                    l = i;
                }
            }
            // A pivot column containing NaN leaves l at -1, and a[k][l] then throws
            // ArrayIndexOutOfBoundsException.
            ipvt[k] = l;

            // zero pivot implies this column already triangularized
            if (a[k][l] != 0)
            {
                // interchange if necessary
                if (l != k)
                {
                    float t = a[k][l];
                    a[k][l] = a[k][k];
                    a[k][k] = t;
                }

                // compute multipliers
                float t = -1.0f / a[k][k];
                for (i = k + 1; i < N; i++)
                    a[k][i] = a[k][i] * t;

                // interchange and elim by cols
                float t1;
                for (j = k + 1; j < N; j++)
                {
                    t1 = a[j][l];
                    if (l != k)
                    {
                        a[j][l] = a[j][k];
                        a[j][k] = t1;
                    }

                    // row elim with col indexing
                    for (i = k + 1; i < N; i++)
                        a[j][i] += a[k][i] * t1;
                }
            }
            // a is singular for this purpose
            else
                info = k;
        }

        // set pivot to last row
        ipvt[k] = k;
        // After the loop k equals N-1; the final diagonal entry is checked separately because it
        // has no elimination step.
        if (a[k][k] == 0)
            info = k;

        // The singular check comes after the whole elimination, so a is already modified when the
        // exception is thrown.
        if (info != s)
            throw new MathException("Singular matrix.");

        // solve the system

        float[] work = new float[size];

        // forward substitution
        for (k = 0; k < N; k++)
        {
            // Exact zeros were ruled out above, but very small pivots can still produce very large
            // values.
            a[k][k] = 1.0f / a[k][k];
            for (i = 0; i < k; i++)
                a[k][i] = a[k][i] * -a[k][k];

            for (j = k + 1; j < N; j++)
            {
                float temp;
                temp = a[j][k];
                a[j][k] = 0;
                for (i = 0; i < k + 1; i++)
                    a[j][i] += a[k][i] * temp;
            }
        }

        // backward substitution
        for (k = N - 1; k >= 0; k--)
        {
            for (i = k + 1; i < N; i++)
            {
                work[i] = a[k][i];
                a[k][i] = 0;
            }
            for (j = k + 1; j < N; j++)
            {
                float temp = work[j];
                for (i = 0; i < N; i++)
                    a[k][i] += a[j][i] * temp;
            }

            // Swaps are undone in reverse order of elimination, which is required for the inverse
            // to come out correct.
            l = ipvt[k];
            if (l != k)
            {
                // undo the pivot interchange
                for (i = 0; i < N; i++)
                {
                    float temp = a[k][i];
                    a[k][i] = a[l][i];
                    a[l][i] = temp;
                }
            }
        }
    }

    /**
     * Calculates the inverse of the passed in 4x4 <code>double[][]</code>
     * in place.
     *
     * @param a The matrix to invert.
     *
     * @exception MathException Thrown if the matrix is singular.
     */
    public static void invertMatrix(double[][] a) throws MathException
    {
        int numRows = a.length;
        int numCols = a[0].length;

        final int size = 4;
        if ((numRows != size) || (numCols != size))
            throw new IllegalArgumentException("Matrix dimensions "
                    + "must be " + size + "x" + size + ", but "
                    + "are actually "
                    + numRows + "x" + numCols);

        // The double version mirrors the float version step for step.
        int[] ipvt = new int[size];

        // Gaussian elimination with partial pivoting
        int s = size;
        int info = s;
        int N = size; // shorthand for readability
        int k, l, i, j;
        for (k = 0; k < N - 1; k++)
        {
            // find l = pivot index
            l = -1;
            double temp = -1;
            for (i = k; i < N; i++)
            {
                // Same transposed indexing as the float version.
                double temp2 = Math.abs(a[k][i]);
                if (temp2 > temp)
                {
                    temp = temp2;
                    l = i;
                }
            }
            ipvt[k] = l;

            // zero pivot implies this column already triangularized
            if (a[k][l] != 0)
            {
                // interchange if necessary
                if (l != k)
                {
                    double t = a[k][l];
                    a[k][l] = a[k][k];
                    a[k][k] = t;
                }

                // compute multipliers
                double t = -1.0 / a[k][k];
                for (i = k + 1; i < N; i++)
                    a[k][i] = a[k][i] * t;

                // interchange and elim by cols
                double t1;
                for (j = k + 1; j < N; j++)
                {
                    t1 = a[j][l];
                    if (l != k)
                    {
                        a[j][l] = a[j][k];
                        a[j][k] = t1;
                    }

                    // row elim with col indexing
                    for (i = k + 1; i < N; i++)
                        a[j][i] += a[k][i] * t1;
                }
            }
            // a is singular for this purpose
            else
                info = k;
        }

        // set pivot to last row
        ipvt[k] = k;
        if (a[k][k] == 0)
            info = k;

        // The caller's matrix is partly overwritten even when this exception is thrown.
        if (info != s)
            throw new MathException("Singular matrix.");

        // solve the system

        double[] work = new double[size];

        // forward substitution
        for (k = 0; k < N; k++)
        {
            a[k][k] = 1.0 / a[k][k];
            for (i = 0; i < k; i++)
                a[k][i] = a[k][i] * -a[k][k];

            for (j = k + 1; j < N; j++)
            {
                double temp;
                temp = a[j][k];
                a[j][k] = 0;
                for (i = 0; i < k + 1; i++)
                    a[j][i] += a[k][i] * temp;
            }
        }

        // backward substitution
        for (k = N - 1; k >= 0; k--)
        {
            for (i = k + 1; i < N; i++)
            {
                work[i] = a[k][i];
                a[k][i] = 0;
            }
            for (j = k + 1; j < N; j++)
            {
                double temp = work[j];
                for (i = 0; i < N; i++)
                    a[k][i] += a[j][i] * temp;
            }

            // Reverse-order unpivoting, the same as in the float version.
            l = ipvt[k];
            if (l != k)
            {
                // undo the pivot interchange
                for (i = 0; i < N; i++)
                {
                    double temp = a[k][i];
                    a[k][i] = a[l][i];
                    a[l][i] = temp;
                }
            }
        }
    }
}

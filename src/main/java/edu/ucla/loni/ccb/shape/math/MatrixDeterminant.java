package edu.ucla.loni.ccb.shape.math;

/**
 * Do determinant calculation of a square matrix
 * Note: Matrix is passed in as a 2d array
 */
public class MatrixDeterminant
{
    /**
     * Checks whether a square matrix has a non-zero determinant.
     * Exits the VM if the matrix is null.
     */
    public static boolean isInvertible(float[][] matrix)
    {
        boolean ret = false;
        int row = 0;
        int col = 0;

        try
        {
            // A null matrix or null first row ends the whole process here rather than throwing to
            // the caller.
            row = matrix.length;
            // Only the first row's length is checked, so ragged rows are not detected.
            col = matrix[0].length;
        }
        catch (NullPointerException ne)
        {
            System.err.println("Matrix is empty");
            System.exit(1);
        }

        // A non-square matrix is reported as not invertible rather than rejected.
        if (row != col)
            return (ret);

        // Sizes 1, 2 and 3 are handled in closed form; larger sizes use cofactor expansion.
        if (row == 1)
        {
            if (matrix[0][0] != 0)
            {
                ret = true;
                float inverse = 1 / matrix[0][0];
                return ret;
            }
            float det = 0;
            return ret;
        }

        if (row == 2)
        {
            // For 2x2 the determinant is ad - bc; e.g. {{1,2},{3,4}} gives 4 - 6 = -2, so it is
            // invertible.
            float det = (matrix[0][0] * matrix[1][1]) - (matrix[0][1] * matrix[1][0]);
            if (det == 0)
                return (ret);
            else
                ret = true;
            return (ret);
        }

        if (row == 3)
        {
            float m1 = get3By3Determinant(matrix);
            // An exact comparison with zero, so nearly singular matrices still count as
            // invertible.
            if (m1 == 0)
                return (false);
            else
                ret = true;
            return (ret);
        }

        float det = getDeterminant(matrix);
        if (det == 0)
            return (ret);

        ret = true;
        return (ret);
    }

    /**
     * Calculate determinant of a square matrix by cofactor expansion
     * along the last row.
     */
    public static float getDeterminant(float[][] m)
    {
        float det = 0;

        if (m.length == 1)
            return (m[0][0]);

        if (m.length == 3) // explicit hard-code calculation
        {
            det = get3By3Determinant(m);
            return (det);
        }

        int matrixSize = m.length;
        for (int col = 0; col < matrixSize; col++)
        {
            // Cofactor sign for row n and column col+1 (1-based); e.g. n=4, col=0 gives power 5,
            // sign -1.
            int power = col + 1 + matrixSize;

            int sign = (int) Math.pow(-1, power);

            int row = matrixSize - 1;

            // Recursion reaches the 3x3 closed form for any n greater than 3; n of 1 or 2 ends
            // at the 1x1 case.
            det += sign * m[row][col] * getDeterminant(getMinor(m, matrixSize, col + 1));
        }
        return det;
    }

    /**
     * Explicit calculation of 3 by 3 determinant
     */
    public static float get3By3Determinant(float[][] m)
    {
        if (m.length != 3 || m[0].length != 3)
            throw new IllegalArgumentException("Matrix dimensions are not 3x3");

        // Rule of Sarrus: three forward diagonal products minus three backward ones.
        float invert = m[0][0] * m[1][1] * m[2][2]
                + m[0][1] * m[1][2] * m[2][0]
                + m[0][2] * m[1][0] * m[2][1]
                - m[0][0] * m[1][2] * m[2][1]
                - m[0][1] * m[1][0] * m[2][2]
                - m[0][2] * m[1][1] * m[2][0];
        return invert;
    }

    /**
     * Compute the minor of the original matrix by removing
     * the dRow row and dCol column (both 1-based).
     */
    public static float[][] getMinor(float[][] matrix, int dRow, int dCol)
    {
        // check if matrix is a square matrix
        if (matrix.length != matrix[0].length)
        {
            System.err.print("Given matrix is not square matrix");
            System.exit(1);
        }

        int matrixSize = matrix.length;

        // Indices are 1-based, so 0 is outside the valid range but is not rejected by this test.
        if (dRow < 0 || dCol < 0 || dRow > matrixSize || dCol > matrixSize)
        {
            System.err.print("Cannot delete row or col");
            System.exit(1);
        }

        float minor[][] = new float[matrixSize - 1][matrixSize - 1];
        int row = 0;
        int col = 0;

        for (int i = 0; i < matrixSize; i++)
        {
            // Skips the deleted row; because skipping is done by incrementing i, only a single
            // deleted row is supported.
            if (i == dRow - 1)
                i++;

            // Deleting the last row pushes i past the end, which ends the copy.
            if (i >= matrixSize)
                break;

            col = 0;
            for (int j = 0; j < matrixSize; j++)
            {
                // Same skip for the deleted column within each row.
                if (j == dCol - 1)
                    j++;

                if (j >= matrixSize)
                    break;

                minor[row][col] = matrix[i][j];
                col++;
            }
            row++;
        }
        return minor;
    }
}

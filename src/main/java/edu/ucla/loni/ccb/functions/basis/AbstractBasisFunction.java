package edu.ucla.loni.ccb.functions.basis;

import Jama.Matrix;

/**
 * An abstract class for getting the output dimension and evaluating to a vector.
 *
 */
public abstract class AbstractBasisFunction implements IBasisFunction {
    protected static final float EPSILON = 0.0001f; //tester epsilon

    /**
     * Evaluates this basis function and stores the result in output.
     *
     * <p>
     * The matrix is converted to a vector as follows: 
     * <code>
     *  \begin{pmatrix}
     *         1 & 2 &  3 \\
     *         4 & 5 &  6 \\
     *         7 & 8 &  9 \\
     *     \end{pmatrix}
     * </code>
     *
     * turns to the vector {1, 4, 7, 2, 5, 8, ...}
     */
    @Override
    public void evaluate(float[] point, float[] output) {
        Matrix m = evaluate(point);

        int rows = m.getRowDimension();
        int cols = m.getColumnDimension();

        for(int r = 0; r < rows; r++) {
            for(int c = 0; c < cols; c++) {
                // Column-major flattening: entry (r, c) lands at c * rows + r, so for a 3x3 matrix
                // entry (0, 1) goes to index 3. Output must hold at least rows * cols values.
                output[c * rows + r] = (float) m.get(r,c);
            }
        }
    }

    /**
     * @return The output dimension, this is assumed to be input^2 because all matrices are square.
     */
    @Override
    public int getOutputDimension() {
        // Holds only for square results whose side equals the input dimension; a subclass
        // returning another shape must override this.
        return getInputDimension() * getInputDimension();
    }
}

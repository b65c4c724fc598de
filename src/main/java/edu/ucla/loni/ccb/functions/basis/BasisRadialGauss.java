/*
 * Evaluates a Gaussian of a point's distance from the origin, peaking at 1 there, and returns the
 * value times a dim-by-dim identity matrix. The constructor precomputes twice sigma squared, which
 * evaluation, getSigma, hashCode and equals all read.
 */
package edu.ucla.loni.ccb.functions.basis;

import edu.ucla.loni.ccb.shape.math.VectorMath;
import Jama.Matrix;

/**
 * \phi(r) = \tau * e^{-r^2 / 2\sigma^2}
 *
 * Here, we set \tau to 1
 */
public class BasisRadialGauss extends AbstractBasisFunction {
    public static final float DEFAULT_SIGMA = 1.0f;

    private float _2sigma2;
    private int _dim;

    /**
     * Gaussian basis function
     * @param dim Number of dimensions
     * @param sigma Defaults to DEFAULT_SIGMA.  Standard deviation used be gaussian
     */
    public BasisRadialGauss(int dim, float sigma) {
        if(dim <= 0) {
            throw new IllegalArgumentException("Dimension must be positive.");
        }

        if(sigma <= 0.0f) {
            throw new IllegalArgumentException("Sigma must be positive.");
        }

        _dim = dim;
        // Because only 2*sigma^2 is cached, getSigma must undo it by taking sqrt(_2sigma2 / 2).
        // The default sigma of 1 stores 2.
        _2sigma2 = 2.0f * sigma * sigma; //Prevent doing this operation everyTime!!!
    }

    public float getSigma() {
        return (float)Math.sqrt(_2sigma2 / 2.0f);
    }

    @Override
    public Matrix evaluate(float[] inputVector) {
        int dim = inputVector.length;//get the dimension correct
        if(dim != getInputDimension()) {
            throw new IllegalArgumentException("Error, dimension "
                        + dim + " unsupported.  Point must be of dimension " + getInputDimension());
        }

        float mag = VectorMath.magnitude(inputVector);

        // With sigma 1, the point (1,1) has squared magnitude 2, so the scalar is exp(-2/2), about
        // 0.368, and the origin gives exactly 1.
        double expScaler = Math.exp(-1.0f * (mag*mag) / _2sigma2);

        return Matrix.identity(_dim, _dim).times(expScaler);
    }

    @Override
    public String getName() {
        return "BasisRadialGaussian";
    }

    @Override
    public int getInputDimension() {
        return _dim;
    }

    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public int hashCode() {
        // Truncates dim times 2*sigma^2 to an int; for example, 2 dimensions with the default
        // sigma give 4.
        return (int)(_dim * _2sigma2);
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }

        if(!(o instanceof BasisRadialGauss)) {
            return false;
        }

        BasisRadialGauss other = (BasisRadialGauss)o;

        if(other._dim != this._dim) {
            return false;
        }

        // Sigma is compared through the cached 2*sigma^2, within EPSILON.
        if(Math.abs(other._2sigma2 - this._2sigma2) > EPSILON) {
            return false;
        }

        return true;
    }
}

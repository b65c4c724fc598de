/*
 * Evaluates the inverse multiquadratic function of a point's distance from the origin and returns
 * that scalar times a dim-by-dim identity matrix, so every entry off the diagonal is zero. The
 * constructor caches c squared, which evaluation, getC, hashCode and equals all read.
 */
package edu.ucla.loni.ccb.functions.basis;

import edu.ucla.loni.ccb.shape.math.VectorMath;
import Jama.Matrix;

/**
 * \phi(r) = \frac{1}{(c^2 + r^2)^\mu}
 */
public class BasisInverseMultiquadratic extends AbstractBasisFunction {
    public static final float DEFAULT_C = 5.0f;
    public static final float DEFAULT_MU = 0.5f;

    /**
     * Holds c squared, so a negative c behaves exactly like its positive value, and getC returns
     * the positive root.
     */
    private float _c2;
    private float _mu;
    private int _dim;

    /**
     * Inverse multiquadratic basis function
     * @param dim Number of dimensions
     * @param c Defaults to BasisInverseMultiquadratic.DEFAULT_C.
     * @param mu Exponent, must be positive. Defaults to BasisInverseMultiquadratic.DEFAULT_MU.
     */
    public BasisInverseMultiquadratic(int dim, float c, float mu) {
        if(dim <= 0) {
            throw new IllegalArgumentException("Dimension must be positive.");
        }

        if(mu <= 0.0f) {
            throw new IllegalArgumentException("Mu must be positive, otherwise, basis function is not the inverse multiquadratic.");
        }

        _dim = dim;
        _c2 = c * c;
        _mu = mu;
    }

    public float getC() {
        return (float)Math.sqrt(_c2);
    }

    public float getMu() {
        return _mu;
    }

    @Override
    public Matrix evaluate(float[] inputVector) {
        int dim = inputVector.length;
        if(dim != getInputDimension()) {
            throw new IllegalArgumentException("Error, dimension "
                        + dim + " unsupported.  Point must be of dimension " + getInputDimension());
        }

        float mag = VectorMath.magnitude(inputVector);

        // With the defaults c=5 and mu=0.5, the point (3,4) has magnitude 5, so the scalar is
        // (25+25)^-0.5, about 0.1414. At the origin it is 25^-0.5 = 0.2, the largest value for any
        // positive mu.
        double expScaler = Math.pow(mag * mag + _c2, -1.0f * _mu);

        return Matrix.identity(_dim, _dim).times(expScaler);
    }

    @Override
    public String getName() {
        return "BasisInverseMultiquadratic";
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
        return (int)(_dim * _c2);
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }

        if(!(o instanceof BasisInverseMultiquadratic)) {
            return false;
        }

        BasisInverseMultiquadratic other = (BasisInverseMultiquadratic)o;

        if(other._dim != this._dim) {
            return false;
        }

        // Both parameters must match within EPSILON rather than exactly, and c is compared through
        // its square.
        if(Math.abs(other._c2 - this._c2) > EPSILON || Math.abs(other._mu - this._mu) > EPSILON) {
            return false;
        }

        return true;
    }
}

/*
 * Evaluates a compactly supported Wendland function of a point's distance divided by a. The
 * polynomial is zero at distance a and beyond, and the result is returned times a dim-by-dim
 * identity matrix. The constructor fixes a, the order k (1 or 2) and the dimension (2 or 3), and
 * evaluation picks the polynomial by k.
 */
package edu.ucla.loni.ccb.functions.basis;

import edu.ucla.loni.ccb.shape.math.VectorMath;
import Jama.Matrix;

/**
 * \phi{K}(r) =
 *  (1 - |r|/a)^4   *  (1 + 4|r|/a)                              k=1
 *  (1 - |r/a|)^6   *  (3 + 18|r|/a + 35(|r|/a)^2)               k=2 
 */
public class BasisWendland extends AbstractBasisFunction {
    public static final float DEFAULT_A = 1.0f;
    public static final int DEFAULT_K = 2;

    protected float _a;
    protected int _dim;
    protected int _k;

    /**
     * Creates a Wendland basis function that decays as a function of distance between two points.
     * 
     * @param dim Number of dimensions
     * @param a Defaults to DEFAULT_A.
     * @param k Required values, 1 or 2
     */
    public BasisWendland(int dim, int k, float a) {
        if(a <= 0.0f) {
            throw new IllegalArgumentException("A must be positive.");
        }

        if(k != 1 && k != 2) {
            throw new IllegalArgumentException("K is only implemented for 1 and 2.");
        }

        if(dim > 3 || dim < 2) {
            throw new IllegalArgumentException("Dimension " + dim + " is not implemented.");
        }
        
         _a = a;
         _k = k;
         _dim = dim;
    }

    public float getA() {
        return _a;
    }

    public float getK() {
        return _k;
    }

    @Override
    public String getName() {
        return "BasisWendland";
    }

    @Override
    public int getInputDimension() {
        return _dim;
    }

    @Override
    public Matrix evaluate(float[] inputVector) {
        if(inputVector.length != getInputDimension()) {
            throw new IllegalArgumentException("Error, dimension "
                        + inputVector.length + " unsupported.  Point must be of dimension " + getInputDimension());
        }

        //Compact support: zero when r/a >= 1
        float r = VectorMath.magnitude(inputVector) / _a;

        // Any distance of at least a, including exactly a, returns the zero matrix without
        // evaluating the polynomial.
        if(r >= 1.0f) {
            return new Matrix(_dim, _dim);
        }

        double expScaler;

        if(_k == 1) {
            // At the origin, k=1 gives 1 and k=2 gives 3, so the two orders differ in peak height
            // as well as smoothness.
            expScaler = Math.pow(1 - r, 4.0f) * (4 * r + 1);
        }
        else if(_k == 2) {
            // With the defaults a=1 and k=2, the point (0.3,0.4) gives r=0.5, so the scalar is
            // 0.5^6 * (8.75+9+3) = 0.015625 * 20.75, about 0.324.
            expScaler = Math.pow(1 - r, 6.0f) * (35 * r * r + 18*r + 3);
        }
        else {
            throw new RuntimeException("Bug, the value K = " + _k + " isn't expected.");
        }

        return Matrix.identity(_dim, _dim).times(expScaler);
    }

    @Override
    public String toString() {
        return this.getName();
    }

    @Override
    public int hashCode() {
        // Truncates dim*a*k to an int; for example, two dimensions with the defaults give 4.
        return (int)(_dim * _a * _k);
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }

        if(!(o instanceof BasisWendland)) {
            return false;
        }

        BasisWendland other = (BasisWendland)o;

        if(other._dim != this._dim) {
            return false;
        }

        if(Math.abs(other._a - this._a) > EPSILON) {
            return false;
        }

        if(Math.abs(other._k - this._k) > EPSILON) {
            return false;
        }

        return true;
    }
}

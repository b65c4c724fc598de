/*
 * Evaluates a thin plate radial function whose form depends on the dimension: cubed distance in
 * 1D, -r^2 ln r^2 in 2D and distance in 3D. It returns the value times a dim-by-dim identity
 * matrix. The dimension, fixed at construction to 1 through 3, is the only state, so equals and
 * hashCode depend on it alone.
 */
package edu.ucla.loni.ccb.functions.basis;

import edu.ucla.loni.ccb.shape.math.VectorMath;
import Jama.Matrix;

/**
 * Thin plate basis function for 1, 2 or 3 dimensions.
 */
public class BasisThinPlate extends AbstractBasisFunction {
    public static final float DEFAULT_C = 5.0f;
    public static final float DEFAULT_MU = 0.5f;

    private int _dim;

    /**
     * Thin plate basis functions
     * @param dim Number of dimensions
     */
    public BasisThinPlate(int dim) {
        if(dim > 3 || dim < 1) {
            throw new IllegalArgumentException("Dimension " + dim + " is not implemented.");
        }
        
        _dim = dim;
    }

    @Override
    public Matrix evaluate(float[] inputVector) {
        int dim = inputVector.length;
        if(dim != getInputDimension()) {
            throw new IllegalArgumentException("Error, dimension "
                        + dim + " unsupported.  Point must be of dimension " + getInputDimension());
        }

        float mag = VectorMath.magnitude(inputVector);

        //Zero at the origin
        if(mag == 0.0f) {
            return new Matrix(dim, dim);
        }

        double expScaler;

        switch(dim) {
            case 1:
                expScaler = Math.abs(mag * mag * mag);
                break;
            case 2:
                // In 2D the value is positive for distances below 1, zero at 1 and negative beyond
                // it; for r=2 it is -4 ln 4, about -5.55.
                expScaler = (-1.0f) * mag*mag * Math.log( mag*mag );
                break;
            case 3:
                expScaler = Math.abs(mag);
                break;
            // This branch is not reached in practice, because the constructor restricts the
            // dimension to 1 through 3 and the length check above must match it.
            default:
                throw new IllegalArgumentException("Dimension " + dim + " isn't implemented.");
        }

        return Matrix.identity(dim, dim).times(expScaler);
    }

    @Override
    public String getName() {
        return "BasisThinPlate";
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
        return _dim;
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }

        if(!(o instanceof BasisThinPlate)) {
            return false;
        }

        if(((BasisThinPlate)o)._dim != this._dim) {
            return false;
        }

        return true;
    }
}

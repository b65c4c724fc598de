package edu.ucla.loni.ccb.functions.basis;

import edu.ucla.loni.ccb.shape.math.VectorMath;
import Jama.Matrix;

/**
 * Elastic body basis function with hyperbolic forces, parameterized by Poisson's ratio.
 */
public class BasisElasticBodyHyper extends AbstractBasisFunction {
    public static final double NU_DEFAULT = 0.01f;
    public static final double NU_MIN = 0.0f;
    public static final double NU_MAX = 0.5f; //The bounds are exclusive

    protected int _dim;
    protected double _nu;//Poisson's ratio
    protected double _alpha;//defined in terms of v
    protected double _beta;//defined in terms of v

    /**
     * Creates an elastic body basis function with the parameter given.
     * @param dim The number of dimensions.
     * @param nu Poisson's ratio
     */
    public BasisElasticBodyHyper(int dim, double nu) {
        // Both bounds are exclusive; 0 and 0.5 themselves are rejected, matching NU_MIN and
        // NU_MAX.
        if(nu >= 0.5f || nu <= 0.0f) {
            throw new IllegalArgumentException("Error, nu must be between 0 and 0.5");
        }

        if(dim != 2 && dim != 3) {
            throw new IllegalArgumentException("Dimension " + dim + " isn't implemented.");
        }

        _dim = dim;
        _nu = nu;
        // For nu = 0.01, alpha = 12 * 0.99 - 1 = 10.88 and beta = 18 * 0.99 - 2 = 15.82.
        _alpha = 12.0f*(1-nu) - 1;
        _beta = 18.0f*(1-nu) - 2;
    }

    /**
     * @return The value of poissons ratio
     */
    public double getNu() {
        return _nu;
    }

    @Override
    public Matrix evaluate(float[] inputVector) {
        int ndims = inputVector.length;
        if(ndims != getInputDimension()) {
            throw new IllegalArgumentException("Error, dimension "
                    + ndims + " unsupported.  Point must be of dimension " + getInputDimension());
        }

        Matrix result = new Matrix(_dim, _dim);
        // The input length was checked to equal _dim, so the loops below never read past the
        // array.
        double n = VectorMath.magnitude(inputVector);

        //Singularity at the origin
        if(n == 0.0f) {
            // Returns the all-zero _dim x _dim matrix instead of dividing by zero below.
            return result;//no forces
        }

        //Force a real copy so we don't mutate data
        Matrix r = new Matrix(_dim, 1);

        for(int i = 0; i < _dim; i++) {
            r.set(i, 0, inputVector[i]);
        }

        // Outer product r r^T, a _dim x _dim matrix.
        Matrix d2n = r.times(r.transpose());
        // Scaling by -1/n gives the hyperbolic term; n is nonzero here.
        d2n.timesEquals(-1.0f / n);//Hyperbolic

        //Now add beta n x I to the diagonal
        for(int i = 0; i < _dim; i++) {
            // Only the diagonal gets beta * n; alpha is not used in this function.
            d2n.set(i, i, d2n.get(i,i) + _beta * n);
        }

        return d2n;
    }

    @Override
    public String getName() {
        return "BasisElasticBodyHyperbolicForces";
    }

    @Override
    public int getInputDimension() {
        return _dim;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        // Truncates to int, so small nu gives 0 for every instance; equal objects still share a
        // hash only when their nu values truncate alike.
        return (int)(_dim * _nu);
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }

        if(!(o instanceof BasisElasticBodyHyper)) {
            return false;
        }

        BasisElasticBodyHyper other = (BasisElasticBodyHyper)o;

        if(other._dim != this._dim) {
            return false;
        }

        // Values within EPSILON count as equal, so equality is tolerant rather than exact.
        if(Math.abs(other._nu - this._nu) > EPSILON) {
            return false;
        }

        return true;
    }
}

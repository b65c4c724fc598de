package edu.ucla.loni.ccb.functions.basis;

import edu.ucla.loni.ccb.shape.math.VectorMath;
import Jama.Matrix;

/**
 * Elastic body basis function with linear forces, parameterized by Poisson's ratio.
 */
public class BasisElasticBodyLinear extends AbstractBasisFunction {
    public static final double NU_DEFAULT = 0.01f;

    protected int _dim;
    protected double _nu;//Poisson's ratio
    protected double _alpha;//defined in terms of v
    protected double _beta;//defined in terms of v

    /**
     * Creates an elastic body basis function with the parameter given.
     * @param dim The number of dimensions.
     * @param nu Poisson's ratio
     */
    public BasisElasticBodyLinear(int dim, double nu) {
        // Both bounds are exclusive; 0 and 0.5 are rejected.
        if(nu >= 0.5f || nu <= 0.0f ) {
            throw new IllegalArgumentException("Error, nu must be between 0 and 0.5");
        }

        if(dim != 2 && dim != 3) {
            throw new IllegalArgumentException("Dimension " + dim + " no implemented.");
        }

        _dim = dim;
        _nu = nu;
        // For nu = 0.01, alpha = 10.88 and beta = 15.82.
        _alpha = 12.0f*(1-nu) - 1;
        _beta = 18.0f*(1-nu) - 2;
    }

    /**
     * @return The value of poissons ratio
     */
    public double getNu() {
        return _nu;
    }

    /**
     * Evaluated in 2D or 3D
     */
    @Override
    public Matrix evaluate(float[] inputVector) {
        if(inputVector.length != getInputDimension()) {
            throw new IllegalArgumentException("Error, dimension " + inputVector.length
                    + " unsupported.  Point must be of dimension " + getInputDimension());
        }

        Matrix result = new Matrix(_dim, _dim);
        double n = VectorMath.magnitude(inputVector);

        //Singularity at the origin
        if(n == 0.0f) {
            // Zero matrix at the origin, which also keeps Math.log(n) from being evaluated at 0.
            return result;//no forces
        }

        //Force a real copy so we don't mutate data
        Matrix r = new Matrix(_dim, 1);

        for(int i = 0; i < _dim; i++) {
            r.set(i, 0, inputVector[i]);
        }

        Matrix d2n;

        if(_dim == 2) {
            // 2D result is n^2 * (fstTerm * I + sndTerm * r r^T), with fstTerm = n^2 (3 alpha ln n
            // - beta) and sndTerm = -(12 ln n - 5).
            double fstTerm = n*n*(3.0f * _alpha * Math.log(n) - _beta);
            double sndTerm = -1.0f * ( 12.0f * Math.log(n) - 5.0f);
            double lstTerm = n*n;
            Matrix nx = r.times(r.transpose());
            Matrix Inxn = Matrix.identity(_dim, _dim);
            Inxn.timesEquals(fstTerm);
            // nx.times returns a new matrix; only Inxn is scaled in place.
            d2n = Inxn.plus(nx.times(sndTerm)).times(lstTerm);
        }
        else if(_dim == 3) {
            d2n = r.times(r.transpose());
            // 3D result is alpha n^3 I - 3n r r^T.
            d2n.timesEquals(-3.0f * n);

            //Now add alpha n^3 x I to the diagonal
            for(int i = 0; i < _dim; i++) {
                d2n.set(i, i, d2n.get(i,i) + _alpha *n*n*n);
            }
        }
        else {
            // Unreachable while the constructor limits _dim to 2 or 3.
            throw new RuntimeException("Bug, error checking of dimension did not occur.");
        }

        return d2n;
    }

    public int getMatrixSize() {
        return _dim;
    }

    @Override
    public String getName() {
        return "BasisElasticBodyLinearForces";
    }

    @Override
    public int getInputDimension() {
        return _dim;
    }

    @Override
    public int getOutputDimension() {
        // Same value the superclass computes from the input dimension.
        return _dim * _dim;
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        // Truncation to int makes small nu hash to 0; hash stays consistent with equals only when
        // nearby nu values truncate alike.
        return (int)(_dim * _nu);
    }

    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }

        if(!(o instanceof BasisElasticBodyLinear)) {
            return false;
        }

        BasisElasticBodyLinear other = (BasisElasticBodyLinear)o;

        if(other._dim != this._dim) {
            return false;
        }

        if(Math.abs(other._nu - this._nu) > EPSILON) {
            return false;
        }

        return true;
    }
}

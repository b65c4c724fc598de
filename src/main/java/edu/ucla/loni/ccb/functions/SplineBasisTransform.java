package edu.ucla.loni.ccb.functions;

import edu.ucla.loni.ccb.functions.basis.IBasisFunction;
import edu.ucla.loni.ccb.shape.math.VectorMath;
import edu.ucla.loni.ccb.shape.math.functions.IFunction;
import Jama.Matrix;

/**
 * Represents a warp function which is parameterized over a set of source
 * landmarks, an interpolative spline basis function and a set of spline
 * coefficients.  A point u is mapped to u plus a displacement, which is
 * obtained by multiplying the data matrix built for u (see
 * {@link #generateDataMatrix}) with the coefficients.
 */
public class SplineBasisTransform implements IFunction
{

    private Matrix        _coeff;
    private IBasisFunction _basis;
    private int            _dim;
    private int            _num;
    private float          _source[][];
    
    /**
     * Tolerance used by equals for coefficients and landmarks.
     */
    private final static float EPSILON = (float)1e-4;

    /**
     * Construct the SplineBasisTransform with the given IBasisFunction,
     * source (q) points, and coefficients.
     * 
     * @param basis basis function
     * @param source set of source (q) points
     * @param coeff spline coefficients
     */
    public SplineBasisTransform(IBasisFunction basis, float source[][], Matrix coeff)
    {
        // Source must have one row per input dimension of the basis; _num is then read from the
        // first row, so an empty source array fails here with an index error.
        if (source.length != basis.getInputDimension())
        {
            throw new IllegalArgumentException(
                    "The basis functon and source points must have matching dimension.");
        }

        _basis = basis;
        _coeff = coeff;
        _source = source;
        _dim = basis.getInputDimension();
        _num = source[0].length;
    }
    
    public void evaluate(float p[], float result[])
    {
        if ((p == null) || (result == null))
            throw new IllegalArgumentException("The arguments cannot be null");
        // Only lengths above _dim or below zero are rejected; shorter arrays pass this check.
        _checkDimension(p.length);
        _checkDimension(result.length);
        double d[] = _computeDisplacement(p);
        for (int i = 0 ; i < p.length ; ++i)
        {
            // The warp adds the displacement to the point, so zero coefficients give the identity
            // map.
            result[i] = p[i] + (float)d[i];
        }
    }
    
    /* (non-Javadoc)
     * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#getInputDimension()
     */
    public int getInputDimension()
    {
        
        return _dim;
    }
    
    /*
     * (non-Javadoc)
     * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#getOutputDimension()
     */
    public int getOutputDimension()
    {
        
        return _dim;
    }
    
    /**
     * Computes the displacement vector for a given point.
     * 
     * @param arg point
     * @return the displacement vector for the given point
     */
    private double[] _computeDisplacement(float arg[])
    {
        _checkDimension(arg.length);
        Matrix d = SplineBasisTransform.generateDataMatrix(_basis, _source, arg, _dim, _num);
        // Multiplying the dim-row data matrix by the coefficients gives one displacement value per
        // row, packed as a dim-length vector.
        return d.times(_coeff).getColumnPackedCopy();
    }

    /**
     * Returns the coefficients which define this transform.
     * 
     * @return the coefficients for this transform
     */
    public double[] getCoeff()
    {
        return _coeff.getColumnPackedCopy();
    }

    /**
     * Returns the IBasisFunction which defines this transform.
     * 
     * @return the IBasisFunction for this transform
     */
    public IBasisFunction getBasis()
    {
        return _basis;
    }

    /**
     * Returns the number of discrete points over which this transform is defined.
     * 
     * @return the number of landmark points in the domain of this transform
     */
    public int getNumPoints()
    {
        return _source[0].length;
    }

    /**
     * Returns the set of discrete points over which this transform is defined.
     * 
     * @return the set of discrete points in the domain of this transform
     */
    public float[][] getLandmarks()
    {
        // Returns the internal array itself, so changes by the caller alter this transform.
        return _source;
    }

    /*
     * Two transforms are equal iff their basis functions are equal, their
     * coefficients are equal, and their landmarks are equal
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object other)
    {
        if (other == this)
            return true;

        if (!(other instanceof SplineBasisTransform))
            return false;

        SplineBasisTransform o = (SplineBasisTransform) other; 

        double c[] = this.getCoeff();
        double co[] = o.getCoeff();

        float l[][] = this._source;
        float lo[][] = o._source;

        float ll[][] = this._source;
        float llo[][] = o._source;

        if (c.length != co.length)
            return false;

        for (int i = 0 ; i < c.length ; ++i)
        {
            // Coefficients and landmarks are compared within EPSILON, so transforms that differ
            // only by rounding noise count as equal.
            if (Math.abs(c[i] - co[i]) > EPSILON)
                return false;
        }

        // Landmark shapes are compared by row count and first-row length; the loops below then
        // index by these sizes.
        if (l.length != lo.length || l[0].length != lo[0].length)
            return false;

        for (int i = 0 ; i < l.length ; ++i)
        {
            for (int j = 0 ; j < l[0].length ; ++j)
            {
                if (Math.abs(l[i][j] - lo[i][j]) > EPSILON)
                    return false;
            }
        }

        for (int i = 0 ; i < ll.length ; ++i)
        {
            for (int j = 0 ; j < ll[0].length ; ++j)
            {
                if (Math.abs(ll[i][j] - llo[i][j]) > EPSILON)
                    return false;
            }
        }

        // The basis is compared last, after the cheaper numeric checks.
        if (!this.getBasis().equals(o.getBasis()))
            return false;

        return true;
    }
    
    private void _checkDimension(int dim)
    {
        if (dim > this._dim || dim < 0)
            throw new IllegalArgumentException("Point dimension " + dim + " is out of bounds.  " +
                    "Dimension = " + this._dim);
    }

    /**
     * Generates the data Matrix for an evaluation point. The matrix has
     * <code>dim</code> rows; it holds one block of basis function values per
     * source point, followed by the linear terms (the point coordinates) and
     * the constant terms.
     * 
     * @param basis the basis function
     * @param source the source points, one row per dimension
     * @param arg the evaluation point
     * @param dim the dimensionality of the inputs
     * @param num the number of discrete inputs points
     * @return the generated data matrix
     */
    public static Matrix generateDataMatrix(IBasisFunction basis, float source[][],
            float arg[], int dim, int num)
    {

        /* compute the size of the data matrix */
        final int rows = dim;
        // Columns hold dim per landmark, then dim*dim linear terms, then dim constants; for dim 2
        // and 3 landmarks that is 6 + 4 + 2 = 12.
        final int cols = dim * num + dim * (dim + 1);

        /* allocate memory */
        Matrix d = new Matrix(rows, cols);

        /* add a block for the data terms */
        for (int i = 0; i < num; ++i)
        {

            // Source is stored one row per dimension, so a landmark is a column of it.
            float q[] = SplineBasisTransform.getPoint(source, dim, i);
            int rowStart = 0;
            int rowEnd = dim - 1;
            int colStart = i * dim;
            int colEnd = (i + 1) * dim - 1;
            // The basis is evaluated on arg minus the landmark, so the value depends only on the
            // offset from each source point.
            Matrix value = basis.evaluate(VectorMath.difference(arg, q));
            d.setMatrix(rowStart, rowEnd, colStart, colEnd, value);
        }

        /* add the linear terms */
        for (int coord = 0; coord < dim; ++coord)
        {

            for (int row = 1; row <= dim; ++row)
            {
                // Linear block for coordinate coord starts at dim*num + coord*dim; row r puts
                // arg[coord] in column offset r-1, so each output row gets its own copy of every
                // coordinate.
                final int y = dim * num + coord * dim + row - 1;
                final int x = row - 1;
                d.set(x, y, arg[coord]);
            }

        }

        /* add the constants */
        for (int i = 0; i < dim; ++i)
        {

            final int c = i;
            // Constants follow the linear block; row i gets 1 in its own column, so each output
            // coordinate has an independent offset.
            final int r = dim * num + dim * dim + i;
            d.set(c, r, 1);
        }

        return d;
    }

    /**
     * Utility function to extract a point from a list of discrete points
     * of the form (x1, x2, ..).
     * 
     * @param source set of discrete source points
     * @param dim dimensionality of discrete source points
     * @param index the index of the point to extract
     * @return the point (x1, x2, ...) 
     */
    public static float[] getPoint(float source[][], int dim, int index)
    {
        float result[] = new float[dim];
        for (int i = 0 ; i < dim ; ++i)
        {
            // Index must be below the number of landmarks and dim no more than the rows of source.
            result[i] = source[i][index];
        }
        return result;
    }
}

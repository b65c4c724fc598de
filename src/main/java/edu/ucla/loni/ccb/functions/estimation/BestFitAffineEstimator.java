package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.shape.math.functions.AffineTransform;
import edu.ucla.loni.ccb.shape.math.functions.LinearTransform;
import edu.ucla.loni.ccb.shape.math.functions.Translation;
import Jama.Matrix;

/**
 * This estimates a 2D or 3D affine transform using least squares.
 */
public class BestFitAffineEstimator implements IFunctionEstimator
{
    /**
     * {@inheritDoc}
     */
    public String getDescription()
    {
        return "This method estimates either a two or three-dimensional" +
            " affine transform using linear least squares";
    }
    
    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return "BestFitAffine";
    }

    /**
     * {@inheritDoc}
     */
    public AffineTransform estimate(LandmarkSetPair lsp)
    {
        if(lsp == null)
        {
            throw new IllegalArgumentException(
                "The arguments cannot be null");
        }
        
        // The dimension is taken from the reference set; LandmarkSetPair keeps the target set at
        // the same dimension.
        int dim = lsp.getDimension();
        
        //We need at least N landmarks in N-dimensional space to get a unique 
        //solution to our least squares problem.  With less, we can't 
        //definitively solve for our parameters.
        if(lsp.size() < dim)
        {
            // With fewer landmarks than the dimension the system has fewer rows than unknowns and
            // no unique solution.
            throw new IllegalArgumentException("For an N-dimensional warp," +
                " you must use least N landmarks.");
        }
        
        //Perform the actual estimation using a convenience method.
        return _estimateAffineTransform(lsp.getReference().toDimNumArray(), 
            lsp.getTarget().toDimNumArray());
    }

    /**
     * Estimates an affine transform using the general least-squares method.
     * This finds the transformation A that forces ||y - Ax||_{F} to be minimized,
     * where Frobenius norm is 
     *  ||M||_{F} = sqrt(sum(sum(M(i,j)*M(i,j))))
     * We do this by building a huge array and vector m and p then solving
     * the linear problem mx=p (which we get just by backsupstituting xhat
     * into our error minimization equation).
     * 
     * @param reference the reference landmark data array.
     * @param target the target landmark data array.
     * @return the estimated affine transform using least-squares.
     */
    private static AffineTransform _estimateAffineTransform(float[][] reference,
        float[][] target)
    {
        // The first index is the dimension and the second the landmark, as produced by
        // toDimNumArray; an empty landmark set fails on reference[0].
        int dim = reference.length;
        int numLandmarks = reference[0].length;
        
        //The number of parameters we'll estimate is just the parameters
        //of the actual transform.
        int numParams = dim * (dim + 1);
        
        //In order to do the least-squares, we'll need to build a huge
        //array and vector to find the parameters.  This array and vector
        //are ofcourse as sparsely populated as can possibly be.
        Matrix m = new Matrix(dim * numLandmarks, numParams);
        // Two rows per landmark in 2D and three in 3D; with 4 landmarks in 3D m is 12x12 and p is
        // 12x1.
        Matrix p = new Matrix(dim * numLandmarks, 1);
        
        //This loop populates m and p.  We can be clever about that, as
        //outlined in the following diagram.
        //
        //Let y denote the target landmark, and
        //let x denote the reference landmark.
        //Let A and b be the affine transform parameters.
        //Thus, the affine transform looks like this
        //
        //y_{0} = A{0, 0} * x_{0} + A{0, 1} * x_{1} + A{0, 2} * x_{2} + b_{0}
        //y_{1} = A{1, 0} * x_{0} + A{1, 1} * x_{1} + A{1, 2} * x_{2} + b_{1}
        //y_{2} = A{2, 0} * x_{0} + A{2, 1} * x_{1} + A{2, 2} * x_{2} + b_{2}
        //
        //Remembering the formula for error minimization (above text), 
        //we can now rewrite the problem as finding A, b such that the above
        //equations are satisfied as closely as possible.  Notice if we set
        //A{i,j} and b_{i} appropriately, all three of these equations reduce
        //to one vector equation y_{i}^{j} = ... for eg:
        //     y_{0}^{0} = A{0,0}*x_{0}^{0} + A{0,1}*x_{1}^{0} + A{0,2}*x_{2}^{0}...
        //But clearly all of the coefficients to determine are in the second
        //dimension, while the first index describes the dimension.  Therefore,
        //for each vector equation, we can set numParams of the elements 
        //of m[i,j] appropriately and all other elements zero.  The following
        //loop handles this.
        for(int i = 0; i < numLandmarks; i++)
        {
            // Row (i*dim)+j holds the equation for coordinate j of landmark i.
            for(int j = 0; j < dim; j++)
            {
                //To populate the elements with the x's (which are reference landmark
                //coordinate values), we populate elements in m[i,j] groups according
                //to dimension, as outlined above.
                for(int d = 0; d < dim; d++)
                {
                    // Columns j*dim..j*dim+dim-1 hold row j of the linear part, so the solution
                    // lists the linear coefficients row by row before the offsets.
                    m.set((i * dim) + j, (j * dim) + d, reference[d][i]);
                }
          
                //To place the b element (part of the transform parameters), we add 
                //one to the end of each dimension.
                m.set((i * dim) + j, (dim * dim) + j, 1);
 
                //Finally, we just fill in the corresponding part of p with
                //the y target landmark value for this equation.
                p.set((i * dim) + j, 0, target[j][i]);
            }
        }
        
        //Now that we have formed the linear equation mx=p, we must find 
        //argmin abs(mx-p).  We do this by using a general linear solver.
        Matrix solution = m.solve(p);
        
        //We now populate the various parts of the transform with the
        //appropriate elements of this linear solution.  The appropriate
        //values are just in order according to our construction.
        
        //The linear transform is the first few elements
        double[] temp = solution.getMatrix(0, dim * dim - 1, 0, 0).getColumnPackedCopy();
        // temp holds the coefficients row by row, in the order fixed by the column layout of m
        // above.
        LinearTransform linear = new LinearTransform(temp, dim, dim);
        
        //The translation is the last few elements.
        temp = solution.getMatrix(dim * dim, numParams - 1, 0, 0).getColumnPackedCopy();
        // The last dim unknowns are the offset, one per output coordinate.
        Translation trans = new Translation(temp);
        
        return new AffineTransform(linear, trans);
    }
}

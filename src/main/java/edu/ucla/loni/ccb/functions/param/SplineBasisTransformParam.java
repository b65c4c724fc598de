/*
 * Converts between a spline basis transform and a block of two parameters: a first parameter
 * holding the dimension, the point count, the landmarks and the coefficients, followed by the
 * parameters of its basis function. construct validates and unpacks the first parameter, then
 * hands the rest of the block to BasisFunctionParam. createParameterBlock writes the first
 * parameter and appends the block that BasisFunctionParam produces for the basis.
 */
package edu.ucla.loni.ccb.functions.param;

import edu.ucla.loni.ccb.functions.SplineBasisTransform;
import edu.ucla.loni.ccb.functions.basis.IBasisFunction;
import edu.ucla.loni.ccb.functions.basis.param.BasisFunctionParam;
import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;
import Jama.Matrix;

/**
 * Parameterization of a spline basis transform: the landmarks and the
 * coefficients, followed by the parameters of the basis function.
 */
public class SplineBasisTransformParam 
        implements IParameterization<SplineBasisTransform> {
    public static final String NAME = "SplineBasisTransform";
    public static final String VERSION = "1.0";

    /**
     * construct accepts only blocks of exactly this many parameters: the spline's own and one for
     * the basis.
     */
    private static final int NUM_PARAM = 2;

    /**
     * Implements the interface.
     * 
     * @see IParameterization#canConstruct
     */
    public boolean canConstruct (ParameterBlock blocks) {
        if (blocks.getFirst().getName().equals(NAME)
                && blocks.getFirst().getVersion().equals(VERSION)) {
            return true;
        }
        return false;
    }

    /**
     * Implements the interface.
     * 
     * @see IParameterization#construct
     */
    public SplineBasisTransform construct (ParameterBlock blocks) {
        if (blocks == null) {
            throw new IllegalArgumentException("The arguments cannot be null");
        }
        if (blocks.size() != NUM_PARAM) {
            throw new IllegalArgumentException(
                    "The parameter block was expected to have two elements.");
        }

        if (!blocks.getFirst().getName().equals(NAME)) {
            throw new IllegalArgumentException(
                    "The given parameter block does not encode a " + NAME);
        }

        if (!blocks.getFirst().getVersion().equals(VERSION)) {
            throw new IllegalArgumentException(
                    "The version does not match this implementation.");
        }

        float[] flatPts = blocks.getFirst().getFloatParameters();
        int cnt = 0;
        // The first two floats are the dimension and the number of landmarks, truncated to int.
        int dim = (int) flatPts[cnt++];
        int n = (int) flatPts[cnt++];
        if (dim <= 0 || n <= 0) {
            throw new IllegalArgumentException(
                    "The first 2 were expected to be positive.");
        }
        // The length is two header values, dim*n landmark coordinates and dim*n+dim*dim+dim
        // coefficients; with dim 2 and n 3 that is 2+12+4+2 = 20. Computing in long keeps a large
        // dim or n from wrapping around int.
        long expected = 2L + 2L * dim * n + (long) dim * dim + dim;
        if (expected != flatPts.length) {
            throw new IllegalArgumentException("Expected " + flatPts.length
                    + " parameters, but found " + expected);
        }
        // Landmarks are stored coordinate by coordinate: all n values of the first coordinate,
        // then all n of the next.
        float[][] points = new float[dim][n];
        for (int i = 0; i < dim; i++) {
            for (int j = 0; j < n; j++) {
                points[i][j] = flatPts[cnt++];
            }
        }

        int size = dim * n + dim * dim + dim;
        double[] cs = new double[size];
        for (int i = 0; i < cs.length; i++) {
            cs[i] = flatPts[cnt++];
        }
        Matrix mCs = new Matrix(cs, cs.length);

        if (cnt != flatPts.length) {
            throw new IllegalArgumentException("Expected " + flatPts.length
                    + " parameters, but found " + cnt);
        }

        Parameter def = blocks.getFirst();
        // The spline's own parameter is removed so the basis parameterization finds its own
        // parameter first, and it is put back once the basis is built; the block passed in is thus
        // changed during the call.
        blocks.remove(); // Remove it and go on to the next one
        IBasisFunction basis = (new BasisFunctionParam()).construct(blocks);
        blocks.addFirst(def); // Replace it
        // Checked only after the basis is built, since its dimension comes from the basis
        // parameters.
        if (basis.getInputDimension() != dim) {
            throw new IllegalArgumentException(
                    "The basis function dimension must match the "
                            + "dimension "
                            + "of the points.");
        }
        return new SplineBasisTransform(basis, points, mCs);
    }

    /**
     * Implements the interface.
     * 
     * @see IParameterization#createParameterBlock
     */
    public ParameterBlock createParameterBlock (SplineBasisTransform spline) {
        double[] coeffs = spline.getCoeff();
        int dim = spline.getInputDimension();
        int n = spline.getNumPoints();

        float[][] lm = spline.getLandmarks();

        // The dimension, the number of points, the landmarks and the
        // coefficients.
        float[] parameters = new float[2 + dim * n + coeffs.length];
        int cnt = 0;
        // Written as floats, so dim and n stay exact integers only up to 2^24.
        parameters[cnt++] = dim;
        parameters[cnt++] = n;
        for (int i = 0; i < dim; i++) {
            for (int j = 0; j < n; j++) {
                parameters[cnt++] = lm[i][j];
            }
        }
        // construct reads these back only if their count equals dim*n+dim*dim+dim; this method
        // writes however many getCoeff returns.
        for (int i = 0; i < coeffs.length; i++) {
            parameters[cnt++] = (float) coeffs[i];
        }
        if (cnt != parameters.length) {
            throw new RuntimeException("Bug, expected all parameters to be "
                    + "set.");
        }
        ParameterBlock blocks = new ParameterBlock(new Parameter(NAME, VERSION,
                parameters));

        BasisFunctionParam basisIO = new BasisFunctionParam();
        ParameterBlock basisBlock = basisIO.createParameterBlock(spline
                .getBasis());
        // The basis parameters follow the spline's own, which is the order construct relies on
        // when it strips the first parameter.
        blocks.addAll(basisBlock);

        return blocks;
    }
}

package edu.ucla.loni.ccb.functions.param;

/**
 * Represents the type of a function that can be encoded as a parameter block.
 * 
 * @see edu.ucla.loni.ccb.functions.SplineBasisTransform
 */
public enum FunctionType 
    {
        /** An affine warp was used */
        AFFINE, /** A similarity warp was used */
        /**
         * The ordinals index the parameterization array, so reordering changes which
         * parameterization is tried first.
         */
        SIMILARITY, /** A Euclidean warp  was used */
        EUCLIDEAN, /** A spline basis function was used */
        SPLINE_BASIS
    }

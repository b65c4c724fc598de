package edu.ucla.loni.ccb.functions.basis;

import edu.ucla.loni.ccb.shape.math.functions.IFunction;
import Jama.Matrix;

/**
 * Interface for evaluated basis functions
 * 
 * @see BasisFunctionType
 * @see BasisFunctionFactory
 *
 */
public interface IBasisFunction extends IFunction {
    /**
     * @return A friendly basis function name for debugging.
     */
    public String getName();

    /**
     * Evaluates the basis function and returns the result as a matrix.
     */
    public Matrix evaluate(float[] point);
}

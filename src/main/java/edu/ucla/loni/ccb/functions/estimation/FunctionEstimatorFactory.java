package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.functions.basis.BasisFunctionFactory;
import edu.ucla.loni.ccb.functions.basis.BasisFunctionType;

/**
 * A convenience class to create various FunctionEstimators.
 */
public final class FunctionEstimatorFactory
{
	/**
	 * Creates a linear function estimator of the given type.
	 * 
	 * @param estimatorType
	 *            the type of linear function to estimate
	 * @return a linear function estimator of the given type.
	 */
	public static IFunctionEstimator createLinear(
			LinearFunctionEstimatorType estimatorType)
	{
		// A null estimatorType makes the switch throw NullPointerException before any case is
		// tried.
		switch (estimatorType)
		{
		case BEST_FIT_AFFINE:
			return new BestFitAffineEstimator();
		case DUAL_QUATERNION:
			return new DualQuaternionEstimator();
		case GENERALIZED_PROCRUSTES:
			return new GeneralizedProcrustesEstimator();
		case PROCRUSTES:
			return new ProcrustesEstimator();
		
		// Reached only if an enum constant is added without a matching case here.
		default:
			throw new RuntimeException("Linear function estimator type not implemented: " + estimatorType);
		}
	}

	/**
	 * Creates a non-linear function estimator of the given basis function type
	 * and order.
	 * 
	 * @param basisType
	 *            the type of the basis function used to perform the estimation.
	 * @param order
	 *            the order of the function.
	 * 
	 * @return a new non-linear function estimator of the given basis function
	 *         type.
	 */
	public static IFunctionEstimator createNonLinear(
			BasisFunctionType basisType, int order)
	{
		// A new estimator instance is returned on each call; the basis function comes from
		// BasisFunctionFactory.
		return new SplineBasisEstimator(BasisFunctionFactory.create(basisType,
				order));
	}

	/** Prevents external instantiation. */
	private FunctionEstimatorFactory()
	{
	}
}

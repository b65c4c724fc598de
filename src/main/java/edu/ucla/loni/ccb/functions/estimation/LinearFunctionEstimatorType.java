package edu.ucla.loni.ccb.functions.estimation;

/**
 * Enumerated type of linear function estimators.
 */
public enum LinearFunctionEstimatorType
{
    /** Affine transform estimator that minimizes least-squares error */
    BEST_FIT_AFFINE,
    
    /** Euclidean transform estimator using the dual quaternion method */
    DUAL_QUATERNION,
    
    /** Similarity transform estimator that minimizes least-squares error */
    GENERALIZED_PROCRUSTES,
    
    /** Euclidean transform estimator using procrustes method */
    PROCRUSTES
}

package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.shape.math.functions.IFunction;

/**
 * This is the interface for a class that estimates coordinate
 * transformations which warp the given source or reference landmarks
 * onto the given target landmarks.
 */
public interface IFunctionEstimator
{
    /**
     * Returns a description of what this estimator does.
     * 
     * @return a description of what this estimator does.
     */
    public String getDescription();
    
    /**
     * Returns the name given to the estimator for use in a parameter block.
     * 
     * @return the name given to the estimator for use in a parameter block.
     */
    public String getName();
    
    /**
     * Estimates a function such that the positions of the reference landmarks 
     * are warped as nearly as possible to the target landmarks.
     * 
     * @param data the correspondence between target and source points used to
     * find mappings between the source or reference landmarks and target landmarks.
     * @return the function that warps the image as desired.
     */
    public IFunction estimate(LandmarkSetPair data);
}

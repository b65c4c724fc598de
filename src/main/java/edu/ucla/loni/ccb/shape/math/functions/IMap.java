package edu.ucla.loni.ccb.shape.math.functions;

/**
 * interface for a set of functions that maps any float vector to float vector
 * <p>
 * Used to try to improve performance when the functions are related in some way. 
 * This is stronger typing than having to keep a collection of IFunction objects 
 * or a collection of maps as 2D arrays. 
 * 
 */
public interface IMap
{
	/**
	 * evaluates the function on the specified input point
	 * @param input the input points
	 * @param output the output array
	 * @throws IllegalArgumentException if the arrays do not match the specified function dimensions
	 * or are null
	 */
	public void evaluate(float[][] input, float[][] output) throws IllegalArgumentException;
	
	/**
	 * evaluates the function on the specified input point
	 * @param input the input points
	 * @throws IllegalArgumentException if the arrays do not match the specified function dimensions
	 * or are null
	 */
	public float[][] evaluate(float[][] input) throws IllegalArgumentException;
}

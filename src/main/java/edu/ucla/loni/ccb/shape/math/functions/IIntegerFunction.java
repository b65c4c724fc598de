package edu.ucla.loni.ccb.shape.math.functions;

import edu.ucla.loni.ccb.shape.math.functions.exception.FunctionDimensionException;

/**
 * interface for a function that maps an integer vector to an integer vector
 * <p>
 * This is specifically beneficial in cases of a mapping to a subset of the real space
 * 
 */
public interface IIntegerFunction
{
	/**
	 * evaluates the function on the specified input point
	 * The array entries should only be enumerated via the prototype arrays
	 * @param input the input point
	 * @param output the output array
	 * @throws FunctionDimensionException if the array's dimensions do not match the function requirements
	 * @throws IllegalArgumentException if either array is null or if the input contains illegal values 
	 */
	public void evaluate(int[] input, int[] output) throws FunctionDimensionException, IllegalArgumentException;
	
	/**
	 * gets the integer input dimension of this function
	 * @return the dimension
	 */
	public int getInputDimension();
	
	/**
	 * gets the output dimension of this function
	 * @return the dimension
	 */
	public int getOutputDimension();
	
	/**
	 * gets the input dimension prototypes for this function
	 * The dimension of this array does not have to match the input dimension since there may be 
	 * different values for the different dimension.
	 * @return the prototype
	 */
	public int[] getInputPrototype();
	
	/**
	 * gets the output dimension prototypes for this function
	 * The dimension of this array does not have to match the output dimension since there may be 
	 * different values for the different dimension.
	 * @return the prototype 
	 */
	public int[] getOutputPrototype();
}

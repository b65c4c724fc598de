package edu.ucla.loni.ccb.shape.math.functions;

/**
 * interface for a function that maps any float vector to float vector
 * 
 */
public interface IFunction
{
	/**
	 * evaluates the function on the specified input point
	 * @param input the input point
	 * @param output the output array
	 * @throws IllegalArgumentException if the arrays do not match the specified function dimensions
	 * or are null
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException;
	
	/**
	 * gets the input dimension of this function
	 * @return the dimension
	 */
	public int getInputDimension();
	
	/**
	 * gets the output dimension of this function
	 * @return the dimension
	 */
	public int getOutputDimension();
}

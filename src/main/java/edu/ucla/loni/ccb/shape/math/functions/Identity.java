package edu.ucla.loni.ccb.shape.math.functions;

/**
 * represents the identity function
 * 
 */
public class Identity implements IFunction
{
	private int _dim;
	
	/**
	 * constructs a new Identity object
	 * @param dim the dimension of the input to which this function will be applied
	 * @throws IllegalArgumentException if the dimension is not positive
	 */
	public Identity(int dim)
	{
		if(dim <= 0)
		{
			throw new IllegalArgumentException("The dimension must be positive.");
		}
		
		_dim = dim;
	}
	
	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#evaluate(float[], float[])
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException
	{
		if(input == null || output == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
		
		if(input.length != _dim || output.length != _dim)
		{
			throw new IllegalArgumentException("The arguments do not match the function dimensions.");
		}
		
		for(int i = 0; i < _dim; i++)
		{
			output[i] = input[i];
		}
	}

	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#getInputDimension()
	 */
	public int getInputDimension()
	{
		return _dim;
	}

	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#getOutputDimension()
	 */
	public int getOutputDimension()
	{
		return _dim;
	}
}

package edu.ucla.loni.ccb.shape.math.functions;

/**
 * represents a constant function... useful in composition or tests
 * 
 */
public class Constant implements IFunction
{
	private int _dim;		// the output dimension
	private float[] _value;	// the output value
	
	/**
	 * constructs a new Constant object
	 * @param dim the dimension of the input to which this function will be applied
	 * @param value the value output by this function
	 * @throws IllegalArgumentException if the dimension is not positive, if the value is null,
	 * 	or if any entry is not well-defined 
	 */
	public Constant(int dim, float[] value)
	{
		// Only the input dimension is checked here; the value length may differ from dim.
		if(dim <= 0)
		{
			throw new IllegalArgumentException("The dimension must be positive.");
		}
		
		if(value == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
		
		for(int i = 0; i < value.length; i++)
		{
			if(Float.isInfinite(value[i]) ||
				Float.isNaN(value[i]))
			{
				throw new IllegalArgumentException("The values must be well-defined.");
			}
		}
		
		_dim = dim;
		// The value array is kept by reference, so later changes by the caller change the output.
		_value = value;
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
		
		// The input must have length dim and the output must have the length reported by
		// getOutputDimension, which is the value length.
		if(input.length != _dim || output.length != _value.length)
		{
			throw new IllegalArgumentException("The arguments do not match the function dimensions.");
		}
		
		for(int i = 0; i < _value.length; i++)
		{
			// The input is only checked for length, never read.
			output[i] = _value[i];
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
		return _value.length;
	}
}

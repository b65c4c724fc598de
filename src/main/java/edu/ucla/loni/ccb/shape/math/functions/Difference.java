package edu.ucla.loni.ccb.shape.math.functions;

/**
 * differencing of two function mappings y = f(x) - g(x)
 * 
 */
public class Difference implements IFunction
{
	private IFunction _minuend;		// the first function
	private IFunction _subtrahend;	// the second function
	
	private float[] _buffer;		// buffer for the subtrahend result
	
	/**
	 * constructs a new function object
	 * @param minuend the function mapping that is computed first
	 * @param subtrahend the function mapping that is computed second
	 * @throws IllegalArgumentException if either argument is null, 
	 * 	if the input or output dimensions of the arguments do not match
	 */
	public Difference(IFunction minuend, IFunction subtrahend)
	{
		if(minuend == null || subtrahend == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
			
		// Both functions must share input and output dimensions so they can be evaluated on the
		// same point and subtracted component by component.
		if(subtrahend.getOutputDimension() != minuend.getOutputDimension())
		{
			throw new IllegalArgumentException("The output dimension of the arguments must match.");
		}
		
		if(subtrahend.getInputDimension() != minuend.getInputDimension())
		{
			throw new IllegalArgumentException("The input dimension of the arguments must match.");
		}
		
		_minuend = minuend;
		_subtrahend = subtrahend;
		
		_buffer = new float[minuend.getOutputDimension()];
	}

	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#evaluate(float[], float[])
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException
	{
		if(input == null || output == null)
		{
			throw new IllegalArgumentException("The arguments must not be null.");
		}
		
		if(input.length != _minuend.getInputDimension() || output.length != _minuend.getOutputDimension())
		{
			throw new IllegalArgumentException("The arguments do not match the function dimensions.");
		}
		
		// The minuend writes straight into output and the subtrahend into the buffer, so no extra
		// copy is needed; input and output should not be the same array, or the second call reads
		// the overwritten input.
		_minuend.evaluate(input, output);
		_subtrahend.evaluate(input, _buffer);
		
			// store the component-wise difference
		for(int i = 0; i < output.length; i++)
		{
			output[i] -= _buffer[i];
		}
	}

	/**
	 * returns the minuend function's input dimension
	 * @return the input dimension
	 */
	public int getInputDimension()
	{
		return _minuend.getInputDimension();
	}
	
	/**
	 * returns the minuend function's output dimension
	 * @return the dimension
	 */
	public int getOutputDimension()
	{
		return _minuend.getOutputDimension();
	}
}

package edu.ucla.loni.ccb.shape.math.functions;

/**
 * composition of two function mappings y = f(g(x))
 * 
 */
public class Composition implements IFunction
{
	private IFunction _outer;		// the function applied last -> f
	private IFunction _inner;		// the function applied first -> g
	
	private float[] _buffer;		// the output of g
	
	/**
	 * constructs a new function object
	 * @param outer the function mapping that is computed last
	 * @param inner the function mapping that is computed first
	 * @throws IllegalArgumentException if either argument is null, 
	 * 	if the inner function output dimension does not match the outer function input dimension
	 */
	public Composition(IFunction outer, IFunction inner)
	{
		if(outer == null || inner == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
			
		// Checked here once so evaluate can feed the inner output straight into the outer
		// function.
		if(inner.getOutputDimension() != outer.getInputDimension())
		{
			throw new IllegalArgumentException("The output dimension of the inner function must match the input dimension of the outer function.");
		}
		
		_outer = outer;
		_inner = inner;
		
		// Holds g(x) between the two calls; shared per instance, so simultaneous evaluations on
		// one Composition interfere.
		_buffer = new float[inner.getOutputDimension()];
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
		
		if(input.length != _inner.getInputDimension() || output.length != _outer.getOutputDimension())
		{
			throw new IllegalArgumentException("The arguments do not match the function dimensions.");
		}
		
		// Order matters: g fills the buffer before f reads it.
		_inner.evaluate(input, _buffer);
		_outer.evaluate(_buffer, output);
	}

	/**
	 * returns the inner function's input dimension
	 * @return the input dimension
	 */
	public int getInputDimension()
	{
		return _inner.getInputDimension();
	}
	
	/**
	 * returns the outer function's output dimension
	 * @return the output dimension
	 */
	public int getOutputDimension()
	{
		return _outer.getOutputDimension();
	}
}

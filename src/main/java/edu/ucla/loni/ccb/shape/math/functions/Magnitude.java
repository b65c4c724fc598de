package edu.ucla.loni.ccb.shape.math.functions;

/**
 * represents a function that will output a single scalar as the magnitude of the input
 * 
 */
public class Magnitude implements IFunction
{
	private static final String OPEN_SYMBOL = "[",
		CLOSE_SYMBOL = "]",
		PREFIX = "Magnitude: Dimension ";
	
	private static final int SCALAR_INDEX = 0;
	private static final int OUTPUT_DIM = 1;
	
	private int _dim;
	
	
	/**
	 * constructs a new Magnitude function of the specified input dimension
	 * @param dim the dimension
	 * @throws IllegalArgumentException if the dimension is not positive
	 */
	public Magnitude(int dim)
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
		// No null check: a null array here surfaces as a NullPointerException.
		if(input.length != _dim)
		{
			throw new IllegalArgumentException("Input Point must have dimension " + _dim + ", not " + input.length);
		}
		
		if(output.length != OUTPUT_DIM)
		{
			throw new IllegalArgumentException("Output point must have dimension " + OUTPUT_DIM);
		}
				
		// The sum of squares is accumulated in float, so very large components can overflow to
		// infinity before the square root. For example, the input (3, 4) gives 25 and then 5.
		output[SCALAR_INDEX] = 0;
		
		// compute the magnitude
		for(int i = 0; i < input.length; i++)
		{
			output[SCALAR_INDEX] += input[i]*input[i];
		}
		
		output[SCALAR_INDEX] = (float)Math.sqrt(output[SCALAR_INDEX]);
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
		return OUTPUT_DIM;
	}
	
	/**
	 * gets the string representation
	 * @return the string
	 */
	public String toString()
	{
		return OPEN_SYMBOL + PREFIX + _dim + CLOSE_SYMBOL; 
	}
	
	/**
	 * tests if the parameter is equivalent to this one
	 * @param obj the object to test
	 * @return true if they are equal
	 */
	public boolean equals(Object obj)
	{
		if(obj == this)
		{
			return true;
		}
		
		if(!(obj instanceof Magnitude))
		{
			return false;
		}
		
		Magnitude test = (Magnitude)obj;
		
		// Magnitudes of the same dimension always compute the same function, so the dimension
		// alone decides equality.
		return _dim == test._dim;
	}
}

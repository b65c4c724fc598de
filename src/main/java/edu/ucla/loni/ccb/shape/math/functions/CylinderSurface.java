package edu.ucla.loni.ccb.shape.math.functions;

/**
 * computes a cylinder surface parameterization
 * 
 */
public class CylinderSurface implements IFunction
{
	/**
	 * the default period location
	 */
	public static final float U_PERIOD_START = 0.0f;
	
	/**
	 * the default period size
	 */
	public static final float U_PERIOD_SIZE = 6.2831855f;
	
	/**
	 * the input dimension of this function
	 */
	private static final int INPUT_DIM = 2;
	
	/**
	 * the output dimension of this function
	 */
	private static final int OUTPUT_DIM = 3;
	
	/**
	 * the index of the input angular coordinate
	 */
	private static final int U_INDEX = 0;
	
	/**
	 * the index of the input height coordinate
	 */
	private static final int V_INDEX = 1;
	
	/**
	 * the index of the output x coordinate
	 */
	private static final int X_INDEX = 0;
	
	/**
	 * the index of the output y coordinate
	 */
	private static final int Y_INDEX = 1;
	
	/**
	 * the index of the output z coordinate
	 */
	private static final int Z_INDEX = 2;
	
	/**
	 * the cylinder radius
	 */
	private float _radius;
	
	/**
	 * constructs a new cylinder surface parameterization
	 * @param radius the radius
	 * @throws IllegalArgumentException if the radius is not a positive valid number
	 */
	public CylinderSurface(float radius)
	{
		if(Float.isInfinite(radius) ||
				Float.isNaN(radius) ||
				radius <= 0)
		{
			throw new IllegalArgumentException("The radius must be positive.");
		}
		
		_radius = radius;
	}
	
	/**
	 * computes the cartesian value from the specified parameterization
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException
	{
		// No null check: a null array here surfaces as a NullPointerException.
		if(input.length != INPUT_DIM)
		{
			throw new IllegalArgumentException("The input array must have length " + INPUT_DIM);
		}
		
		if(output.length != OUTPUT_DIM)
		{
			throw new IllegalArgumentException("The output array must have length " + OUTPUT_DIM);
		}
		
		// The angle u is in radians; u and u + U_PERIOD_SIZE map to the same point. For example u
		// = 0, v = 2 gives (r, 0, 2).
		output[X_INDEX] = _radius*(float)Math.cos(input[U_INDEX]);
		output[Y_INDEX] = _radius*(float)Math.sin(input[U_INDEX]);
		output[Z_INDEX] = input[V_INDEX];
	}

	/**
	 * gets the dimension of the input to this function
	 * @return the dimension of the input
	 */
	public int getInputDimension()
	{
		return INPUT_DIM;
	}

	/**
	 * gets the dimension of the output from this function
	 * @return the dimension of the output
	 */
	public int getOutputDimension()
	{
		return OUTPUT_DIM;
	}
}

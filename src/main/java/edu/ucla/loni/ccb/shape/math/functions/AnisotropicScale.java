package edu.ucla.loni.ccb.shape.math.functions;

/**
 * represents a linear scaling function
 * 
 */
public class AnisotropicScale implements IFunction
{
	/**
	 * @param <code>double</code> threshold tolerance for equals testing
	 */
	private static final double EPSILON = 1E-5;
	/**
	 * @param <code>String</code> text string for toString opening symbol
	 */
	private static final String OPEN_SYMBOL = "[";
	/**
	 * @param <code>String</code> text string for toString space separator symbol 
	 */
	private static final String SEPARATOR = ",";
	/**
	 * @param <code>String</code> text string for toString closing symbol 
	 */
	private static final String CLOSE_SYMBOL = "]";
	
	/**
	 * @param <code>String</code> prefix string for representation 
	 */
	private static final String PREFIX = "AnisotropicScale=";
	
	/**
	 * @param <code>int</code> the dimension of the scalar
	 */
	private int _dim;
	/**
	 * @param <code>double[]</code> the list of scalars
	 */
	private double[] _scale;
	
	/**
	 * constructs a new AnisotropicScale object
	 * @param scale the list of values for each dimension of this scalar
	 * @throws IllegalArgumentException if the array is null or of length zero, if any entry is zero or not well-defined 
	 */
	public AnisotropicScale(double[] scale)
	{
		if(scale == null)
		{
			throw new IllegalArgumentException("The argument cannot be null.");
		}
		
		if(scale.length == 0)
		{
			throw new IllegalArgumentException("The length must be non-zero.");
		}
		
			// check for zero, Double.NaN, Double.INFINITE, and Double.NEGATIVE_INFINITE
		for(int i = 0; i < scale.length; i++)
		{
			// Zero is rejected so that getInverse can always divide; NaN and infinities are
			// rejected so every entry has a finite reciprocal.
			if(scale[i] == 0 || Double.isNaN(scale[i]) || Double.isInfinite(scale[i]))
			{
				throw new IllegalArgumentException("This scalar must be non-zero and well-defined.");
			}
		}
		
		_dim = scale.length;
		// The caller's array is kept, not copied, and getScalars returns it directly, so writes to
		// either array change this scale after validation.
		_scale = scale;
	}
	
	/**
	 * gets the list of scalars
	 * @return the scalars list
	 */
	public double[] getScalars()
	{
		return _scale;
	}
	
	/**
	 * returns an AnisotropicScale that is the inverse of this one
	 * @return the inverse
	 */
	public AnisotropicScale getInverse()
	{
		double[] out = new double[_dim];
		for(int i = 0; i < _dim; i++)
		{
			// For example scales {2, 0.5} invert to {0.5, 2}. A very small entry can overflow to
			// infinity here, and the constructor then throws.
			out[i] = 1./_scale[i];
		}
		
		return new AnisotropicScale(out);
	}
	
	/**
	 * compute the scaling of the specified input points
	 * @param input the input point
	 * @param output the output point
	 * @throws IllegalArgumentException if the arguments are null or if the arrays do not match their specified dimensions
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException
	{
		if(input == null || output == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
		
		if(input.length != _dim)
		{
			throw new IllegalArgumentException("Input Point must have dimension " + _dim);
		}
		
		if(output.length != _dim)
		{
			throw new IllegalArgumentException("Output point must have dimension " + _dim);
		}
		
		for(int i = 0; i < _dim; i++)
		{
			// The product is computed in double and then rounded to float.
			output[i] = (float)(_scale[i]*input[i]);
		}
	}
	
	/**
	 * gets the dimension of this function
	 * @return the dimension
	 */
	public int getInputDimension()
	{
		return _dim;
	}
	
	/**
	 * gets the dimension of this function
	 * @return the dimension
	 */
	public int getOutputDimension()
	{
		return _dim;
	}
	
	/**
	 * returns the string representation of this AnisotropicScale
	 * @return the string representation
	 */
	public String toString()
	{
		StringBuffer out = new StringBuffer();
		out.append(PREFIX);
		out.append(OPEN_SYMBOL);
		// Every entry except the last is followed by a separator; a scale of {2, 3} prints
		// "AnisotropicScale=[2.0,3.0]". This relies on _dim being at least 1, which the
		// constructor guarantees.
		for(int i = 0; i < _dim - 1; i++)
		{
			out.append(_scale[i]);
			out.append(SEPARATOR);
		}
		out.append(_scale[_dim-1]);
		out.append(CLOSE_SYMBOL);
		
		return out.toString();
	}
	
	/**
	 * tests if the parameter is equivalent to this one within a tolerance
	 * @return true if they are equivalent
	 */
	public boolean equals(Object obj)
	{
		if(obj == this)
		{
			return true;
		}
		
		if(!(obj instanceof AnisotropicScale))
		{
			return false;
		}
		
		AnisotropicScale test = (AnisotropicScale)obj;
		
		if(test._dim != _dim)
		{
			return false;
		}
		
		for(int i = 0; i < _dim; i++)
		{
			// Each entry must differ by at most EPSILON in absolute value; equality by this
			// tolerance is not transitive.
			if(_dim != test._dim || Math.abs(_scale[i]-test._scale[i]) > EPSILON)
			{
				return false;
			}
		}
		
		return true;
	}
}

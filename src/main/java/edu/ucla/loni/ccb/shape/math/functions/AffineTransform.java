package edu.ucla.loni.ccb.shape.math.functions;

/**
 * TODO: the buffer should be synchronized...
 * Encapsulates a simple affine transformation composed of a linear transform and a translation
 * 
 */
public class AffineTransform implements IFunction
{	
	protected int _dim;
	
	protected LinearTransform _linear;
	protected Translation _translation;
	
	/**
	 * Scratch vector holding the linear result between the two steps, so evaluate allocates
	 * nothing; it is shared per instance, so concurrent calls on one transform interfere.
	 */
	protected float[] _buffer;
	
	/**
	 * constructs a new transform
	 * @param linear the linear part
	 * @param translation the translation part
	 * @throws IllegalArgumentException if the dimensions of the parts do not match
	 */
	public AffineTransform(LinearTransform linear, Translation translation) throws IllegalArgumentException
	{
		// The dimension is taken from the translation; _validate then requires the linear part to
		// be square of the same size.
		_dim = translation.getInputDimension();

		_linear = linear;
		_translation = translation;
		_buffer = new float[_dim];
		
		_validate();
	}

	public Translation getTranslation()
	{
		return _translation;
	}
	
	public LinearTransform getLinearTransform()
	{
		return _linear;
	}
	
	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#evaluate(float[], float[])
	 * @throws IllegalArgumentException if either array is null or the array lengths do not match the specified dimensions
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException
	{
		// not complete, but this should prevent some access errors...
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
		
		// Linear part first, then translation: output = L*input + t. Swapping the order would give
		// L*(input + t) instead.
		_linear.evaluate(input, _buffer);
		_translation.evaluate(_buffer, output);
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
	
	/**
	 * Two transforms are equal when both parts compare equal, so the tolerance used is whatever
	 * each part's equals applies.
	 */
	public boolean equals(Object obj)
	{
		if(obj == this)
		{
			return true;
		}
		
		if(!(obj instanceof AffineTransform))
		{
			return false;
		}
		
		AffineTransform test = (AffineTransform)obj;
		
		return _dim == test._dim &&
			_linear.equals(test._linear) &&
			_translation.equals(test._translation);
	}
	
	/**
	 * Throws on the first mismatch found, checking the translation before the linear part.
	 */
	protected void _validate() throws IllegalArgumentException
	{
		if(_translation.getInputDimension() != _dim || _translation.getOutputDimension() != _dim)
		{
			throw new IllegalArgumentException("Translation dimension does not match the transform dimension " + _dim);
		}
		
		if(_linear.getInputDimension() != _dim|| _linear.getOutputDimension() != _dim)
		{
			throw new IllegalArgumentException("Linear transform input/output dimension does not match the transform dimension " + _dim);
		}
		
		if(_buffer.length != _dim)
		{
			throw new IllegalArgumentException("Buffer dimension does not match the transform dimension " + _dim);
		}
	}
}

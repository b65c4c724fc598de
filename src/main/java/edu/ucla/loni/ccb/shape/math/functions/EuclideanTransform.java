package edu.ucla.loni.ccb.shape.math.functions;

/**
 * TODO: the buffer should be synchronized...
 * Encapsulates a simple Euclidean transformation composed of a rotation and a translation
 * 
 */
public class EuclideanTransform implements IFunction
{
	
	protected int _dim;
	
	protected Rotation _rotation;
	protected Translation _translation;
	
	/**
	 * Scratch space for the rotated point; shared per instance, so concurrent evaluations
	 * interfere.
	 */
	protected float[] _buffer;
	
	/**
	 * constructs a new transform
	 * @param rotation the linear rotation part
	 * @param translation the translation part
	 * @throws IllegalArgumentException if either argument is null or if the dimensions of the parts do not match
	 */
	public EuclideanTransform(Rotation rotation, Translation translation)
	{
		if(rotation == null || translation == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
		
		// The dimension comes from the translation; _validate then requires the rotation to match
		// it.
		_dim = translation.getInputDimension();

		_rotation = rotation;
		_translation = translation;
		_buffer = new float[_dim];
		
		_validate();
	}

	public Rotation getRotation()
	{
		return _rotation;
	}
	
	public Translation getTranslation()
	{
		return _translation;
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
		
		if(input.length != _dim)
		{
			throw new IllegalArgumentException("Input Point must have dimension " + _dim);
		}
		
		if(output.length != _dim)
		{
			throw new IllegalArgumentException("Output point must have dimension " + _dim);
		}
		
		// Rotation first, then translation: output = R*input + t.
		_rotation.evaluate(input, _buffer);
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
	
	public boolean equals(Object obj)
	{
		if(obj == this)
		{
			return true;
		}
		
		if(!(obj instanceof EuclideanTransform))
		{
			return false;
		}
		
		EuclideanTransform test = (EuclideanTransform)obj;
		
		return _dim == test._dim &&
			_rotation.equals(test._rotation) &&
			_translation.equals(test._translation);
	}
	
	protected void _validate()
	{
		if(_translation.getInputDimension() != _dim || _translation.getOutputDimension() != _dim)
		{
			throw new IllegalArgumentException("Translation dimension does not match the transform dimension " + _dim);
		}
		
		if(_rotation.getInputDimension() != _dim|| _rotation.getOutputDimension() != _dim)
		{
			throw new IllegalArgumentException("Rotation dimension does not match the transform dimension " + _dim);
		}
	}
}

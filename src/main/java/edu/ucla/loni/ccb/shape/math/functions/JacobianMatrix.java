package edu.ucla.loni.ccb.shape.math.functions;

/**
 * computes the Jacobian matrix of the input function
 * @see PartialDerivative
 * 
 */
public class JacobianMatrix implements IFunction
{
	/**
	 * the input dimension
	 */
	private int _inputDim;
	
	/**
	 * the output dimension
	 */
	private int _outputDim;
	
	/**
	 * array of partial derivative functions
	 */
	private IFunction[] _partials;	// [_inputDim]
	
	/**
	 * the buffer for the partial derivative outputs
	 */
	private float[] _buffer;
	
	/**
	 * constructs a new jacobian matrix computation function using default differential values
	 * @param argument the function for which the jacobian is computed
	 */
	public JacobianMatrix(IFunction argument)
	{
		this(argument, 0.0001f);
	}
	
	/**
	 * constructs a new jacobian matrix function using a specified differential value
	 * @param argument the function for which the jacobian is computed
	 * @param differential the differential specification value for the partial derivative function
	 * @see PartialDerivative
	 */
	public JacobianMatrix(IFunction argument, float differential)
	{
		_inputDim = argument.getInputDimension();
		// The matrix is flattened: for a 3-to-2 function the output length is 3*2 = 6.
		_outputDim = argument.getInputDimension()*argument.getOutputDimension();
		
		_partials = new IFunction[_inputDim];
		
		for(int i = 0; i < _partials.length; i++)
		{
			_partials[i] = new PartialDerivative(argument, i, differential);
		}
		
		// The buffer holds one partial's output, so its length equals the argument's
		// output dimension.
		_buffer = new float[argument.getOutputDimension()];
	}
	
	/**
	 * computes each element of the jacobian matrix at the specified input point
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException
	{
		if(input.length != this.getInputDimension())
		{
			throw new IllegalArgumentException("Input Point must have dimension " + getInputDimension());
		}
		
		if(output.length != this.getOutputDimension())
		{
			throw new IllegalArgumentException("Output point must have dimension " + getOutputDimension());
		}
		
		for(int i = 0; i < _partials.length; i++)
		{
			_partials[i].evaluate(input, _buffer);
			
			for(int j = 0; j < _buffer.length; j++)
			{
				// Row-major by input index: entry (i, j) lands at i*n + j, with the partial for
				// coordinate i filling one row.
				output[i*_buffer.length + j] = _buffer[j];
			}
		}
	}

	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#getInputDimension()
	 */
	public int getInputDimension()
	{
		return _inputDim;
	}

	public int getOutputDimension()
	{
		return _outputDim;
	}
}

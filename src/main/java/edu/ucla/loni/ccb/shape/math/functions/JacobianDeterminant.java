package edu.ucla.loni.ccb.shape.math.functions;

import Jama.Matrix;

/**
 * computes the determinant of the Jacobian matrix of the input function
 * @see PartialDerivative
 * 
 */
public class JacobianDeterminant implements IFunction
{
	/**
	 * the single output dimension of the function
	 */
	private static final int SCALAR_DIM = 1;
	
	/**
	 * the output coordinate index
	 */
	private static final int SCALAR_INDEX = 0;
	
	/**
	 * the dimension of the input
	 */
	private int _inputDim;
	
	/**
	 * array of partial derivative functions
	 */
	private IFunction[] _partials;	// [_inputDim]
	
	/**
	 * the buffer for the partial derivative outputs
	 */
	private float[] _buffer;
	
	/**
	 * constructs a new jacobian determinant computation function using default differential values
	 * @param argument the function for which the jacobian is computed
	 * @throws IllegalArgumentException if the input and output dimensions of the argument are not equal
	 */
	public JacobianDeterminant(IFunction argument)
	{
		this(argument, 0.0001f);
	}
	
	/**
	 * constructs a new jacobian determinant function using a specified differential value
	 * @param argument the function for which the jacobian is computed
	 * @param differential the differential specification value for the partial derivative function
	 * @see PartialDerivative
	 * @throws IllegalArgumentException if the input and output dimensions of the argument are not equal
	 */
	public JacobianDeterminant(IFunction argument, float differential)
	{
		// The Jacobian is square only when the input and output dimensions agree, and a
		// determinant needs a square matrix.
		if(argument.getInputDimension() != argument.getOutputDimension())
		{
			throw new IllegalArgumentException("The argument function must have equal input and output dimensions for the jacobian to be defined.");
		}
		
		_inputDim = argument.getInputDimension();
		_partials = new IFunction[_inputDim];
		
		for(int i = 0; i < _partials.length; i++)
		{
			// Entry i is the numerical partial derivative of the argument with respect to input
			// coordinate i, using the given differential.
			_partials[i] = new PartialDerivative(argument, i, differential);
		}
		
		_buffer = new float[_inputDim];
	}
	
	/**
	 * computes the determinant of the jacobian matrix at the specified input point
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException
	{
		// No null check: a null array here surfaces as a NullPointerException.
		if(input.length != this.getInputDimension())
		{
			throw new IllegalArgumentException("Input Point must have dimension " + getInputDimension());
		}
		
		if(output.length != this.getOutputDimension())
		{
			throw new IllegalArgumentException("Output point must have dimension " + getOutputDimension());
		}
		
		// A new matrix is allocated on each call, while _buffer is reused across calls.
		Matrix mat = new Matrix(_inputDim, _inputDim);
		
		// compute the matrix
		for(int i = 0; i < _partials.length; i++)
		{
			_partials[i].evaluate(input, _buffer);
			
			for(int j = 0; j < _buffer.length; j++)
			{
				// Row i holds the partials with respect to coordinate i, so this matrix is the
				// transpose of the usual Jacobian; the determinant is the same.
				mat.set(i, j, _buffer[j]);
			}
		}
		
		// compute the determinant
		
		output[SCALAR_INDEX] = (float)mat.det();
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
		return SCALAR_DIM;
	}
}

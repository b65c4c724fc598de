package edu.ucla.loni.ccb.shape.math.functions;

/**
 * represents a linear transformation given by a matrix
 *
 */
public class LinearTransform implements IFunction
{
	protected static final String OPEN_SYMBOL = "[";
	protected static final String CLOSE_SYMBOL = "]";
	/**
	 * This prefix is used by toString for every linear transform.
	 */
	protected static final String PREFIX = "Rotation=";
	protected static final String SEPARATOR = ",";
	protected static final double EPSILON = 1E-7;
	
	protected int _inputDim;
	protected int _outputDim;
	protected double[][] _values;
	
	public LinearTransform(double[][] array)
	{
		if(array == null)
		{
			throw new IllegalArgumentException("The argument cannot be null.");
		}
		
		// Row 0 fixes the column count, so an empty outer array fails here with an index error;
		// rows shorter than row 0 fail in the copy loop below.
		_inputDim = array[0].length;
		_outputDim = array.length;
		_values = new double[_outputDim][_inputDim];
		
		for(int i = 0; i < _outputDim; i++)
		{			
			for(int j = 0; j < _inputDim; j++)
			{
				if(Double.isNaN(array[i][j]) ||
					Double.isInfinite(array[i][j]))
				{
					throw new IllegalArgumentException("The argument must have well-defined values.");
				}
				
				// Values are copied, so later changes to the caller's array do not affect this
				// transform.
				_values[i][j] = array[i][j];
			}
		}
	}
	
	/**
	 * constructs a new linear function
	 * @param array the matrix representation packed by rows, i.e. matrix[row][column] = array[row*inputDim + column]
	 * @param inputDim the input dimension
	 * @param outputDim the output dimension
	 * @throws IllegalArgumentException if the array is null, the dimensions are not positive,
	 * 	the array size does not match the dimensions or any entry is not well-defined
	 */
	public LinearTransform(double[] array, int inputDim, int outputDim) throws IllegalArgumentException
	{
		if(array == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
		
		if(inputDim < 1 || outputDim < 1 ||
				array.length != inputDim*outputDim)
		{
			throw new IllegalArgumentException("Array size does not match the specified function dimensions.");
		}
		
		_inputDim = inputDim;
		_outputDim = outputDim;
		_values = new double[_outputDim][_inputDim];
		
		for(int i = 0; i < array.length; i++)
		{
			if(Double.isNaN(array[i]) ||
					Double.isInfinite(array[i]))
			{
				throw new IllegalArgumentException("The argument must have well-defined values.");
			}
			
			// Unpacks row-major order: with inputDim 3, i = 7 goes to row (7 - 1)/3 = 2, column 1.
			_values[(i - i%_inputDim)/_inputDim][i%_inputDim] = array[i];
		}
	}
	
	/* (non-Javadoc)
	 * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#evaluate(float[], float[])
	 * @throws IllegalArgumentException if either array is null or the array lengths do not match the specified dimensions
	 */
	public void evaluate(float[] input, float[] output) throws IllegalArgumentException
	{
		// not complete, but this should check some access errors...
		if(input == null || output == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
		
		if(input.length != _inputDim)
		{
			throw new IllegalArgumentException("Input Point must have dimension " + _inputDim);
		}
		
		if(output.length != _outputDim)
		{
			throw new IllegalArgumentException("Output point must have dimension " + _outputDim);
		}
		
		for(int i = 0; i < _outputDim; i++)
		{
			// Output is reset before accumulating, so it must not be the same array as input.
			output[i] = 0;
			
			for(int j = 0; j < _inputDim; j++)
			{
				// Each product is formed in double and then rounded back into the float element on
				// every step.
				output[i] += _values[i][j]*input[j];
			}
		}
	}

	/**
	 * gets the dimension of the input space
	 */
	public int getInputDimension()
	{
		return _inputDim;
	}

	/**
	 * gets the dimension of the output space
	 */
	public int getOutputDimension()
	{
		return _outputDim;
	}
	
	/**
	 * returns the array representation
	 * @return the array
	 */
	public double[][] getArrayCopy()
	{
		double[][] out = new double[_outputDim][_inputDim];
		
		for(int i = 0; i < _outputDim; i++)
		{
			for(int j = 0; j < _inputDim; j++)
			{
				out[i][j] = _values[i][j];
			}
		}
		
		return out;
	}
	
	/**
	 * returns a packed array representation 
	 * @return the packed array
	 */
	public double[] getPackedArrayCopy()
	{
		double[] out = new double[_outputDim*_inputDim];
		
		for(int i = 0; i < _outputDim; i++)
		{
			for(int j = 0; j < _inputDim; j++)
			{
				out[i*_inputDim + j] = _values[i][j];
			}
		}
		
		return out;
	}
	
	/**
	 * gets the string representation of this object
	 * @return the string representation
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		buf.append(PREFIX);
		buf.append(OPEN_SYMBOL);
		
		// Columns are separated by spaces and rows by ", "; a 2x2 identity prints "Rotation=[1.0
		// 0.0, 0.0 1.0]".
		for(int i = 0; i < _outputDim - 1; i++)
		{
			for(int j = 0; j < _inputDim - 1; j++)
			{
				buf.append(_values[i][j] + " ");
			}
			
			buf.append(_values[i][_inputDim - 1]);
			buf.append(SEPARATOR + " ");
		}
		
		for(int j = 0; j < _inputDim - 1; j++)
		{
			buf.append(_values[_outputDim-1][j] + " ");
		}
		buf.append(_values[_outputDim-1][_inputDim-1] + CLOSE_SYMBOL);
		
		return buf.toString();
	}
	
	/**
	 * tests if the parameter is calculated the same as this one
	 * @param obj the object to test
	 * @return true if obj is equal, false otherwise
	 */
	public boolean equals(Object obj)
	{
		if(obj == this)
		{
			return true;
		}
		
		if(!(obj instanceof LinearTransform))
		{
			return false;
		}
		
		LinearTransform test = (LinearTransform)obj;
		
		if(test._inputDim != _inputDim ||
				test._outputDim != _outputDim)
		{
			return false;
		}
		
		// compute the mean squared difference of the arrays
		double error = 0;
		
		for(int i = 0; i < _outputDim; i++)
		{
			for(int j = 0; j < _inputDim; j++)
			{
				double buf = Math.abs(_values[i][j] - test._values[i][j]);
				
				error += buf*buf;
			}
		}
		
		// The mean of the squared differences is compared to EPSILON, so one large difference can
		// be hidden by many equal entries. For example, one entry off by 1e-3 in a 4x4 matrix
		// gives 1e-6/16, about 6e-8, which still counts as equal.
		error /= (_outputDim*_inputDim);
		
		if(error > EPSILON)
		{
			return false;
		}
		
		return true;
	}
}

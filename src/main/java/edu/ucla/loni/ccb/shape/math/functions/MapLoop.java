package edu.ucla.loni.ccb.shape.math.functions;

/**
 * The class implements a map by simply calling the 
 * provided function for each point in the input.  It assumes
 * that the input is stored as a sequence of points (for example,
 * a grid of points would be flattened into a single vector
 * of points), and all of these points are passed to the function.
 * <P>The user must be careful with objects that cache their
 * transformations, as this call can consume the object point
 * cache.</P>
 * @see edu.ucla.loni.ccb.shape.math.functions.IMap
 */
public class MapLoop
    implements IMap
{
        
    //------------------
    // Member variables.
    //------------------

    private IFunction _function;
    /**
     * Dimensions are read once at construction; the function is assumed not to change them
     * afterwards.
     */
    private int _inputDim;
    private int _outputDim;
    private float[] _inputBuffer;
    private float[] _outputBuffer;
    
    
    //--------------
    // Constructors.
    //--------------

    public MapLoop(IFunction function)
    {
        _function = function;
        _inputDim = function.getInputDimension();
        _outputDim = function.getOutputDimension();
        _inputBuffer = new float[function.getInputDimension()];
        _outputBuffer = new float[function.getOutputDimension()];
    }

    
    //------------------
    // Operations.
    //------------------

    /**
     * Evaluate the maps on a set of points.
     * Points are treated as being stored consecutively in an array, with
     * the first row holding feature values in the first dimension, 
     * the second row holding values in the second dimension, etc.. until
     * the last set of values are in the NxD dimensional row.
     * @param input the input array of points being evaluated by the map function.
     * The input array must have the same number of element as the functions input
     * dimension, where each of the N point dimensions of the input array match their
     * respective functions.
     * @param output the output points.  The each element in the array
     * is the corresponding point in the input array.  That is, the point stored at
     * (x1[0], x2[0], ..., xD[0]) has its mapped value stored at (y1[0], y2[0], ..., yD[0]).
     * The dimension of the output array must match the output dimension at each element.
     * This array must be pre-allocated.
     * @throws IllegalArgumentException if the dimensionality, or size of the arrays,
     * do not match.
     */
    public void evaluate(float[][] input, float[][] output)
        throws IllegalArgumentException
    {
        // The point count comes from the first input row, so an empty outer input array throws
        // ArrayIndexOutOfBoundsException here, before any dimension check runs.
        int num = input[0].length;
        // Only the number of rows is checked; rows after the first are assumed to be as long as
        // row zero.
        _checkInputDimension(input.length);
        _checkOutputDimension(output.length);
        // Only the first rows are compared, so a shorter later row fails with an index exception
        // partway through, leaving earlier columns of output already written.
        _checkNum(input[0].length, output[0].length);
        
        //
        // Evaluate each point which is a column in the input and output
        // vectors
        //
        for (int i = 0; i < num; i++)
        {
            //
            // Store each element of the input vector in a buffer.
            //
            for (int j = 0; j < _inputDim; j++)
            {
                // Column i of the input matrix is one point; gathering it into the buffer turns
                // the row-per-dimension layout into the point vector the function expects.
                _inputBuffer[j] = input[j][i];
            }
            
            //
            // Compute and store the output.  It is done one dimension
            // at a time, as the function operates on the column vector.
            //
            _function.evaluate(_inputBuffer, _outputBuffer);
            // The buffers are shared instance state, so one MapLoop must not be used by two
            // threads at once.
            for (int j = 0; j < _outputDim; j++)
            {
                // Scatter the point back into column i, so output[j][i] is dimension j of point i.
                output[j][i] = _outputBuffer[j];
            }
        }
    }

    /**
     * Evaluate the maps on a set of points.
     * Points are treated as being stored consecutively in an array, with
     * the first row holding feature values in the first dimension, 
     * the second row holding values in the second dimension, etc.. until
     * the last set of values are in the NxD dimensional row.
     * <P>The output is allocated.</P>
     * @param input the input array of points being evaluated by the map function.
     * The input array must have the same number of element as the functions input
     * dimension, where each of the N point dimensions of the input array match 
     * their respective functions.
     * @return the output of the operation.
     * @throws IllegalArgumentException if the dimensionality, or size of the arrays,
     * do not match.
     */
    public float[][] evaluate(float[][] input)
        throws IllegalArgumentException
    {
        // Rows are sized by the function's output dimension and columns by the point count; for 5
        // points through a 3-to-2 function this is a 2 by 5 array.
        float[][] output = new float[_outputDim][input[0].length];
        this.evaluate(input, output);
        return output;
    }
    
    //-----------------
    // Internal calls.
    //-----------------

    //
    // Applies a check to assure the specified input dimension
    // matches the functions input dimension.
    //
    private void _checkInputDimension(int dim)
        throws IllegalArgumentException
    {
        if (dim != _inputDim)
        {
            throw new IllegalArgumentException("Input argument must match input " +
                                               "dimension of the function used. " +
                                               " Input argument dimension = " + dim +
                                               ", function input dimension = " + _inputDim);
        }
        //
        // else it passes the check.
        //
    }            
    
    //
    // Applies a check to assure the specified output dimension
    // matches the functions output dimension.
    //
    private void _checkOutputDimension(int dim)
        throws IllegalArgumentException
    {
        if (dim != _outputDim)
        {
            throw new IllegalArgumentException("Output argument must match output " +
                                               "dimension of the function used. " +
                                               " Output argument dimension = " + dim +
                                               ", function output dimension = " + _outputDim);
        }
        //
        // else it passes the check.
        //
    }     
    
    //
    // Asserts that the counts are equal.  If they are not
    // throw an exception.
    //
    private void _checkNum(int input, int output)
        throws IllegalArgumentException
    {
        if (input != output)
        {
            throw new IllegalArgumentException("Number of points in input must " +
                                               "match the number of available " +
                                               "points in the output. " +
                                               " Number in input = " + input +
                                               ", number in output = " + output);
        }
        //
        // else it passes the check.
        //
    } 

}

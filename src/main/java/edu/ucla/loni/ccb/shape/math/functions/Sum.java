package edu.ucla.loni.ccb.shape.math.functions;

/**
 * The Sum function adds the results of a pair of functions.
 */
public class Sum
    implements IFunction
{

    //------------------
    // Member variables.
    //------------------
    private IFunction _a;    
    private IFunction _b;   
    private float[] _buffer;
    
    //--------------
    // Constructors.
    //--------------

    public Sum(IFunction a, IFunction b)
    {
        if ((a == null) || (b == null))
        {
            throw new IllegalArgumentException("The arguments cannot be null");
        }
        if (b.getOutputDimension() != a.getOutputDimension())
        {
            throw new IllegalArgumentException("The output dimension of the " +
                "arguments must match.");
        }
        if (b.getInputDimension() != a.getInputDimension())
        {
            throw new IllegalArgumentException("The input dimension of the " +
                "arguments must match.");
        }
        _a = a;
        _b = b;
        // One buffer holds the second function's result so that output can hold the first
        // function's result without an extra array.
        _buffer = new float[a.getOutputDimension()];
    }
    
    //------------------
    // Operations.
    //------------------

    /**
     * This operations invokes the argument evaluations of 
     * the constructing functions.  It first stores the
     * results of the first argument in the output array.
     * The result of the second argument is stored in an
     * internal buffer, added to the first, then returned.
     * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#evaluate(float[], float[])
     */
    public void evaluate(float[] input, float[] output)
        throws IllegalArgumentException
    {
        if ( (input == null) || (output == null) )
        {
            throw new IllegalArgumentException("The arguments must not be null.");
        }
        // Checking against _a suffices because the constructor made both functions share their
        // dimensions.
        if ( (input.length != _a.getInputDimension()) || 
            (output.length != _a.getOutputDimension()))
        {
            throw new IllegalArgumentException("The arguments do not match the " +
                "function dimensions.");
        }
        // Output holds f_a(x) before _b runs. If output is the same array as input, _b then reads
        // the overwritten values.
        _a.evaluate(input, output);
        _b.evaluate(input, _buffer);
        for (int i = 0; i < output.length; i++)
        {
            // Element-wise sum; if f_a gives (1, 2) and f_b gives (3, 4), the output is (4, 6).
            output[i] = output[i] + _buffer[i];
        }
        
    }

    /**
     * The operations returns the input dimension of the first argument.
     * @return Returns the input dimension of the sum.
     * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#getInputDimension()
     */
    public int getInputDimension()
    {
        return _a.getInputDimension();
    }
    
    /**
     * The operations returns the output dimension of the first argument.
     * @return Returns the output dimension of the sum.
     * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#getOutputDimension()
     */
    public int getOutputDimension()
    {
        return _a.getOutputDimension();
    }
}

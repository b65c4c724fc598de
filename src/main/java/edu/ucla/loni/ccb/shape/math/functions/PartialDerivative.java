package edu.ucla.loni.ccb.shape.math.functions;

/**
 * The class computes the partial derivative for some function with
 * respect to a single dimension in its input.  This class computes the partial
 * derivative by central differences as: 
 * (f(x + d e_i) - f(x - d e_i)) / (2 d),
 * where i is the partial index, d the differential and e_i the unit
 * vector in the i-th dimension.
 */
public class PartialDerivative 
    implements IFunction
{
    
    /**
     * The default differential used to compute the 
     * approximate partial derivative.
     */
    public static final float DEFAULT_DIFFERENTIAL = .0001f;
    
    //------------------
    // Member variables.
    //------------------
    
    private IFunction _argument;
    private int _partialIndex;
    private float _differential;
    private float[] _inputBufferA;
    private float[] _inputBufferB;
    private float[] _outputBufferA;
    private float[] _outputBufferB;
    
    //--------------
    // Constructors.
    //--------------
    
    /**
     * Two argument constructor.  The differential defaults
     * to <CODE>DEFAULT_DIFFERENTIAL</CODE>.
     * @param argument the function being differentiated.
     * @param partialIndex the partial index.
     */
    public PartialDerivative(IFunction argument,
                            int partialIndex)
    {
        this(argument, partialIndex, DEFAULT_DIFFERENTIAL);
    }
    
    /**
     * Full constructor.
     * @param argument the function being differentiated.
     * @param partialIndex the partial index.
     * @param differential the differential to use when computing the partial.
     * @throws IllegalArgumentException if the index is negative or not less
     * than the input dimension, or if the differential is not positive,
     * non-finite, or NaN.
     */
    public PartialDerivative(IFunction argument,
                            int partialIndex,
                            float differential)
    {
        // NaN fails every comparison, so it needs its own check; infinity would make the quotient
        // meaningless.
        if ( (differential <= 0) || Float.isNaN(differential) || 
            Float.isInfinite(differential))
        {
            throw new IllegalArgumentException(
                "The differential must be positive and well-defined.");
        }
        // The index selects which input coordinate is perturbed, so it must be a valid index into
        // the input buffers.
        if ( (partialIndex < 0) || (partialIndex >= argument.getInputDimension()))
        {
            throw new IllegalArgumentException(
                "The partial index must be positive and less than the function's" +
                " input dimension.");
        }
        
        _argument = argument;
        _partialIndex = partialIndex;
        _differential = differential;
        
        //
        // buffers
        //
        _inputBufferA = new float[argument.getInputDimension()];
        _inputBufferB = new float[argument.getInputDimension()];
        _outputBufferA = new float[argument.getOutputDimension()];
        _outputBufferB = new float[argument.getOutputDimension()];
    }
    
    //------------------
    // Operations.
    //------------------
    
    /**
     * Computes the approximate partial derivative of the function
     * at the given input point.
     * @param input The point at which the derivative is computed.
     * @param output the partial derivative of each output dimension.
     * @throws IllegalArgumentException if the array dimensions do not match.
     */
    public void evaluate(float[] input, float[] output) throws IllegalArgumentException    
    {
        if (input.length != getInputDimension())
        {
            throw new IllegalArgumentException("Input Point must have dimension " + 
                getInputDimension());
        }
        
        if (output.length != getOutputDimension())
        {
            throw new IllegalArgumentException("Output point must have dimension " +
                getOutputDimension());
        }
        
        //
        // Copy the input for the 2 redundant evaluations.
        //
        System.arraycopy(input, 0, _inputBufferA, 0, input.length);
        System.arraycopy(input, 0, _inputBufferB, 0, input.length);
        
        //
        // Compute the differentials.
        //
        _inputBufferA[_partialIndex] += _differential;
        // The central difference steps by d on both sides; the spacing between the two points is
        // 2d, hence the divisor below.
        _inputBufferB[_partialIndex] -= _differential;
        
        //
        // Get the output.
        //
        _argument.evaluate(_inputBufferA, _outputBufferA);
        // The two evaluations reuse shared output buffers, so a single instance is not safe for
        // concurrent evaluation.
        _argument.evaluate(_inputBufferB, _outputBufferB);
        
        //
        // Store the partial derivative at each index
        //
        for (int i = 0; i < output.length; i++)
        {
            // For f(x) = x^2 at x = 3 with d = 0.0001, this gives (9.0006 - 8.9994) / 0.0002 = 6,
            // subject to float rounding at this small step.
            output[i] = (_outputBufferA[i] - _outputBufferB[i]) / (2.0f * _differential);
        }
    }
    
    /**
     * Returns a method call used 
     * to retrieve the dimension of the inputs that the
     * function applies to.
     * @return Returns the input dimension.
     */
    public int getInputDimension()
    {
        return _argument.getInputDimension();
    }
    
    /**
     * Returns a method call used 
     * to retrieve the dimension of the output objects
     * from the function.
     * @return Returns the output dimension.
     */
    public int getOutputDimension()
    {
        return _argument.getOutputDimension();
    }
}

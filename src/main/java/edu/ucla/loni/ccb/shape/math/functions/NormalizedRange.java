package edu.ucla.loni.ccb.shape.math.functions;

/**
 * This class defines a function that linearly maps the input
 * range into [0,1] at the output.  This class assumes the input is in [min, max], and produces 
 * output of the form (x - min) / delta, where delta equals (max - min).  
 */
public class NormalizedRange 
    implements IFunction
{
    
    //------------
    // Constants.
    //------------
    
    private static final int DIM = 1;
        
    //------------------
    // Member variables.
    //------------------
    
    private float _delta;
    private float _min;
    private float _max;
    
    //--------------
    // Constructors.
    //--------------
    
    /**
     * The constructor defines a range of acceptable 
     * inputs.
     * @param min the minimum bound.
     * @param max the maximum bound.
     * @throws IllegalArgumentException if max <=min.
     */
    public NormalizedRange(float min, float max)
    {
        // Equal bounds are rejected because delta would be zero and the division would produce NaN
        // or infinity.
        if (min >= max)
        {
            throw new IllegalArgumentException(
                "Mapping range max must be larger than min."); 
        }
        
        _min = min;
        _max = max;
        // Delta is cached so each evaluation costs one subtraction and one division; for min 2 and
        // max 6, delta is 4.
        _delta = max - min;
    }

    //------------------
    // Operations.
    //------------------

    /**
     * This operation can be used to
     * evaluate the map at a single point.
     * @param input the input point.
     * @return the output at the point.
     * @throws IllegalArgumentException if the input is outside
     * the range.
     */
    public float evaluate(float input)
    {
        // Fresh arrays are allocated per call, so this scalar form is convenient but allocates
        // twice per point.
        float[] in = new float[1];
        float[] out = new float[1];
        in[0] = input;
        this.evaluate(in, out);
        return out[0];
    }

    /**
     * This operation evaluates 
     * (x - min) / delta.
     * @param input the input point.
     * @param output the output of the point, (x - min) / delta.
     * @throws IllegalArgumentException if the input dimension 
     * do not match or the input is outside the range.
     */
    public void evaluate(float[] input, float[] output)
    {
        //
        // Check the argument sizes.
        //
        if ((output.length != 1) || (input.length != 1))
        {
            throw new IllegalArgumentException("Input arrays must have length 1.");
        }
        
        //
        // Implementation of the evaluation.
        //
        if ((input[0] > _max) || (input[0] < _min))
        {
            throw new IllegalArgumentException("Mapping is undefined at " + 
                                               input[0] + ", which is outside [" + 
                                               _min + "," + _max + "].");
        }
        
        // With min 2 and max 6, an input of 3 gives (3 - 2) / 4 = 0.25.
        output[0] = (input[0] - _min) / _delta;
    }
    
    
    
    //-----------------
    // Internal calls.
    //-----------------


    /**
     * Returns a method call used 
     * to retrieve the dimension of the inputs that the
     * function applies to.
     * @return Returns the input dimension.
     */
    public int getInputDimension()
    {
        return DIM;
    }

    /**
     * Returns a method call used 
     * to retrieve the dimension of the output objects
     * from the function.
     * @return Returns the output dimension.
     */
    public int getOutputDimension()
    {
        return DIM;
    }


}

package edu.ucla.loni.ccb.shape.math.functions;

/**
 * This class defines a triangle function on the input range [0,1]
 * with output in [0,1].  For a peak position p, it produces
 * x * (max / p) if x &lt; p, and
 * (max / (p - 1)) * (x - max) otherwise,
 * where max is 1.
 */
public class NormalizedTriangleWave 
    implements IFunction
{
    
    //------------
    // Constants.
    //------------
    
    private static final int DIM = 1;
        
    //------------------
    // Member variables.
    //------------------
    
    private float _peakAt;
    private float _maxValue;
    
    //--------------
    // Constructors.
    //--------------
    
    /**
     * The constructor defines where the triangle reaches its maximum.
     * @param maxValueAt the input position of the peak of the triangle.[0-1]
     */
    public NormalizedTriangleWave(float maxValueAt)
    {
        // The peak position is not checked. A peak of 0 never takes the first branch, and a peak
        // of 1 divides by zero in the second branch for inputs of 1 or more.
        _peakAt = maxValueAt;
        // The peak height is fixed at 1, so both branches reach 1 at the peak position.
        _maxValue = 1.0f;
    }

    //------------------
    // Operations.
    //------------------

    /**
     * This operation can be used to
     * evaluate the map at a single point.
     * @param input the input point.
     * @return the output at the point.
     */
    public float evaluate(float input)
    {
        float[] in = new float[1];
        float[] out = new float[1];
        in[0] = input;
        this.evaluate(in, out);
        return out[0];
    }

    /**
     * This operation evaluates the triangle output.
     * @param input the input point.
     * @param output the output at of the point.
     * @throws IllegalArgumentException if the input dimension 
     * do not match.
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
        //   if x < peak
        //     output = x * _maxValue / peak
        //   else
        //     output = (_maxValue / (peak - 1)) * (x - _maxValue)
        //
        if (input[0] < _peakAt)
        {
            // Rising side: with a peak at 0.25, an input of 0.125 gives 0.125 * 4 = 0.5.
            output[0] = input[0] * (_maxValue/_peakAt);
        }
        else
        {
            // Falling side: with a peak at 0.25, the slope is 1 / -0.75, so an input of 0.625
            // gives (-0.375) / -0.75 = 0.5, and an input of 1 gives 0.
            output[0] = (_maxValue/(_peakAt - 1.0f))*(input[0] - _maxValue);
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

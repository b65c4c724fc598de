package edu.ucla.loni.ccb.shape.math.functions;

/**
 * This class defines a simple scalar function used
 * to scale the object by a factor of S on each of its
 * dimensions.
 */
public class Scale 
    implements IFunction
{
    //------------------
    // Member variables.
    //------------------
    
    private static final double EPSILON = 1.0E-05;
    
    
    /**
     * The matrix opening symbol.
     */
    private static final String OPEN_SYMBOL = "[";
    
    /**
     * The matrix closing symbol.
     */
    private static final String CLOSE_SYMBOL = "]";

    /**
     * The prefix of the object.
     */
    private static final String PREFIX = "Scale=";
    
    /**
     * The dimension operated on by the scale.
     */
    private int _dim;
    
    /**
     * The scalar value it is scaled by.
     */
    private double _scale;
    
    //--------------
    // Constructors.
    //--------------
    
    /**
     * The constructor defines both the scalar uniformly 
     * applied in each dimension.
     * @param scale the scale.
     * @param dim the dimension of the input and output.
     * @throws IllegalArgumentException if the dimension
     * is less than one, or if the scale is zero, NaN
     * or infinite.
     */
    public Scale(double scale, int dim)
    {
        // Zero is rejected so that getInverse can always divide by the scale.
        if (scale == 0)
        {
            throw new IllegalArgumentException("This function does not allow " +
                "a zero scalar.");
        }
        if (Double.isNaN(scale) || Double.isInfinite(scale))
        {
            throw new IllegalArgumentException(
                "This scalar must be well-defined.");
        }
        if (dim <= 0)
        {
            throw new IllegalArgumentException("The dimension must be positive.");
        }
        _dim = dim;
        _scale = scale;
    }

    
    //------------------
    // Operations.
    //------------------

    /**
     * This operation returns the value of the scalar.
     * @return Returns the scalar used to scale the shape.
     */
    public double getScalar()
    {
        return _scale;
    }
    
    /**
     * This operation returns a scaling function that is
     * equivalent to the inverse of this instance.
     */
    public Scale getInverse()
    {
        // The reciprocal of a finite nonzero double can still be infinite for very small scales,
        // which the constructor then rejects.
        return new Scale(1.0/_scale, _dim);
    }
    
    /**
     * This operation scales each coordinate of the point.  
     * @param input the input point.
     * @param output the output at of the point.
     * @throws IllegalArgumentException if the input dimension 
     * do not match.
     */
    public void evaluate(float[] input, float[] output)
        throws IllegalArgumentException
    {
        if (input.length != _dim)
        {
            throw new IllegalArgumentException("Input Point must have dimension " + 
                _dim);
        }
        
        if (output.length != _dim)
        {
            throw new IllegalArgumentException("Output point must have dimension " +
                _dim);
        }
        //
        // Scale each coordinate.
        //
        for (int i = 0; i < _dim; i++)
        {
            // The scale is narrowed to float before multiplying, so float precision applies; for a
            // scale of 2, the point (1, 3) becomes (2, 6).
            output[i] = (float)_scale*input[i];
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
        return _dim;
    }
    
    /**
     * Returns a method call used 
     * to retrieve the dimension of the output objects
     * from the function.
     * @return Returns the output dimension.
     */
    public int getOutputDimension()
    {
        return _dim;
    }
    
    /**
     * @see java.lang.Object#toString() 
     * Creates a string rendering of the transform of the form:
     * Scale=[scalar]
     * <P><B>For testing only.</B><P>  Not designed for persistence.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(PREFIX).append(OPEN_SYMBOL).append(_scale).append(CLOSE_SYMBOL);
        return buf.toString();
    }
    
    //-----------------
    // Equality Methods.
    //-----------------
    
   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    * <OL>
    *  <LI> Test for a single reference.
    *  <LI> Test for correct type.
    *  <LI> Cast the object and compare the fields.
    * </OL>
    */
   public boolean equals(Object obj)
   {
       //
       // The same reference is always equal.
       //
       if (obj == this)
       {
           return true;
       }

       //
       // If this object is of an incorrect type, then the object is incorrect.
       //
       if (!(obj instanceof Scale))
       {
           return false;
       }

       //
       // Test the fields, dimension and scale.
       //
       Scale test = (Scale) obj;

       // The dimension must match exactly, while the scale needs only to be within EPSILON; no
       // matching hashCode is defined.
       return (_dim == test._dim) && (Math.abs(_scale - test._scale) < EPSILON);
   }   
   
}

package edu.ucla.loni.ccb.shape.math.functions;

/**
 * The Similarity transform defines an orthonormal rotation combined with a linear scaling and translation.
 * It can be thought of as a feature preserving, invertable transformation.
 */
public class SimilarityTransform 
    implements IFunction
{
    
    //------------------
    // Member variables.
    //------------------
    
    /**
     * The dimension of the rotation and translation
     * transform.
     */
    protected int _dim;
    
    /**
     * The similarity scale.
     */
    protected Scale _scale;
    
    /**
     * The fundamental rotation.
     */
    protected Rotation _rotation;
    
    /**
     * The fundamental translation.
     */
    protected Translation _translation;
    
    /**
     * The buffers used to hold intermediate
     * scaling and rotated results.
     */
    protected float[] _buffer1;
    protected float[] _buffer2;

    
    //--------------
    // Constructors.
    //--------------


    /**
     * The constructor defines the parts
     * of the transform.
     * @param scale the scale.
     * @param rotation the rotation.
     * @param translation the translation.
     * @throws IllegalArgumentException if the paramers are null
     * or do not have the same dimension.
     */
    public SimilarityTransform(Scale scale, Rotation rotation, Translation translation)
    {
        if ((scale == null) || (rotation == null) || (translation == null))
        {
            throw new IllegalArgumentException("The arguments cannot be null");
        }
        
        // The transform dimension is taken from the scale; _validate then requires the rotation
        // and translation to match it.
        _dim = scale.getInputDimension();
        _scale = scale;
        _rotation = rotation;
        _translation = translation;
        // The intermediate buffers are shared per instance, so concurrent evaluation on one
        // transform is not supported.
        _buffer1 = new float[_dim];
        _buffer2 = new float[_dim];
        // Validation runs after the fields are assigned because it reads them; a mismatch throws
        // before the object is usable.
        _validate();
    }
    
    //------------------
    // Operations.
    //------------------

    /**
     * The operations returns the fundamental rotation transform.
     * @return Returns the rotation.
     */
    public Rotation getRotation()
    {
        return _rotation;
    }

    /**
     * The operation returns the fundamental translation transform.
     * @return Returns the translation.
     */
    public Translation getTranslation()
    {
        return _translation;
    }
    
    /**
     * This method retrieves the scaling transform.
     * @return Returns the uniform scaling factor.
     */
    public Scale getScale()
    {
        return _scale;
    }
    
    /**
     * Evaluates the function on the given input,
     * storing the result in the given output 
     * object.  First, the scale is applied, followed
     * by the rotation.  Finally, the translation is applied.
     * @throws IllegalArgumentException if the arrays are null or do not
     * match the dimensionality of the function.
     * @see edu.ucla.loni.ccb.shape.math.functions.IFunction#evaluate(float[], float[])
     */
    public void evaluate(float[] input, float[] output)
        throws IllegalArgumentException
    {
        if ((input == null) || (output == null))
        {
            throw new IllegalArgumentException("The arguments cannot be null.");
        }
        //
        // Check input dimension
        //
        if (input.length != _dim)
        {
            throw new IllegalArgumentException("Input Point must have " +
                "dimension " + _dim);
        }
        
        //
        // Check output dimension
        //
        if (output.length != _dim)
        {
            throw new IllegalArgumentException("Output point must have " +
                "dimension " + _dim);
        }
        
        //
        // Apply scale, rotation and translation.
        //
        _scale.evaluate(input, _buffer1);
        _rotation.evaluate(_buffer1, _buffer2);
        // Output is written only by the translation, so output may be the same array as input,
        // since input is read only in the first step.
        _translation.evaluate(_buffer2, output);
    }

    
    /**
     * Returns the size of the dimension of the input points.
     * @return Returns the input dimension of the transform.
     */
    public int getInputDimension()
    {
        return _dim;
    }
    
    /**
     * Returns the size of the dimension of the output points.
     * @return Returns the output dimension of the transform.
     */
    public int getOutputDimension()
    {
        return _dim;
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
       if (!(obj instanceof SimilarityTransform))
       {
           return false;
       }

       //
       // Test the fields: dimension, rotation, translation and scale.
       //
       SimilarityTransform test = (SimilarityTransform) obj;

       // Each part uses its own tolerance-based equals, so the whole comparison is approximate.
       return (_dim == test._dim) && _rotation.equals(test._rotation) && 
           _translation.equals(test._translation) && _scale.equals(test._scale);
   }   
   
    //------------------
    // Master Methods.
    //------------------
   
   /**
    * This method asserts that the dimensionality of the
    * scale, rotation and translation is equal.
    */
   protected void _validate()
   {
       // Each part must map the dimension onto itself, so the buffers sized by _dim fit every
       // step.
       if ((_translation.getInputDimension() != _dim) || (_translation.getOutputDimension() != _dim))
       {
           throw new IllegalArgumentException("Translation dimension does not match the transform "+
               "dimension " + _dim);
       }
       if ((_rotation.getInputDimension() != _dim) || (_rotation.getOutputDimension() != _dim))
       {
           throw new IllegalArgumentException("Rotation dimension does not match the transform "+
               "dimension " + _dim);
       }
       if ((_scale.getInputDimension() != _dim) || (_scale.getOutputDimension() != _dim))
       {
           throw new IllegalArgumentException("Rotation dimension does not match the transform "+
               "dimension " + _dim);
       }
       
   }
}

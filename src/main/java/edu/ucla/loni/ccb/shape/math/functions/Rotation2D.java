package edu.ucla.loni.ccb.shape.math.functions;

/**
 * An abstraction defining a rotation.  This is a
 * two-dimensional instance of the function.
 * <P>A rotation is a function of the form f(x) = Rx, where the matrix
 * is orthogonal.  That is R R^T = I or equivalently,
 * R^T = R^-1.</P>
 * <P>In 2 dimensions, the rotation for an angle a is encoded as
 * [cos(a) -sin(a); sin(a) cos(a)].</P>
 * This object is immutable.
 */
public class Rotation2D 
    extends Rotation
{
    
    //-------------
    // Constants.
    //-------------
        
    /**
     * The dimension of the rotation.
     */
    protected static final int DIM = 2;
    
    
    //------------------
    // Member variables.
    //------------------
    
    protected double[][] _rotation;
   
   /**
    * This method computes the rotation matrix for the
    * given angle.
    * @param angle the rotation angle.
    * @return Returns the appropriate rotation matrix.
    */
    public static double[][] computeRotationMatrix(double angle)
   {
       // NaN or infinite angles would fill the matrix with NaN, so they are rejected before
       // computing it.
       if (Double.isInfinite(angle) || Double.isNaN(angle))
       {
           throw new IllegalArgumentException("The argument must be well-defined.");
       }
       
       double sin = Math.sin(angle);
       double cos = Math.cos(angle);
       // Column-vector convention: for an angle of pi/2 this matrix maps (1, 0) to (0, 1).
       double[][] out = new double[2][2];
       out[0][0] = cos;
       out[1][1] = cos;
       out[0][1] = -sin;
       out[1][0] = sin;
       
       return out;
   }
    
   
   /**
    * This creates a rotation from the angle of rotation about the origin.
    * The resulting rotation is constructed as 
    * [cos(a) -sin(a); sin(a) cos(a)].
    * @param angle the angle of rotation (radians).
    * @return Returns the rotation.
    */
    public static Rotation2D createFromAngle(double angle)
   {
       return new Rotation2D(computeRotationMatrix(angle));
   }
    
    
    //--------------
    // Constructors.
    //--------------

    /**
     * The single-argument constructor initializes the
     * 2d rotation matrix.
     * @param rotation the rotation matrix.
     * @throws IllegalArgumentException if the rotation matrix
     * is not a 2x2, orthogonal matrix.
     */
    public Rotation2D(double[][] rotation)
    {
        if (rotation == null)
        {
            throw new IllegalArgumentException("The argument cannot be null.");
        }
        if ( (rotation.length != DIM) || (rotation[0].length != DIM))
        {
          throw new IllegalArgumentException("Array must have length 2 in both " +
                                             "dimensions.");  
        }
        // Validation runs on the caller's array before copying; the copy below keeps the instance
        // immutable even if the caller later changes its array.
        _validate(rotation);
        _rotation = new double[DIM][DIM];
        
        for (int i = 0; i < DIM; i++)
        {
            for (int j = 0; j < DIM; j++)
            {
                _rotation[i][j] = rotation[i][j];
            }
        }
    }
    

    
    
    
    //------------------
    // Operations.
    //------------------
    
    /**
     * This operation evaluates the rotation at the given point.
     * @param input the input point.
     * @param output the output at of the point.
     * @throws IllegalArgumentException if the input dimension 
     * do not match or if either argument is null.
     */
    public void evaluate(float[] input, float[] output)
        throws IllegalArgumentException
    {
        if ((input == null) || (output == null))
        {
            throw new IllegalArgumentException("The arguments cannot be null.");
        }
        if (input.length != DIM)
        {
            throw new IllegalArgumentException("Input Point must have dimension " + DIM);
        }
        
        if (output.length != DIM)
        {
            throw new IllegalArgumentException("Output point must have dimension " + DIM);
        }
        
        //
        // Implementation of the evaluation.
        // f[k] = sum{_rotation[k][i]*input[i]}
        //
        for (int i = 0; i < DIM; i++)
        {
            // The output is zeroed first because it accumulates; this also means input and output
            // must not be the same array, or later rows would read overwritten values.
            output[i] = 0.0f;
            
            for (int j = 0; j < DIM; j++)
            {
                // The product is computed in double and narrowed to float on each compound
                // assignment.
                output[i] += (_rotation[i][j]*input[j]);
            }
        }
    }
    
    /**
     * Returns the size of the dimension of the input points.
     * @return Returns the input dimension of the rotation.
     */
    public int getInputDimension()
    {
        return DIM;
    }
    
    /**
     * Returns the dimension of the output 
     * point.
     * @return Returns the output dimension of the rotation.
     */
    public int getOutputDimension()
    {
        return DIM;
    }
    
    /**
     * Returns a copy of the array encoding the rotation.
     * @return Returns the rotation matrix.
     */
    public double[][] getArrayCopy()
    {
        // A deep copy is returned so callers cannot mutate the internal matrix.
        double[][] out = new double[DIM][DIM];
        for (int i = 0; i < DIM; i++)
        {
            for (int j = 0; j < DIM; j++)
            {
                out[i][j] = _rotation[i][j];
            }
        }
        return out;
    }
    
    /**
     * Returns the inverse of the rotation object.
     * @return Returns the inverse of this instance.
     */
    public Rotation2D getInverse()
    {
        double[][] out = new double[DIM][DIM];
        for (int i = 0; i < DIM; i++)
        {
            for (int j = 0; j < DIM; j++)
            {
                // For an orthogonal matrix the transpose is the inverse, so no general inversion
                // is needed.
                out[i][j] = _rotation[j][i];
            }
        }
        
        // Going through the constructor re-runs the orthogonality check on the transpose.
        return new Rotation2D(out);
    }
    
    
    //-----------------
    // Equality Methods.
    //-----------------

    
    //
    // Creates a string rendering of the rotation matrix of the form:
    // Rotation=[00 01; 10 11]
    //
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(PREFIX).append(OPEN_SYMBOL);
        
        // Every row but the last ends with a row separator; the last row is written apart from the
        // loop so the output has no trailing separator.
        for (int i = 0; i < (DIM - 1); i++)
        {
            for (int j = 0; j < (DIM - 1); j++)
            {
                buf.append(_rotation[i][j] + SEPARATOR1);
            }
            buf.append(_rotation[i][DIM-1]);
            buf.append(SEPARATOR2 + " ");
        }
        for (int j = 0; j < (DIM - 1); j++)
        {
            buf.append(_rotation[DIM - 1][j] + SEPARATOR1);
        }
        buf.append(_rotation[DIM - 1][DIM - 1] + CLOSE_SYMBOL);
        return buf.toString();
    }   
    

    
   /* (non-Javadoc)
    * @see java.lang.Object#equals(java.lang.Object)
    * Two rotations are equal if the mean absolute difference
    * of their matrix elements does not exceed EPSILON.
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
       if (!(obj instanceof Rotation2D))
       {
           return false;
       }

       //
       // Test the current field, rotation matrix.
       //
       Rotation2D test = (Rotation2D) obj;

       // Equality is approximate: the mean absolute element difference is compared with EPSILON,
       // so the relation is not transitive.
       double error = 0;
       for (int i = 0; i < DIM; i++)
       {
           for (int j = 0; j < DIM; j++)
           {
               error += Math.abs(_rotation[i][j] - test._rotation[i][j]);
           }
       }

       // Dividing by the element count makes the tolerance per element; with 4 elements, a total
       // difference of 4e-5 is still equal.
       error = error / (DIM*DIM);

       if (error > EPSILON)
       {
           return false;
       }
       return true;
   }   
   


}

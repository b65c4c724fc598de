package edu.ucla.loni.ccb.shape.math.functions;

import Jama.Matrix;
import edu.ucla.loni.ccb.shape.math.util.MathUtility;

/**
 * An abstraction defining a rotation.  This is a
 * three-dimensional instance of the function.
 * <P>A rotation is a function of the form f(x) = Rx, where the matrix
 * is orthogonal.  That is R R^T = I or equivalently,
 * R^T = R^-1.</P>
 * <P>In 3 dimensions, the rotation is encoded as a 3x3 matrix
 * r, with element r[i][j] in row i and column j.</P>
 * This object is immutable.
 */
public class Rotation3D 
    extends Rotation
{
    
    //-------------
    // Constants.
    //-------------
        
    /**
     * The dimension of the rotation.
     */
    protected static final int DIM = 3;
    
    
    //------------------
    // Member variables.
    //------------------
    
    protected double[][] _rotation;
   
   /**
    * This method computes the rotation matrix for the
    * given axis of rotation as
    * R = I + sin(a) K + (1 - cos(a)) K^2,
    * where K is the cross product matrix of the normalized axis.
    * @param axis the 3D axis of rotation.
    * @param angle the rotation angle.
    * @return Returns the appropriate rotation matrix.
    */
    public static double[][] computeRotationMatrix(double[] axis, double angle)
   {
       if (axis == null)
       {
           throw new IllegalArgumentException("The arguments cannot be null.");
       }
       if (Double.isInfinite(angle) || Double.isNaN(angle))
       {
           throw new IllegalArgumentException("The angle must be well-defined.");
       }
       if (axis.length != 3)
       {
           throw new IllegalArgumentException("Error, axis must have dimension 3");
       }
         
       //
       // Compute the norm of axis
       //
       double mag = Math.sqrt(axis[0]*axis[0] + axis[1]*axis[1] + axis[2]*axis[2]);
       
       // A zero axis cannot be normalized; a NaN component is not caught here and would pass on
       // through the division.
       if (mag == 0)
       {
           throw new IllegalArgumentException("Error, axis has magnitude zero.  " +
               "This does not define a rotation.");
       }
       
       // The axis is normalized so the cross-product matrix has unit scale, which the formula used
       // here needs.
       double x = axis[0]/mag;
       double y = axis[1]/mag;
       double z = axis[2]/mag;
       
       //
       // Compute the cross product matrix of the axis.
       //
       Matrix cp = new Matrix(3, 3, 0);
       // K is skew-symmetric with K v = axis x v, so K^2 together with sin and cos build the
       // rotation.
       cp.set(0, 1, -z);
       cp.set(1, 0, z);
       cp.set(0, 2, y);
       cp.set(2, 0, -y);
       cp.set(1, 2, -x);
       cp.set(2, 1, x);
       
       double sin = Math.sin(angle);
       double cos = Math.cos(angle);
       
       //
       // Compute each rotational component.
       //
       Matrix term2 = cp.times(sin);
       // For an axis of (0,0,1) and an angle of pi/2, R maps (1,0,0) to (0,1,0).
       Matrix term3 = (cp.times(cp)).times(1.0 - cos);
       Matrix R = Matrix.identity(3, 3).plus(term2).plus(term3);
       // getArray on the freshly built local Matrix is handed straight to the constructor, which
       // copies it.
       return R.getArray();
   }
    
   
   /**
    * This creates a rotation from the axis and angle of rotation.
    * @see #computeRotationMatrix(double[], double)
    * @param axis the axis of rotation (normalized internally).
    * @param angle the angle of rotation (radians).
    * @return Returns the rotation.
    */
    public static Rotation3D createFromAxisRotation(double[] axis, double angle)
   {
       return new Rotation3D(computeRotationMatrix(axis, angle));
   }
    
   /**
    * @see #createFromAxisRotation(double[], double)
    */
    public Rotation3D createFromAxisRotation(float[] axis, double angle)
    {
        // This overload is an instance method, so it needs an existing Rotation3D; it only widens
        // the axis to double and delegates.
        return createFromAxisRotation(MathUtility.toDoubleArray(axis), angle);
    }
    
    //--------------
    // Constructors.
    //--------------

    /**
     * The single-argument constructor initializes the
     * 3d rotation matrix.
     * @param rotation the rotation matrix.
     * @throws IllegalArgumentException if the rotation matrix
     * is not a 3x3, orthogonal matrix.
     */
    public Rotation3D(double[][] rotation)
    {
        if (rotation == null)
        {
            throw new IllegalArgumentException("The argument cannot be null.");
        }
        if ( (rotation.length != DIM) || (rotation[0].length != DIM))
        {
          throw new IllegalArgumentException("Array must have length 3 in both " +
                                             "dimensions.");  
        }
        // Round-off in the axis-angle formula stays well under EPSILON, so generated matrices pass
        // this check.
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
            // Output accumulates in place, so the input and output arrays must be distinct.
            output[i] = 0.0f;
            
            for (int j = 0; j < DIM; j++)
            {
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
    public Rotation3D getInverse()
    {
        double[][] out = new double[DIM][DIM];
        for (int i = 0; i < DIM; i++)
        {
            for (int j = 0; j < DIM; j++)
            {
                // The transpose is the inverse, and the constructor re-validates it.
                out[i][j] = _rotation[j][i];
            }
        }
        
        return new Rotation3D(out);
    }
    
    
    //-----------------
    // Equality Methods.
    //-----------------

    
    //
    // Creates a string rendering of the rotation matrix of the form:
    // Rotation=[00 01 02; 10 11 12; 20 21 22]
    //
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(PREFIX).append(OPEN_SYMBOL);
        
        // Rows are written with ";" between them and " " between elements, giving the form shown
        // above.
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
       if (!(obj instanceof Rotation3D))
       {
           return false;
       }

       //
       // Test the current field, rotation matrix.
       //
       Rotation3D test = (Rotation3D) obj;

       // Equality tolerates a mean element difference up to EPSILON, so nearly equal rotations
       // compare equal.
       double error = 0;
       for (int i = 0; i < DIM; i++)
       {
           for (int j = 0; j < DIM; j++)
           {
               error += Math.abs(_rotation[i][j] - test._rotation[i][j]);
           }
       }

       // Nine elements: a total absolute difference of 9e-5 still counts as equal.
       error = error / (DIM*DIM);

       if (error > EPSILON)
       {
           return false;
       }
       return true;
   }   
   


}

package edu.ucla.loni.ccb.shape.math.functions;

import Jama.Matrix;

/**
 * An abstraction defining a rotation.  It is a factory and
 * distinct class for each dimension.
 */
public abstract class Rotation
    implements IFunction
{
    
    //-------------
    // Constants.
    //-------------    
    
    
    /**
     * The matrix opening symbol.
     */
    protected static final String OPEN_SYMBOL = "[";
    
    /**
     * The matrix closing symbol.
     */
    protected static final String CLOSE_SYMBOL = "]";
    
    /**
     * The prefix of the object.
     */
    protected static final String PREFIX = "Rotation=";
    
    /**
     * The element separator within a row.
     */
    protected static final String SEPARATOR1 = " ";
    
    /**
     * The element separator between rows.
     */
    protected static final String SEPARATOR2 = ";";
    
    
    /**
     * The accepted error for equality.
     */
    protected static final double EPSILON = 1e-05;
    
    //------------------
    // Factory methods.
    //------------------
    
    /**
     * The static factory method used to produce one of the concrete
     * rotations.
     * @param matrix the rotation matrix.
     */
    public static Rotation factory(double[][] matrix)
    {
        if (matrix == null)
        {
            throw new IllegalArgumentException("The argument cannot be null");
        }
        // Only the row count selects the concrete class; each constructor then validates the
        // column count and orthogonality itself.
        if (matrix.length == 3)
        {
            return new Rotation3D(matrix);
        }
        else if (matrix.length == 2)
        {
            return new Rotation2D(matrix);
        }
        else 
        {
            throw new IllegalArgumentException("The matrix does not encode " +
                "a rotation matrix.");
        }
    }
    //-------------------
    // Convenience calls.
    //------------------- 
    
    //
    // The validate method checks that the rotation matrix
    // is square and orthogonal.  If it
    // is not, then it raises an IllegalArgumentException.
    // This produces the overhead of an allocation and
    // operations to test the orthogonality of the matrix
    // at each instantiation.
    //
    protected static void _validate(double[][] matrix)
    {
        if (matrix == null)
        {
            throw new IllegalArgumentException("The argument cannot be null.");
        }
        
        // Only the first row's length is compared; the concrete constructors check the shape
        // before calling this.
        if (matrix.length != matrix[0].length)
        {
            throw new IllegalArgumentException("Rotation matrix must be square");
        }
                
        Matrix R = new Matrix(matrix);
        // The Frobenius norm of I - R^T R is zero for an exact orthogonal matrix; EPSILON allows
        // rounding error in matrices built from sin and cos.
        double error = Matrix.identity(matrix.length, matrix.length).minus(
            R.transpose().times(R)).normF();
        // Reflections also pass this test, since only orthogonality is checked and not a
        // determinant of +1.
        if (error > EPSILON)
        {
            throw new IllegalArgumentException("Rotation matrix must be orthogonal, " +
                "error = " + error);
        }
    }
    
    //------------------------
    // Abstract/Default calls.
    //------------------------ 
    
    
    /**
     * Returns a copy of the array encoding the rotation.
     * @return Returns the rotation matrix.
     */
    public abstract double[][] getArrayCopy();
    
    /**
     * Returns the inverse of the rotation object.
     * @return Returns the inverse of this instance.
     */
    public abstract Rotation getInverse();
    
    
}

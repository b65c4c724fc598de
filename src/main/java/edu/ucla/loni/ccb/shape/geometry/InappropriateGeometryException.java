package edu.ucla.loni.ccb.shape.geometry;

/**
 * Thrown when a geometry does not allow the requested operation.
 */
public class InappropriateGeometryException extends Exception
    {
    /**
     * Fixed so serialized instances keep matching while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public InappropriateGeometryException(String message)
        {
        super(message);
        }
    }

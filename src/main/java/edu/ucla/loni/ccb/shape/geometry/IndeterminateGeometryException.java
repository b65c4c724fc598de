package edu.ucla.loni.ccb.shape.geometry;

/**
 * Thrown when a geometric result is not determined, such as a line lying in a plane.
 */
public class IndeterminateGeometryException extends Exception
    {
    /**
     * Fixed so serialized instances keep matching while the class is unchanged.
     */
    private static final long serialVersionUID = 1L;

    public IndeterminateGeometryException(String message)
        {
        super(message);
        }
    }

package edu.ucla.loni.ccb.shape.math.functions.exception;

/**
 * Thrown when a function is given a point of the wrong dimension.
 */
public class FunctionDimensionException extends IllegalArgumentException
{
    private static final long serialVersionUID = 1L;

    /**
     * As a subclass, it is caught by handlers for IllegalArgumentException.
     */
    public FunctionDimensionException(String message)
    {
        super(message);
    }
}

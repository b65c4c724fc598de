package edu.ucla.loni.ccb.shape.math;

/**
 * Thrown when a numerical method cannot produce its result.
 */
public class MathException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * A checked exception, so callers of geodesicMean must catch or declare it.
     */
    public MathException(String message)
    {
        super(message);
    }
}

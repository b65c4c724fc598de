package edu.ucla.loni.ccb.shape.math;

/**
 * Thrown when a measurement cannot be calculated for the data given.
 */
public class CalculationException extends MathException
{
    private static final long serialVersionUID = 1L;

    /**
     * Checked through MathException; it carries only a message.
     */
    public CalculationException(String message)
    {
        super(message);
    }
}

package edu.ucla.loni.ccb.shape.math.functions;

/**
 * A function whose partial derivatives are functions too.
 */
public interface IDifferentiableFunction extends IFunction
{
    /**
     * @return the partial derivative with respect to the input variable given.
     */
    public IDifferentiableFunction getPartial(int variable);
}

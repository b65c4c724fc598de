package edu.ucla.loni.ccb.parameterization;

/**
 * A class implementing this interface can create/read a block of parameters.
 */
public interface IParameterization<E> {
    /**
     * Creates the appropriate block of parameters to represent the given
     * object.
     */
    public ParameterBlock createParameterBlock (E obj);

    /**
     * Returns <I>true</I> if this parameterization can create the described
     * object from the given parameters.
     * 
     * @param blocks The parameters describing the object
     * @return <code>true</code> if the constructor can create the object from
     *         the blocks of parameters given, and <code>false</code> otherwise.
     */
    public boolean canConstruct (ParameterBlock blocks);

    /**
     * If this function is implemented, it should do its best to create the
     * described object from the given set of parameters.
     * 
     * @param blocks The blocks of input parameters describing the desired
     *            output. These can be thought of as an abstract syntax tree
     *            where the top level describes the output type.
     * @return The constructed object.
     */
    public E construct (ParameterBlock blocks);
}

package edu.ucla.loni.ccb.parameterization;

import java.util.LinkedList;

/**
 * An ordered list of parameters, such as those that describe one function.
 */
public class ParameterBlock extends LinkedList<Parameter> {
    private static final long serialVersionUID = 1L;

    public ParameterBlock() {
    }

    /**
     * Starts the block with this single parameter; more follow in list order.
     */
    public ParameterBlock(Parameter parameter) {
        add(parameter);
    }
}

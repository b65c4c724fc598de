/*
 * Converts BasisWendland objects to and from a single Parameter tagged with NAME and VERSION that
 * carries three floats: the input dimension, k and alpha. Two of the three values are integers
 * stored as floats, so construct rounds them back and createParameterBlock widens them.
 * canConstruct checks only the tag, while construct also enforces the parameter count and the
 * array length.
 */
package edu.ucla.loni.ccb.functions.basis.param;

import edu.ucla.loni.ccb.functions.basis.BasisWendland;
import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;

/**
 * Class with helper methods to parameterize/construct instances of BasisWendland.
 *
 *
 */
public class BasisWendlandParam implements IParameterization<BasisWendland> {

    /**
     * Name of BasisWendland
     */
    public static final String NAME = "BasisWendland";

    /**
     * Version of BasisWendland
     */
    public static final String VERSION = "1.0";

    /**
     * {@inheritDoc}
     */
    public boolean canConstruct(ParameterBlock values) {
        // Check name
        if (!values.getFirst().getName().equals(NAME)) {
            return false;
        }

        // Check version
        if (!values.getFirst().getVersion().equals(VERSION)) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public BasisWendland construct(ParameterBlock values) {
        // Check the number of input parameters
        if (values.size() != 1) {
            // Only single-parameter blocks are accepted, so a block that combines this function
            // with other parameters fails here.
            throw new IllegalArgumentException("The given parameter block must have one parameter.");
        }

        // Check the name
        Parameter par = values.getFirst();
        if (!par.getName().equals(NAME)) {
            throw new IllegalArgumentException("The given parameter block does not encode " + NAME);
        }
        // Check the version
        if (!par.getVersion().equals(VERSION)) {
            throw new IllegalArgumentException("The given parameter block does not match the version " + VERSION);
        }

        // Extract the parameters
        float[] parameters = par.getFloatParameters();

        // Verify the number of parameters
        if (parameters.length != 3) {
            // Arrays of any other length are rejected, including the two-value arrays used by
            // BasisRadialGaussParam.
            throw new IllegalArgumentException("Parameter array must be 3, not " + parameters.length);
        }

        int dim = Math.round(parameters[0]);
        // k is an integer carried as a float and is rounded like the dimension: 2.0 yields 2, and
        // 1.7 also yields 2.
        int k = Math.round(parameters[1]);
        float alpha = parameters[2];

        BasisWendland obj = new BasisWendland(dim, k, alpha);

        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public ParameterBlock createParameterBlock(BasisWendland object) {
        // Index 1 holds getK() and index 2 holds getA(), which construct reads back as alpha and
        // passes as the constructor's third argument.
        ParameterBlock block = new ParameterBlock(new Parameter(NAME, VERSION, new float[]{
                object.getInputDimension(), object.getK(), object.getA()}));

        return block;
    }
}

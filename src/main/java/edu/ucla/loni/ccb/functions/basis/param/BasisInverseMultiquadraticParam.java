/*
 * Converts BasisInverseMultiquadratic objects to and from a single Parameter tagged with NAME and
 * VERSION, whose float array holds the input dimension, c and mu in that order. canConstruct
 * checks only the tag. construct checks the tag again and also requires one parameter and three
 * values, so a true from canConstruct does not guarantee that construct succeeds.
 */
package edu.ucla.loni.ccb.functions.basis.param;

import edu.ucla.loni.ccb.functions.basis.BasisInverseMultiquadratic;
import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;

/**
 * Class with helper methods to parameterize/construct instances of BasisInverseMultiquadratic.
 *
 *
 */
public class BasisInverseMultiquadraticParam implements IParameterization<BasisInverseMultiquadratic> {

    /**
     * Name of BasisInverseMultiquadratic
     */
    public static final String NAME = "BasisInverseMultiquadratic";

    /**
     * Version of BasisInverseMultiquadratic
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

        // Reaching here means the name and version match; the length of the float array is not
        // inspected.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public BasisInverseMultiquadratic construct(ParameterBlock values) {
        // Check the number of input parameters
        if (values.size() != 1) {
            // A block with extra parameters is rejected rather than having only its first
            // parameter read.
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
            throw new IllegalArgumentException("Parameter array must be 3, not " + parameters.length);
        }

        // The dimension is carried as a float, so it is rounded back to an int: 2.0 gives 2, and a
        // drifted 2.6 would give 3.
        int inputDimension = Math.round(parameters[0]);
        float c = parameters[1];
        float mu = parameters[2];

        BasisInverseMultiquadratic obj = new BasisInverseMultiquadratic(inputDimension, c, mu);

        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public ParameterBlock createParameterBlock(BasisInverseMultiquadratic object) {
        // Values are written in the order construct reads them (dimension, c, mu), so a block
        // produced here passes construct's checks. The int dimension is widened to float.
        ParameterBlock block = new ParameterBlock(new Parameter(NAME, VERSION, new float[]{
                object.getInputDimension(), object.getC(), object.getMu()}));

        return block;
    }
}

/*
 * Converts BasisRadialGauss objects to and from a single Parameter tagged with NAME and VERSION
 * that carries two floats: the input dimension, then sigma. construct repeats the tag check done
 * by canConstruct and adds the block-size and array-length checks, throwing
 * IllegalArgumentException on any mismatch.
 */
package edu.ucla.loni.ccb.functions.basis.param;

import edu.ucla.loni.ccb.functions.basis.BasisRadialGauss;
import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;

/**
 * Class with helper methods to parameterize/construct instances of BasisRadialGauss.
 *
 *
 */
public class BasisRadialGaussParam implements IParameterization<BasisRadialGauss> {

    /**
     * Name of BasisRadialGauss
     */
    public static final String NAME = "BasisRadialGauss";

    /**
     * Version of BasisRadialGauss
     */
    public static final String VERSION = "1.0";

    /**
     * {@inheritDoc}
     */
    public boolean canConstruct(ParameterBlock values) {
        // Check name
        if (!values.getFirst().getName().equals(NAME)) {
            // Returns false instead of throwing, so BasisFunctionParam can move on to the next
            // parameterization in its list.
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
    public BasisRadialGauss construct(ParameterBlock values) {
        // Check the number of input parameters
        if (values.size() != 1) {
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
        if (parameters.length != 2) {
            // Exactly two values are needed; a longer array is rejected rather than truncated.
            throw new IllegalArgumentException("Parameter array must be 2, not " + parameters.length);
        }

        // Math.round rounds half up, so 1.5 becomes 2 and 1.49 becomes 1.
        int inputDimension = Math.round(parameters[0]);
        float sigma = parameters[1];

        BasisRadialGauss obj = new BasisRadialGauss(inputDimension, sigma);

        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public ParameterBlock createParameterBlock(BasisRadialGauss object) {
        // The int dimension is widened to float at index 0 and sigma goes at index 1, matching the
        // indexes construct reads.
        ParameterBlock block = new ParameterBlock(new Parameter(NAME, VERSION,
                new float[]{object.getInputDimension(), object.getSigma()}));

        return block;
    }
}

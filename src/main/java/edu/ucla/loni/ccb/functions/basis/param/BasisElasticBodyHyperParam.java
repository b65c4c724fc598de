package edu.ucla.loni.ccb.functions.basis.param;

import edu.ucla.loni.ccb.functions.basis.BasisElasticBodyHyper;
import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;

/**
 * Class with helper methods to parameterize/construct instances of BasisElasticBodyHyper.
 *
 *
 */
public class BasisElasticBodyHyperParam implements IParameterization<BasisElasticBodyHyper> {

    /**
     * Name of BasisElasticBodyHyper
     */
    public static final String NAME = "BasisElasticBodyHyper";

    /**
     * Version number of BasisElasticBodyHyper.
     */
    public static final String VERSION = "1.0";

    /**
     * Number of parameters defining BasisElasticBodyHyper
     */
    private static final int NUM_PARAM = 2;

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

        // Only the first parameter's name and version are checked, so this can report true for a
        // block that construct will still reject because of its size or array length.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public BasisElasticBodyHyper construct(ParameterBlock values) {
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
        if (parameters.length != NUM_PARAM) {
            throw new IllegalArgumentException("The given parameter array must have length " + NUM_PARAM + ", not "
                    + parameters.length);
        }

        // Extract the parameters
        int inputDimension = Math.round(parameters[0]);
        // The dimension travels as a float and is rounded back, so 2.6 becomes 3; values past the
        // int range saturate at Integer.MAX_VALUE or MIN_VALUE.
        float nu = parameters[1];

        // Create and return the object
        BasisElasticBodyHyper obj = new BasisElasticBodyHyper(inputDimension, nu);

        return obj;
    }

    /**
     * {@inheritDoc}
     */
    public ParameterBlock createParameterBlock(BasisElasticBodyHyper object) {
        // Create array of parameters
        float[] val = new float[2];
        // Element order must match construct: index 0 is the dimension, index 1 is nu, narrowed to
        // float.
        val[0] = object.getInputDimension();
        val[1] = (float) object.getNu();

        // Create a parameter block
        ParameterBlock block = new ParameterBlock(new Parameter(NAME, VERSION, val));

        return block;
    }
}

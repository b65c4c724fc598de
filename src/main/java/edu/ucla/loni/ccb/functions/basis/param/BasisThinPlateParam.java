package edu.ucla.loni.ccb.functions.basis.param;

import edu.ucla.loni.ccb.functions.basis.BasisThinPlate;
import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;

/**
 * Class with helper methods to parameterize/construct instances of BasisThinPlate.
 *
 *
 */
public class BasisThinPlateParam implements IParameterization<BasisThinPlate> {

    /**
     * Name of BasisThinPlate
     */
    public static final String NAME = "BasisThinPlate";

    /**
     * Version number of BasisThinPlate.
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

        // Only the first parameter's name and version are checked, so a block with an unsupported
        // dimension still passes here and fails in construct.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public BasisThinPlate construct(ParameterBlock values) {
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
        if (parameters.length != 1) {
            throw new IllegalArgumentException("Paramters array should have length one.");
        }

        // Extract the parameters
        int dim = Math.round(parameters[0]);

        // Only dimensions 1 to 3 are accepted after rounding, so 3.4 gives 3 and is built while
        // 0.4 gives 0 and is rejected.
        if (dim <= 3 && dim >= 1) {
            return new BasisThinPlate(dim);
        }

        throw new IllegalArgumentException("Dimension " + dim + " is not implemented.");
    }

    /**
     * {@inheritDoc}
     */
    public ParameterBlock createParameterBlock(BasisThinPlate object) {
        // Create array of parameters
        float[] val = new float[1];
        // The single element is the input dimension that construct reads back and range-checks.
        val[0] = object.getInputDimension();

        // Create a parameter block
        ParameterBlock block = new ParameterBlock(new Parameter(NAME, VERSION, val));

        return block;
    }
}

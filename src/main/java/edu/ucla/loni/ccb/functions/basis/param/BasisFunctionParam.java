package edu.ucla.loni.ccb.functions.basis.param;

import edu.ucla.loni.ccb.functions.basis.BasisElasticBodyHyper;
import edu.ucla.loni.ccb.functions.basis.BasisElasticBodyLinear;
import edu.ucla.loni.ccb.functions.basis.BasisFunctionType;
import edu.ucla.loni.ccb.functions.basis.BasisInverseMultiquadratic;
import edu.ucla.loni.ccb.functions.basis.BasisRadialGauss;
import edu.ucla.loni.ccb.functions.basis.BasisThinPlate;
import edu.ucla.loni.ccb.functions.basis.BasisWendland;
import edu.ucla.loni.ccb.functions.basis.IBasisFunction;
import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;

/**
 * Helper class about how to parameterize different basis functions. This class is designed to take on the persona of
 * any of the basis functions.
 *
 *
 */
public class BasisFunctionParam implements IParameterization<IBasisFunction> {

    /**
     * Parametrization objects for individual functions, indexed by basis function type.
     */
    private static IParameterization[] _params = null;

    /**
     * Create the object for parametrizing objects.
     */
    private static void _createParameterizations() {
        // Allocate the parameters
        _params = new IParameterization[BasisFunctionType.values().length];

        // Allocate each of the generators
        _params[BasisFunctionType.ELASTIC_HYPERBOLIC.ordinal()] = new BasisElasticBodyHyperParam();
        // Each slot is indexed by enum ordinal, so a new BasisFunctionType constant needs its
        // entry here; an empty slot stays null and the loops in construct and canConstruct would
        // throw a NullPointerException on it.
        _params[BasisFunctionType.ELASTIC_LINEAR.ordinal()] = new BasisElasticBodyLinearParam();
        _params[BasisFunctionType.INVERSE_MULTIQUADRATIC.ordinal()] = new BasisInverseMultiquadraticParam();
        _params[BasisFunctionType.RADIAL_GAUSSIAN.ordinal()] = new BasisRadialGaussParam();
        _params[BasisFunctionType.THIN_PLATE.ordinal()] = new BasisThinPlateParam();
        _params[BasisFunctionType.WENDLAND.ordinal()] = new BasisWendlandParam();
    }

    /**
     * {@inheritDoc}
     */
    public IBasisFunction construct(ParameterBlock values) {
        // Create the generators if necessary
        if (_params == null) {
            // The table is filled lazily without synchronization; two threads may both build it,
            // which only wastes work because the entries carry no state beyond their constants.
            _createParameterizations();
        }

        // Step through all generators to find matches
        for (IParameterization param : _params) {
            // The first match in ordinal order wins; since every entry checks a distinct name, at
            // most one should match.
            if (param.canConstruct(values)) {
                // Errors about block size or array length from the matching entry propagate here
                // rather than falling through to the next entry.
                return (IBasisFunction) param.construct(values);
            }
        }

        // Throw an exception
        throw new RuntimeException("The given parameter block does not encode an object that can be created by this "
                + "factory.");
    }

    /**
     * {@inheritDoc}
     */
    public boolean canConstruct(ParameterBlock values) {
        // Create the generators if necessary
        if (_params == null) {
            _createParameterizations();
        }

        // Step through all generators to see if one can do the job
        for (IParameterization param : _params) {
            if (param.canConstruct(values)) {
                return true;
            }
        }

        // If no one can construct, then return false
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public ParameterBlock createParameterBlock(IBasisFunction object) {
        // Create all necessary objects if necessary
        if (_params == null) {
            _createParameterizations();
        }

        ParameterBlock block;

        // Check the basis object and give back a parameter block
        if (object instanceof BasisElasticBodyHyper) {
            // The instanceof chain selects the entry; if one basis class ever extends another, the
            // subclass test must come first or the parent's encoding is used.
            block = _params[BasisFunctionType.ELASTIC_HYPERBOLIC.ordinal()]
                    .createParameterBlock(object);
        } else if (object instanceof BasisElasticBodyLinear) {
            block = _params[BasisFunctionType.ELASTIC_LINEAR.ordinal()]
                    .createParameterBlock(object);
        } else if (object instanceof BasisInverseMultiquadratic) {
            block = _params[BasisFunctionType.INVERSE_MULTIQUADRATIC.ordinal()]
                    .createParameterBlock(object);
        } else if (object instanceof BasisWendland) {
            block = _params[BasisFunctionType.WENDLAND.ordinal()]
                    .createParameterBlock(object);
        } else if (object instanceof BasisRadialGauss) {
            block = _params[BasisFunctionType.RADIAL_GAUSSIAN.ordinal()]
                    .createParameterBlock(object);
        } else if (object instanceof BasisThinPlate) {
            block = _params[BasisFunctionType.THIN_PLATE.ordinal()]
                    .createParameterBlock(object);
        } else {
            // Null also ends up here, since instanceof is false for null.
            throw new RuntimeException("The given object cannot be encoded by this class.");
        }

        return block;
    }
}

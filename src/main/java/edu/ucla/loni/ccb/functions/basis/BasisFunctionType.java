package edu.ucla.loni.ccb.functions.basis;

/**
 * Enumeration of the different types of basis functions this class provides to the user.
 */
public enum BasisFunctionType {
    /**
     * Each constant must have a case in BasisFunctionFactory.create, or creation throws.
     */
    ELASTIC_HYPERBOLIC, ELASTIC_LINEAR, INVERSE_MULTIQUADRATIC, RADIAL_GAUSSIAN, THIN_PLATE, WENDLAND
}

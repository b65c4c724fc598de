/*
 * Builds a basis function of the requested type and dimension using that class's default
 * parameters. Each constructor still checks the dimension and throws IllegalArgumentException if
 * it rejects it.
 */
package edu.ucla.loni.ccb.functions.basis;

/**
 * Class to create basis functions by type.
 *
 * @see BasisFunctionType
 */
public final class BasisFunctionFactory {
    /**
     * A null type makes the enum switch throw NullPointerException. The default branch is reached
     * only by an enum constant that has no case here.
     */
    public static IBasisFunction create(BasisFunctionType type, int dim) {
        switch(type) {
            case ELASTIC_HYPERBOLIC:
                return new BasisElasticBodyHyper(dim, BasisElasticBodyHyper.NU_DEFAULT);
            case ELASTIC_LINEAR:
                return new BasisElasticBodyLinear(dim, BasisElasticBodyLinear.NU_DEFAULT);
            case INVERSE_MULTIQUADRATIC:
                return new BasisInverseMultiquadratic(dim, BasisInverseMultiquadratic.DEFAULT_C, BasisInverseMultiquadratic.DEFAULT_MU);
            case RADIAL_GAUSSIAN:
                return new BasisRadialGauss(dim, BasisRadialGauss.DEFAULT_SIGMA);
            case THIN_PLATE:
                return new BasisThinPlate(dim);
            case WENDLAND:
                return new BasisWendland(dim, BasisWendland.DEFAULT_K, BasisWendland.DEFAULT_A);            
            default:
                throw new RuntimeException("Unimplemented type: " + type);
        }
    }

    private BasisFunctionFactory() {}
}

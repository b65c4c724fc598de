package edu.ucla.loni.ccb.parameterization;

import java.util.Objects;

/**
 * Encodes a set of (floating) parameters under a name and a version.
 */
public class Parameter {
    /**
     * Float parameters compare equal within this absolute tolerance, since values pass through
     * text and float narrowing.
     */
    private static final double EPSILON = 1e-5;

    private String _name;
    private String _version;
    private float[] _floatParameters;

    /**
     * Creates a block of parameters for the given name, version and set of
     * parameters.
     * 
     * @param name
     * @param version
     * @param parameters
     */
    public Parameter (String name, String version, float[] parameters) {
        _name = name;
        _version = version;
        _floatParameters = parameters;
    }

    /**
     * Returns the name of the function.
     */
    public String getName () {
        return _name;
    }

    /**
     * Returns the version of this function.
     */
    public String getVersion () {
        return _version;
    }

    /**
     * Returns the list of floating point parameters.
     */
    public float[] getFloatParameters () {
        return _floatParameters;
    }

    /**
     * Prints out meta-data of the object
     */
    public String toString () {
        return "[Name: " + getName() + ", Version: " + getVersion() + "]";
    }

    /**
     * Checks for equality between two parameters.
     */
    public boolean equals (Object o) {
        if (o == this) {
            return true;
        }
        /* Check for object type */
        if (!(o instanceof Parameter)) {
            return false;
        }
        Parameter param = (Parameter) o;

        /* Check for equality of meta-data */
        if (!Objects.equals(getName(), param.getName())) {
            return false;
        }
        if (!Objects.equals(param.getVersion(), getVersion())) {
            return false;
        }

        /* Check for equality of floating point data */
        float[] thisParams = getFloatParameters();
        float[] inputParams = param.getFloatParameters();
        // A null parameter array on either side throws here rather than returning false.
        if (thisParams.length != inputParams.length) {
            return false;
        }
        for (int i = 0; i < thisParams.length; i++) {
            // With a tolerance this is not transitive, and no hashCode is shown to match it.
            if (Math.abs(thisParams[i] - inputParams[i]) > EPSILON) {
                return false;
            }
        }

        if (!getName().equals(param.getName())) {
            return false;
        }

        if (!getVersion().equals(param.getVersion())) {
            return false;
        }

        return true;
    }
}

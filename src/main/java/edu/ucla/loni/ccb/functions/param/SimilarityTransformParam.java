/*
 * Converts between a similarity transform (uniform scale, rotation, translation) and one named,
 * versioned parameter of floats laid out as scale, then translation, then the rotation matrix
 * column by column. construct checks the name, version and length, infers the dimension from the
 * length and rebuilds the three parts. createParameterBlock writes the same layout, so a transform
 * it writes reads back through construct with its values narrowed to float.
 */
package edu.ucla.loni.ccb.functions.param;

import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;
import edu.ucla.loni.ccb.shape.math.functions.Rotation;
import edu.ucla.loni.ccb.shape.math.functions.Scale;
import edu.ucla.loni.ccb.shape.math.functions.SimilarityTransform;
import edu.ucla.loni.ccb.shape.math.functions.Translation;

/**
 * Implementation of the Generalized Procrustes Warp. The moving points are
 * scaled, rotated and translated.
 */
public class SimilarityTransformParam 
        implements IParameterization<SimilarityTransform> {
    /**
     * The name and version written into every parameter this class produces and required of every
     * parameter it reads.
     */
    public static final String NAME = "GeneralizedProcrustesWarp";
    public static final String VERSION = "1.0";

    /**
     * Implements the interface.
     */
    public boolean canConstruct (ParameterBlock blocks) {
        Parameter def = blocks.getFirst();
        // Only the first parameter is inspected here; construct further requires that it be the
        // block's only parameter.
        if (def.getName().equals(NAME) && def.getVersion().equals(VERSION)) {
            return true;
        }
        return false;
    }

    /**
     * Implements the interface.
     */
    public SimilarityTransform construct (ParameterBlock block) {
        if (block == null) {
            throw new IllegalArgumentException(
                    "The arguments cannot be null");
        }
        if (block.size() != 1) {
            throw new IllegalArgumentException(
                    "The given parameter block must have one parameter.");
        }
        Parameter def = block.getFirst();

        if (!def.getName().equals(NAME)) {
            throw new IllegalArgumentException(
                    "The given parameter block does not encode " + NAME);
        }
        if (!def.getVersion().equals(VERSION)) {
            throw new IllegalArgumentException(
                    "The given parameter block does not match the version "
                            + VERSION);
        }
        float[] parameters = def.getFloatParameters();

        // Search for the dimension N with N*(N+1)+1 parameters, starting at N = 2
        int dim = 1;
        int cnt = 0;
        // Grows dim until 1+dim*(dim+1) reaches the array length: 7 values stop at dim 2 with cnt
        // 7, and 13 values stop at dim 3, while 10 values step from cnt 7 past to 13 and are
        // rejected below.
        while (cnt < parameters.length) {
            dim++;
            cnt = 1 + dim * (dim + 1);
        }
        if (cnt != parameters.length) {
            throw new IllegalArgumentException(
                    "The given parameter array does not define a "
                            + "Generalized Procrustes Warp.  It must have "
                            + "length N*(N+1)+1");
        }

        // Index 0 is the scale factor, passed to Scale along with the dimension; indices 1 to dim
        // are the translation.
        Scale scale = new Scale(parameters[0], dim);
        double[] translation = new double[dim];
        for (int i = 0; i < dim; i++)
            translation[i] = parameters[1 + i];
        Translation trans = new Translation(translation);

        double[][] rotation = new double[dim][dim];
        for (int i = 0; i < dim; i++) {
            for (int j = 0; j < dim; j++) {
                // The rotation starts at index 1+dim and is stored column-major, so in 2-D
                // rotation[1][0] comes from index 1+2+2*0+1 = 4 and rotation[0][1] from index 5.
                rotation[i][j] = parameters[1 + dim + dim * j + i];
            }
        }
        Rotation rot = Rotation.factory(rotation);

        return new SimilarityTransform(scale, rot, trans);
    }

    /**
     * Implements the interface.
     */
    public ParameterBlock createParameterBlock (SimilarityTransform warp) {
        int dim = warp.getInputDimension();

        double[] parameters = new double[1 + dim * (1 + dim)]; // Number of
        // parameters

        // Set the scale and translation parameters
        double[] translation = warp.getTranslation().getArrayCopy();
        double[][] rotation = warp.getRotation().getArrayCopy();
        parameters[0] = warp.getScale().getScalar();
        for (int i = 0; i < dim; i++) {
            parameters[1 + i] = translation[i];
        }

        // Set the rotation parameters
        for (int i = 0; i < dim; i++) {
            for (int j = 0; j < dim; j++) {
                // Uses the same column-major index as construct, which is what lets the block be
                // read back into the same rotation.
                parameters[1 + dim + dim * j + i] = rotation[i][j];
            }
        }

        /* Convert the double parameters to floats */
        float[] fparameters = new float[parameters.length];
        // Parameters hold floats, so each double is narrowed here and loses any precision beyond
        // float.
        for (int i = 0; i < parameters.length; i++) {
            fparameters[i] = (float) parameters[i];
        }

        return new ParameterBlock(new Parameter(NAME, VERSION,
                fparameters));
    }
}

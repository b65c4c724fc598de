package edu.ucla.loni.ccb.shape.geometry.transformations;

import edu.ucla.bmap.air.AIRLinearTransformation;

import java.io.IOException;
import java.io.InputStream;

/**
 * The linear transformation of an AIR (.air) file, read by AIRLinearTransformation.
 */
public class AIRLinearCoordinateTransformation implements ICoordinateTransformation {
    private AIRLinearTransformation _transformation;

    public AIRLinearCoordinateTransformation(InputStream inputStream) throws IOException {
        // The stream is read here, so read errors come out of this constructor as IOException.
        _transformation = new AIRLinearTransformation(inputStream);
    }
}

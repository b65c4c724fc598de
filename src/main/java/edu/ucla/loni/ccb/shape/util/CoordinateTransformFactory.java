package edu.ucla.loni.ccb.shape.util;

import edu.ucla.loni.ccb.shape.geometry.transformations.AIRLinearCoordinateTransformation;
import edu.ucla.loni.ccb.shape.geometry.transformations.ICoordinateTransformation;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>This class provides the methods used to creat coordinate transformation objects.</p>
 * 
 *
 */
public class CoordinateTransformFactory {

  /**
   * <p>Returns a AIR linear coordinate transformation instance according to the given stream.</p>
   * 
   * @param inputStream input stream.
   * @return ICoordinateTransformation instance.
   * @throws IOException file can not be properly read.
   */
  public static ICoordinateTransformation AIRLinearTransform(InputStream inputStream) throws IOException {
    // The stream is read by the transformation constructor; any IOException from it is passed on
    // unchanged.
    return new AIRLinearCoordinateTransformation(inputStream);
  }

}

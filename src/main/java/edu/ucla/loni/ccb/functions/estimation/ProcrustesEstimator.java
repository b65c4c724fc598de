package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.discretedata.util.PrimitiveMathUtil;
import edu.ucla.loni.ccb.shape.math.ArithmeticAverage;
import edu.ucla.loni.ccb.shape.math.functions.EuclideanTransform;
import edu.ucla.loni.ccb.shape.math.functions.MapLoop;
import edu.ucla.loni.ccb.shape.math.functions.Rotation;
import edu.ucla.loni.ccb.shape.math.functions.Translation;
import Jama.Matrix;
import Jama.SingularValueDecomposition;

/**
 * Computes the Procrustes best fit rigid transform between two ordered point sets of equal cardinality.
 * Deformations are not allowed.
 * <p>
 * Points in the sets may be either 2D or 3D but must have the same dimension
 */
public class ProcrustesEstimator implements IFunctionEstimator {
  public ProcrustesEstimator() { /* do nothing */ }

  public String getName() {
    return "Procrustes";
  }

  public String getDescription() {
    return "This estimates a 2D or 3D euclidean (rigid) transform using the procrustes method";
  }

  /**
   * Computes the Procrustes best fit rigid body transform between two ordered point sets
   * of equal cardinality.
   */
  public EuclideanTransform estimate(LandmarkSetPair pair) {
    if (pair == null) {
      throw new IllegalArgumentException("The argument cannot be null.");
    }

    // extract the landmarks from the data structure
    float[][] reference = pair.getReference().toDimNumArray();
    float[][] target = pair.getTarget().toDimNumArray();

    // The arrays are dimension-major: reference.length is the point dimension and
    // reference[0].length the point count, so n here counts coordinates; an empty reference array
    // throws here.
    int n = reference.length;
    int pointDimension = reference[0].length;    // this is the number of equations we have.
    float[] buffer = new float[n];
    float[] offset = new float[n];
    float[][] bufferArray = new float[n][pointDimension];
    // remove the center of the mass from the points and transpose to get the point matrix
    for (int i = 0; i < n; i++) {
      // Each row holds one coordinate of every point, so its average is one component of the
      // centroid.
      buffer[i] = new ArithmeticAverage().average(target[i]);
    }
    // compute a translation function to the origin and associated matrix
    Translation t1 = new Translation(buffer);
    // Subtracting the centroid before the SVD makes the rotation fit independent of translation.
    new MapLoop(t1.getInverse()).evaluate(target, bufferArray);
    // now convert it to java matrix form and transpose it
    Matrix a = new Matrix(PrimitiveMathUtil.toDoubleArray(bufferArray)).transpose();

    // process the reference array in the same manner
    for (int i = 0; i < n; i++) {
      buffer[i] = new ArithmeticAverage().average(reference[i]);
    }
    Translation t2 = new Translation(buffer);
    new MapLoop(t2.getInverse()).evaluate(reference, bufferArray);
    Matrix b = new Matrix(PrimitiveMathUtil.toDoubleArray(bufferArray)).transpose();

    // get the singular value decomposition of a' * b
    SingularValueDecomposition svd = a.transpose().times(b).svd();
    // compute the matrix V * U', and transpose to inverse the reference frames, i.e. get from my perspective to
    // yours, which is the order of the points
    Rotation r = Rotation.factory(svd.getV().times(svd.getU().transpose()).transpose().getArray());
    // now that i've computed my best guess transform to yours just apply it to the original points
    r.evaluate(t2.getFloatArrayCopy(), buffer);

    // compute the transform from my origin to your origin
    t1.getInverse().evaluate(buffer, offset);
    // The inverse is taken so that the returned transform applies the rotation and then moves the
    // rotated reference centroid onto the target centroid.
    Translation t = new Translation(offset).getInverse();

    return new EuclideanTransform(r, t);
  }
}

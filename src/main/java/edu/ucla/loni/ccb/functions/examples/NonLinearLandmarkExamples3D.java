package edu.ucla.loni.ccb.functions.examples;

import edu.ucla.loni.ccb.functions.estimation.LandmarkOperations;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSetPair;
import edu.ucla.loni.ccb.shape.Shape;

/**
 * Test landmark cases to test solving for the non-linear 3D mapping.
 */
public abstract class NonLinearLandmarkExamples3D {

  /**
   * Test case to demonstrate the non-linear fit.
   *
   * @param length the side length of the warp
   * @return a pair of ordered landmark sets, the first set is the source (reference) and the second is the target
   * which the reference set will be fitted upon.
   */
  public static LandmarkSetPair generateSimpleWarpLandmarks(float length) {
    if (length <= 0) {
      throw new IllegalArgumentException("Error, length must be positive.");
    }
    float r = length / 2.0F;

    int dimension = 3;
    int nPoints = 5;

    float[][] reference = new float[dimension][nPoints];
    float[][] target = new float[dimension][nPoints]; // 3D warp

    reference[0] = new float[]{r, -r, r, r, -r, -r, r, -r, +0.0F};
    reference[1] = new float[]{r, r, -r, r, -r, r, -r, -r, +0.0F};
    reference[2] = new float[]{r, r, r, -r, r, -r, -r, -r, +0.0F};
    target[0] = new float[]{r, -r, r, r, -r, -r, r, -r, r / 2};
    target[1] = new float[]{r, r, -r, r, -r, r, -r, -r, +0.0F};    // move the center point along x
    target[2] = new float[]{r, r, r, -r, r, -r, -r, -r, +0.0F};

    return LandmarkOperations.constructFromDimNumArray(reference, target);
  }

  /**
   * Constructs a landmark pair where the reference set is the surface of a cube and the target set is a sphere
   * projected using isovolumetric transform.
   *
   * @param n      the number of points along each edge of the cube, can expect to generate (6 * n * n) points
   * @param length the length of each edge of the cube
   * @return a pair of corresponding sets of three dimensional landmarks
   */
  public static LandmarkSetPair generateCubeToSphereWarpLandmarks(int n, float length) {
    if (n <= 0) {
      throw new IllegalArgumentException("Error, number of points must be positive.");
    }
    if (length <= 0) {
      throw new IllegalArgumentException("Error, length must be positive.");
    }

    Shape cube = LandmarkWarpUsageExamples.generateCube(n, length);
    float[][] cubePoints = cube.getVertices().getPoints();

    float r = length / 2.0F;

    // construct isovolumetric transformation of the cube onto the sphere.
    int nPoints = cubePoints[0].length; // number of points
    float[][] spherePoints = new float[3][nPoints];
    for (int i = 0; i < nPoints; i++) {
      // Cube vertices include the generateCube smudge, so the normalised coordinates slightly
      // exceed 1 on the faces.
      float xc = cubePoints[0][i] / r;
      float yc = cubePoints[1][i] / r;
      float zc = cubePoints[2][i] / r;

      // With unit-cube coordinates the square root arguments stay positive; a corner (1,1,1) gives
      // 1/3 in each.
      float xs = (float) Math.sqrt(1 - (yc * yc) / 2.0F - (zc * zc) / 2.0F + (yc * yc * zc * zc) / 3.0F);
      float ys = (float) Math.sqrt(1 - (zc * zc) / 2.0F - (xc * xc) / 2.0F + (xc * xc * zc * zc) / 3.0F);
      float zs = (float) Math.sqrt(1 - (xc * xc) / 2.0F - (yc * yc) / 2.0F + (yc * yc * xc * xc) / 3.0F);

      spherePoints[0][i] = (xc) * (xs) * r;
      spherePoints[1][i] = (yc) * (ys) * r;
      spherePoints[2][i] = (zc) * (zs) * r;
    }

    return LandmarkOperations.constructFromDimNumArray(cubePoints, spherePoints);
  }
}

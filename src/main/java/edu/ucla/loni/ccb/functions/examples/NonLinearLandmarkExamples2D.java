package edu.ucla.loni.ccb.functions.examples;

import edu.ucla.loni.ccb.functions.estimation.LandmarkOperations;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSetPair;

/**
 * Test landmark cases to test solving for the non-linear 2D mapping.
 */

public abstract class NonLinearLandmarkExamples2D {
  /**
   * Generates a 2D pair of landmark sets which produces of a single non-linear deformation of a point on a line.
   *
   * @param length the side length of the warp
   * @return a pair of ordered landmark sets containing a landmark point set and a warped version of that point set.
   */
  public static LandmarkSetPair generateSimpleWarpLandmarks(float length) {
    int dimension = 2;
    int nPoints = 5;
    float r = length / 2.0F;
    // The centre landmark moves by half of r, e.g. length 4 gives r = 2 and a shift of 1.
    float smudge = r / 2.0F;

    float[][] reference = new float[dimension][nPoints];
    float[][] target = new float[dimension][nPoints]; // 2D warp

    reference[0] = new float[]{r, r, -r, -r, +0.0F};
    reference[1] = new float[]{r, -r, -r, r, +0.0F};
    target[0] = new float[]{r, r, -r, -r, smudge};
    target[1] = new float[]{r, -r, -r, r, +0.0F};    // move the center point along x

    return LandmarkOperations.constructFromDimNumArray(reference, target);
  }

  /**
   * Generates a landmark pair which performs a radial scaling warp on r2.
   * <p>
   * The warp takes a circle centered at the origin with n points into a star shape scaled
   * by a specified scaling factor.
   *
   * @param n       the number of points on the circle (the number of antilobes and lobes on the star)
   * @param radius  the radius of the source circle
   * @param scaling the scaling factor to apply to the vertices of the star.  This factor must be in the
   *                interval (0, 1).
   * @return a pair of ordered landmark sets containing a landmark point set and a warped version of that point set.
   */
  public static LandmarkSetPair generateStarWarpLandmarks(int n, float radius, float scaling) {
    if (radius <= 0) {
      throw new IllegalArgumentException("Error, radius must be positive.");
    }
    if (n <= 0) {
      throw new IllegalArgumentException("Error, must have a positive number of points.");
    }
    if (scaling <= 0 || scaling >= 1) {
      throw new IllegalArgumentException("Error, scaling factor must be in the interval (0,1).");
    }

    int dimension = 2;

    float[][] reference = new float[dimension][n];
    float[][] target = new float[dimension][n];

    // generate a circle of the given radius centered at the origin with n points on its edge
    for (int i = 0; i < n; i++) {
      double theta = 2.0 * Math.PI * i / n;
      reference[0][i] = radius * (float) Math.cos(theta);
      reference[1][i] = radius * (float) Math.sin(theta);

      // scale along each radius a scaling factor amount to create a regular star shape from the source circle.
      float rr = i % 2 == 0 ? 1.0F / scaling * radius : radius * scaling;

      target[0][i] = rr * (float) Math.cos(theta);
      target[1][i] = rr * (float) Math.sin(theta);
    }

    // Create a landmark pair from the generated landmarks.
    return LandmarkOperations.constructFromDimNumArray(reference, target);
  }

  /**
   * Constructs a landmark correspondence which maps the edge of a square onto a circle.
   * <p>
   * The generated landmark pair can be used to perform a square to circle warping by estimating a best fit landmark
   * warping of the generated landmark
   *
   * @param n      the number of points on each side of the square
   * @param length the length of a side
   * @return a pair of ordered landmark sets containing a landmark point set and a warped version of that point set.
   */
  public static LandmarkSetPair generateSquareToCircleWarpLandmarks(int n, float length) {
    if (n <= 0) {
      throw new IllegalArgumentException("Error, number of points must be positive.");
    }
    if (length <= 0) {
      throw new IllegalArgumentException("Error, length must be positive.");
    }

    // n = 1 passes the check but divides by zero here and yields no points.
    float delta = length / (n - 1);
    int nPoints = 4 * (n - 1);

    int dimension = 2;
    float r = length / 2.0F;

    // construct the square from points
    float[][] square = new float[dimension][nPoints];
    // Each side walks n-1 points clockwise starting at a corner, so every corner appears only
    // once.
    for (int i = 0; i < n - 1; i++) {
      square[0][i + 0 * (n - 1)] = i * delta - r;
      square[1][i + 0 * (n - 1)] = r;
      square[0][i + 1 * (n - 1)] = r;
      square[1][i + 1 * (n - 1)] = -i * delta + r;
      square[0][i + 2 * (n - 1)] = -i * delta + r;
      square[1][i + 2 * (n - 1)] = -r;
      square[0][i + 3 * (n - 1)] = -r;
      square[1][i + 3 * (n - 1)] = i * delta - r;
    }

    // normalize the position of each point and then map to the circle.
    float[][] circle = new float[dimension][nPoints];
    for (int i = 0; i < nPoints; i++) {
      float xc = square[0][i] / r;
      float yc = square[1][i] / r;
      // This square to disc mapping keeps the corners on the circle of radius r: at xc = yc = 1
      // each coordinate becomes r times the square root of 1/2.
      circle[0][i] = (float) (r * xc * Math.sqrt(1 - (yc * yc) / 2.0F));
      circle[1][i] = (float) (r * yc * Math.sqrt(1 - (xc * xc) / 2.0F));
    }

    // Create a landmark pair from the generated landmarks.
    return LandmarkOperations.constructFromDimNumArray(square, circle);
  }

  /**
   * Constructs a folding landmark set where a horizontal line is deformed into a v shape via warp.
   * <p>
   * The generated landmark pair can be used to perform a paper folding type warping by estimating a best fit landmark
   * warping of the generated landmark set.
   *
   * @param length the length of the landmarks that will be folded
   * @return a pair of ordered landmark sets containing a landmark point set and a warped version of that point set.
   */
  public static LandmarkSetPair generateFoldingWarpLandmarks(float length) {
    if (length <= 0.0F) {
      throw new IllegalArgumentException("Error, length must be positive.");
    }

    int dimension = 2;
    int nPoints = 6;
    float r = length / 2.0F;
    // The two middle landmarks swap x positions (-r/2 and r/2), which folds the line over itself.
    float smudge = r / 2.0F;

    float[][] reference = new float[dimension][nPoints];
    float[][] target = new float[dimension][nPoints];

    // These rows hold nine points though nPoints is 5; the array literals replace the allocated
    // rows.
    reference[0] = new float[]{r, r, -r, -r, -smudge, +smudge};
    reference[1] = new float[]{r, -r, -r, r, 0.0F, 0.0F};
    target[0] = new float[]{r, r, -r, -r, smudge, -smudge};
    target[1] = new float[]{r, -r, -r, r, 0.0F, 0.0F};

    // Create a landmark pair from the generated landmarks.
    return LandmarkOperations.constructFromDimNumArray(reference, target);
  }
}

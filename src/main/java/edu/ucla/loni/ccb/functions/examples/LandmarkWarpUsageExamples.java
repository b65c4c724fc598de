package edu.ucla.loni.ccb.functions.examples;

import edu.ucla.loni.ccb.discretedata.io.ArrayIO;
import edu.ucla.loni.ccb.functions.SplineBasisTransform;
import edu.ucla.loni.ccb.functions.app.FunctionAppUtil;
import edu.ucla.loni.ccb.functions.basis.BasisElasticBodyHyper;
import edu.ucla.loni.ccb.functions.basis.BasisFunctionType;
import edu.ucla.loni.ccb.functions.estimation.FunctionEstimatorFactory;
import edu.ucla.loni.ccb.functions.estimation.LandmarkOperations;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSet;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSetPair;
import edu.ucla.loni.ccb.functions.estimation.SplineBasisEstimator;
import edu.ucla.loni.ccb.functions.io.FunctionIO;
import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.ShapeImpl;
import edu.ucla.loni.ccb.shape.geometry.CGALFaceSet;
import edu.ucla.loni.ccb.shape.geometry.IPoint;
import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.IrregularPointSet;
import edu.ucla.loni.ccb.shape.geometry.Point3D;
import edu.ucla.loni.ccb.shape.geometry.PointND;
import edu.ucla.loni.ccb.shape.math.VectorMath;
import edu.ucla.loni.ccb.shape.math.functions.IFunction;
import edu.ucla.loni.ccb.shape.math.functions.MapLoop;
import edu.ucla.loni.ccb.shapeio.duff.DuffIO;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Random;

/**
 * Example functions demonstrating landmark based warping.
 *
 * @see edu.ucla.loni.ccb.functions.estimation.ProcrustesEstimator
 * @see edu.ucla.loni.ccb.functions.estimation.SplineBasisEstimator
 */
public class LandmarkWarpUsageExamples {
  /** gives overlap area to the points when creating a warped surface */
  private static final float SMUDGE = 0.01F;

  /**
   * Run the examples.
   */
  public static void main(String[] args) throws FileNotFoundException, IOException {
    warpImage();
  }

  public static void warpImage() throws FileNotFoundException, IOException {
    String imagePath = "data/lm/b.tif";
    String targetLandmarkPath = "data/lm/b.lm";
    String referenceLandmarkPath = "data/lm/a.lm";
    String output = "output/warped_b.tif";

    float[][] referenceLandmarkPoints = ArrayIO.readFloatArray2D(new BufferedReader(new InputStreamReader(new FileInputStream(referenceLandmarkPath))));
    float[][] targetLandmarkPoints = ArrayIO.readFloatArray2D(new BufferedReader(new InputStreamReader(new FileInputStream(targetLandmarkPath))));

    File inputImageFile = new File(imagePath);
    BufferedImage image = FunctionAppUtil.readBI(inputImageFile);

    // Landmarks are given reference first and target second; swapping them gives the inverse warp.
    BufferedImage warpedImage = FunctionAppUtil.warpImageNonLinear(image, referenceLandmarkPoints, targetLandmarkPoints, BasisFunctionType.ELASTIC_HYPERBOLIC);
    FunctionAppUtil.writeBI(new File(output), warpedImage);
  }

  /**
   * The example from the Twiki.
   */
  public static void twikiDemo() {
    try {
      final int dim = 2;
      int n = 5;
      float r = 5.0F;


      // build test sets used in simple spline examples
      float[][] a = new float[dim][n];
      // Arrays are [dimension][point]: five 2D landmarks, four square corners plus a centre point.
      float[][] b = new float[dim][n]; // 2D warp
      float[] q = new float[]{0.2F, 1.4F};
      float[] qq = new float[dim];

      a[0] = new float[]{r, r, -r, -r, +0.0F};
      a[1] = new float[]{r, -r, -r, r, +0.0F};
      // Only the centre landmark differs, moved by r/2 along x, so the warp is a single local
      // bump.
      b[0] = new float[]{r, r, -r, -r, r / 2};
      b[1] = new float[]{r, -r, -r, r, +0.0F};

      LandmarkSet ls = LandmarkOperations.constructFromDimNumArray(a);
      LandmarkSet rs = LandmarkOperations.constructFromDimNumArray(b);
      LandmarkSetPair geoMap = new LandmarkSetPair(ls, rs);

      IFunction f = FunctionEstimatorFactory.createNonLinear(BasisFunctionType.THIN_PLATE, dim).estimate(geoMap);
      f.evaluate(q, qq);
      System.out.println("Original warped novel point = [" + qq[0] + "," + qq[1] + "].");

      String fileName = "output/warp.lmw";

      FunctionIO.write(new FileOutputStream(new File(fileName)), f);
      BufferedReader r1 = new BufferedReader(new FileReader(new File(fileName)));
      // Evaluating the reloaded function at the same point shows that the written warp
      // round-trips.
      IFunction test = FunctionIO.read(r1);

      test.evaluate(q, qq);
      System.out.println("Read and recomputed warped novel point = [" + qq[0] + "," + qq[1] + "].");
    }
    catch (Exception e) {
      System.err.println("Warp write failed.");
      e.printStackTrace();
    }
  }

  /**
   * Warps cubes of several sizes with a cube to sphere landmark warp and writes them out.
   */
  public static void demo3DWarp() {
    try {
      Shape query = null;
      String nameBefore = "Source";    // this is what you currently have
      String nameAfter = "Dest";    // this is what you want the mapping to do
      int n = 5;
      int nn = 10;
      final float r = 1.0F;
      int nScale = 5;       // this is how many intermediate shapes you want to make
      String outputDirectory = "output/";

      LandmarkSetPair geoMap = NonLinearLandmarkExamples3D.generateCubeToSphereWarpLandmarks(n, r);

      SplineBasisTransform f = new SplineBasisEstimator(
              new BasisElasticBodyHyper(3, 0.25)).estimate(geoMap); // try different types of spline basis functions

      System.out.println("Computed warp.");
      FunctionIO.write(new FileOutputStream(outputDirectory + ".lmw"), f); // writes a lmw file
      System.out.println("Wrote warp file.");

      // write intermediate shapes
      for (int i = 0; i < nScale; i++) {
        // Scalars run 0.5, 1.0, ..., 2.5, so cubes both inside and outside the landmark cube get
        // warped.
        float scalar = 0.5F * (1 + i);    // scales the size of each cube

        query = generateCube(nn, scalar * r);
        DuffIO.write(query, outputDirectory + nameBefore + scalar + ".dfs");
        System.out.println("Wrote unwarped cube with scalar " + scalar);

        // to apply any function to a set of points the MapLoop class is the way to go
        float[][] v = query.getVertices().getPoints();
        // MapLoop applies f to every vertex; faces are unchanged, so the mesh keeps its
        // connectivity.
        query.getVertices().setPoints(new MapLoop(f).evaluate(v));

        DuffIO.write(query, outputDirectory + nameAfter + scalar + ".dfs");
        System.out.println("Wrote warped cube with scalar " + scalar);
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }

    System.out.println("Exiting...");
    System.exit(0);
  }

  /**
   * Computes a 2D star shaped landmark warp and writes it out.
   */
  public static void demo2DWarp() {
    try {
      float r = 10.0F;
      int n = 10;
      int s = 2; // dimension of the warp
      String outputDirectory = "output/";

      LandmarkSetPair geoMap = NonLinearLandmarkExamples2D.generateStarWarpLandmarks(n, r, 0.65F);
      IFunction f = FunctionEstimatorFactory.createNonLinear(BasisFunctionType.WENDLAND, s).estimate(geoMap); // try different types of spline basis functions
      System.out.println("Computed warp.");
      FunctionIO.write(new FileOutputStream(outputDirectory + ".lmw"), f); // writes a lmw file
      System.out.println("Wrote warp file.");

      // The example stops here on purpose; the exception path exits with status 1 after the warp
      // is written.
      throw new RuntimeException("TODO: update example to use discrete data objects.");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      System.exit(1);
    }

    System.out.println("Exiting...");
    System.exit(0);
  }

  /**
   * Generates a set of points in dim-dimensional space which exist on a subspace of dim-1 degrees of freedom.
   *
   * @param n     the number of points
   * @param dim   the dimension of the point
   * @param scale the scaling factor for the random data
   * @return the degenerate points (not written to disk)
   */
  public static IPointSet generateDegeneratePoints(int n, int dim, float scale) {
    IPoint[] p = new PointND[n];
    Random rng = new Random();

    // create a set of random unit basis vectors that span a dim-1 dimensional space, but exist in dim dimensions
    float[][] basis = new float[dim - 1][dim];
    for (int j = 0; j < dim - 1; j++) {
      for (int i = 0; i < dim; i++) {
        basis[j][i] = rng.nextFloat() * scale;
      }
      basis[j] = VectorMath.normalize(basis[j]);
    }

    // create a random origin point for the space
    float[] origin = new float[dim];
    for (int i = 0; i < dim; i++) {
      origin[i] = rng.nextFloat() * scale;
    }

    // select scaling factors for each basis vector
    for (int i = 0; i < n; i++) {
      float[] o = new float[dim];
      // Points are built from the basis only and do not include origin, so they lie in a subspace
      // through zero.
      for (int j = 0; j < dim - 1; j++) { // note that this is dim-1, not dim.  This provides the dim-1 degrees of freedom
        float s = rng.nextFloat() * scale;  // choose a scaling factor on this basis vector
        o = VectorMath.add(o, VectorMath.multiply(basis[j], s));
      }

      // Such point sets make the spline system singular, which exercises the estimator's
      // general-position check.
      p[i] = new PointND(o);
    }

    IPointSet ipt = new IrregularPointSet(p);
    return ipt;
  }

  /**
   * Generates a closed, orthogonal prismatic triangular surface mesh of a given size.
   *
   * @param n      the resolution in each direction, i.e. a 10 produces 10 points per edge and 6 * (2 * (n-1)^2) faces
   * @param length the length along any one axis
   * @return the cube
   */
  public static Shape generateCube(int n, float length) {
    // n = 1 passes this check but then divides by zero when computing delta.
    if (n <= 0 || length <= 0) {
      throw new IllegalArgumentException("Error, dimension and delta must be positive.");
    }

    // each side is an n by n grid of points spaced delta apart, placed on the planes x, y or z = +/- c

    float delta = length / (n - 1);
    int nSubcubes = 6;
    int trianglesPerSide = 2 * (n - 1) * (n - 1); // two for each square on a side.
    int nFaces = nSubcubes * trianglesPerSide;
    int nPoints = nSubcubes * (n * n);
    int nVerticesPerFace = 3;

    float c = length / 2.0F;

    Point3D[] points = new Point3D[nPoints];
    int[][] faces = new int[nFaces][nVerticesPerFace];

    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        // k indexes the grid point within one side, in 0..n*n-1.
        int k = i + n * j;

        float x = delta * (i - (n - 1) / 2.0F);
        float y = delta * (j - (n - 1) / 2.0F);
        // Each face sits SMUDGE beyond the half length, so neighbouring faces overlap slightly at
        // the edges rather than meeting exactly.
        float z = c + SMUDGE;  // add a smudge so the surfaces will overlap in sampling over the interior

        // for n = 10 there will be 10^2 * 6 = 600 elements
        points[k + 0 * (n * n)] = new Point3D(x, y, +z); // first n * n points are on upper z plane
        points[k + 1 * (n * n)] = new Point3D(x, y, -z); // next n * n points are on lower z plane

        points[k + 2 * (n * n)] = new Point3D(x, +z, y); // next n * n points are on upper y plane
        points[k + 3 * (n * n)] = new Point3D(x, -z, y); // next n * n points are on lower y plane

        // Side points are stored in blocks of n*n in the order +z, -z, +y, -y, +x, -x; face
        // indices below depend on this order.
        points[k + 4 * (n * n)] = new Point3D(+z, x, y);
        points[k + 5 * (n * n)] = new Point3D(-z, x, y);
      }
    }

    IrregularPointSet pointSet = new IrregularPointSet(points);

    for (int h = 0; h < 6; h++) {
      for (int i = 0; i < n - 1; i++) {
        for (int j = 0; j < n - 1; j++) {
          int nFacePerSide = h * trianglesPerSide;    // offsets of the faces and points of side h
          int offset = h * (n * n);

          int i1 = i + n * j; // index the four points on each rectangular subface.
          int i2 = i + 1 + n * j;
          int i3 = i + n * (j + 1);
          int i4 = i + 1 + n * (j + 1);

          // Index of the square within the side; each square contributes two consecutive triangles
          // at 2*q and 2*q+1.
          int q = i + (n - 1) * j;

          // Both triangles share the diagonal i1-i4 of the square.
          faces[nFacePerSide + 2 * q + 0] = new int[]{i1 + offset, i3 + offset, i4 + offset};
          faces[nFacePerSide + 2 * q + 1] = new int[]{i1 + offset, i2 + offset, i4 + offset};
        }
      }
    }

    CGALFaceSet cgalFaceSet = new CGALFaceSet(pointSet, faces);

    // fill in the shape
    Shape shape = new ShapeImpl();
    shape.setVertices(pointSet);
    shape.setFaces(cgalFaceSet);
    shape.setEdges(cgalFaceSet.getEdges());

    return shape;
  }
}

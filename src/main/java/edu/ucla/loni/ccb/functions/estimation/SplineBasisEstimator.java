package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.functions.SplineBasisTransform;
import edu.ucla.loni.ccb.functions.basis.IBasisFunction;
import Jama.Matrix;

/**
 * Computes the best fit deformation given an ordered set of corresponding landmarks.  This function
 * deforms the reference set to fit upon the target set.
 * <p>
 * Any degenerate set of landmarks passed to this estimator will result in an exception.
 * <p>
 * The points in these sets may be either 2D or 3D but must have the same dimension
 * <p>
 * References:
 * Bookstein FL. Principal warps: thin-plate splines and the decomposition of deformations. Pattern Analysis
 * and Machine Intelligence, IEEE Transactions on 1989 Jun;11(6):567-85
 *
 * @see SplineBasisTransform
 */
public class SplineBasisEstimator implements IFunctionEstimator {
  /** stores the basis this estimator will use */
  private IBasisFunction _basis;

  /**
   * Constructs an estimator which can compute best fit basis spline deformations given an ordered set
   * of corresponding landmarks.
   *
   * @param basis the basis which the function estimator will use.  Given the nature of spline interpolation,
   *              splines attached to each landmark point will have the same functional form.
   */
  public SplineBasisEstimator(IBasisFunction basis) {
    _basis = basis;
  }

  /**
   * Estimates the basis spline interpolant of a function which takes the reference set to the target set.
   *
   * @param pair a source (reference) and target set of landmarks which do not explicitly contain higher
   *             order information (texture/color data) to correspond the data at the landmarks
   * @return a transformation between the reference and target sets if one exists
   * @throws IllegalArgumentException if the pair is null or the points are not in general position
   */
  public SplineBasisTransform estimate(LandmarkSetPair pair) {
    if (pair == null) {
      throw new IllegalArgumentException("The argument cannot be null.");
    }

    // extract the landmarks from the structures
    float[][] reference = pair.getReference().toDimNumArray();
    float[][] target = pair.getTarget().toDimNumArray();

    Matrix coeffs = _computeCoeff(reference, target);

    return new SplineBasisTransform(_basis, reference, coeffs);
  }


  /**
   * Computes the coefficients of the function which takes the reference set to the target set.
   *
   * @param reference source landmarks for the warp, the return value will map the reference points into the target space
   * @param target    the corresponding points to the reference set, but represents the points which will be mapped into
   * @return the solved coefficient matrix
   */
  private Matrix _computeCoeff(float[][] reference, float[][] target) {
    // Dimension-major input, so n is the point dimension and dim the number of points; the index
    // arithmetic below uses them with those meanings.
    int n = reference.length;
    int dim = reference[0].length;

    // matrix coefficient dimensions are multiplied by the size of the vector output (i.e. dimensionality of the space)
    int size = n * dim + (n * (n + 1));
    Matrix coeffMatrix = new Matrix(size, size);

    // compute phi interpolation matrix
    for (int i = 0; i < dim; i++) {
      // Each block of n rows holds the basis kernel evaluated between landmarks for one output
      // coordinate.
      coeffMatrix.setMatrix(i * n, (i + 1) * n - 1, 0, size - 1,
                            SplineBasisTransform.generateDataMatrix(_basis, reference,
                                                                    SplineBasisTransform.getPoint(reference, n, i), n, dim));
    }

    // compute P and P'
    for (int i = 0; i < dim; i++) {
      for (int j = 0; j < n; j++) {
        float[] d = SplineBasisTransform.getPoint(reference, n, i);
        for (int k = 0; k < n; k++) {
          coeffMatrix.set((n * dim) + (n * j) + k, (n * i) + k, d[j]);
        }
      }
      for (int j = 0; j < n; j++) {
        coeffMatrix.set((n * dim) + (n * n) + j, (n * i) + j, 1.0);
      }
    }

    // right hand side: displacement of each landmark
    Matrix miscz = new Matrix(size, 1);
    for (int i = 0; i < dim; i++) {
      for (int k = 0; k < n; k++) {
        // The system is solved for displacements rather than target positions, so the transform
        // adds its result to the input point.
        miscz.set((n * i) + k, 0, target[k][i] - reference[k][i]);
      }
    }

    // compute coefficient matrix
    Matrix coeff;
    try {
      // A singular matrix, e.g. from collinear or repeated landmarks, throws here and is reported
      // as points not in general position.
      coeff = coeffMatrix.solve(miscz);
    }
    catch (RuntimeException e) {
      throw new IllegalArgumentException(
        "Error, solution is not unique.  The points are probably not in general position.");
    }

    return coeff;
  }

  /**
   * Gets the name of the spline estimator.
   *
   * @see IFunctionEstimator#getName()
   */
  public String getName() {
    return "BasisFunctionEstimator";
  }

  /**
   * Gets the description of the spline estimator.
   *
   * @see IFunctionEstimator#getDescription()
   */
  public String getDescription() {
    return "This estimators a 2D or 3D non-linear transform by estimating the coefficients in a linear least " +
            "squares best fit.";
  }
}

package edu.ucla.loni.ccb.functions.examples;

import edu.ucla.loni.ccb.discretedata.util.PrimitiveMathUtil;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.math.ArithmeticAverage;
import edu.ucla.loni.ccb.shape.math.functions.EuclideanTransform;
import edu.ucla.loni.ccb.shape.math.functions.Rotation2D;
import edu.ucla.loni.ccb.shape.math.functions.Rotation3D;
import edu.ucla.loni.ccb.shape.math.functions.Translation;

import java.util.Random;

/**
* Utility class for creating random normalized shapes and random Procrustes warps.
*
*/
public class ProcrustesWarpExamples
    {
     
     /**
      * Generate random normalized shapes to be used to test the ProcrustesWarpEstimator.
      * <br>
      * The generated shape is mean centered at 0 and has unit variance.  In other words, the generated shape is first randomly created using a uniform distribution.  This shape is then translated so that its mean is zero.  Finally, the points of the shape are scaled so that the shape has unit variance (i.e., the Frobenius norm of the shape is unity).
      * 
      * @param numPoints      number of points in the shape to be generated
      * @param dimension      dimension of the shape
      * @return               shape in matrix form with one column per point
      */
     public static float[][] generateRandomNormalizedShape(int numPoints, int dimension)
	 {
	  // Make sure that this is a valid argument
	  if (numPoints <= dimension)
	      throw new IllegalArgumentException("Error, not enough points specified.");
	  
	  // This check comes after the point-count check, so a zero or negative dimension with too few
	  // points reports the point-count error instead.
	  if (dimension <= 0)
	      throw new IllegalArgumentException("Error, must have positive dimension.");
	      
	  // Initialize our random number generator...
	  Random r = new Random();
	  
	  // Create a matrix to store the randomly generated shape...
	  float [][] S = new float[dimension][numPoints];
	  
	  // Fill the matrix with random values in the range [0,1]
	  for (int i = 0; i < dimension; i++)
	      for (int j = 0; j < numPoints; j++)
		  {
		   // nextFloat returns values in [0,1), so every coordinate starts non-negative before
		   // centering.
		   S[i][j] = r.nextFloat();
		  }

	  // Proceed with creating our random, normalized, mean centered shape
	  
	  // First, compute the mean point of the shape...
	  float [] point_mean = new float[dimension];
	  
	  for (int i = 0; i < dimension; i++)
	      {
	       // Each row holds one coordinate for all points, so averaging a row gives that
	       // coordinate of the mean point.
	       point_mean[i] = new ArithmeticAverage().average(S[i]);	       
	      }
	  
	  // Now we form the mean centered shape...
	  for (int i = 0; i < dimension; i++)
	      {
	       for (int j = 0; j < numPoints; j++)
		   {
		    // After this loop every row sums to zero (up to float rounding), which makes the shape
		    // mean centered.
		    S[i][j] = S[i][j] - point_mean[i];
		   }
	      }
	  
	  // Finally, we wish to generate a normalized shape... we compute the Frobenius norm of the mean centered shape and then scale the mean centered shape by the reciprocal of the shape norm...
	  float shape_norm = 0f;
	  
	  for (int i = 0; i < dimension; i++)
	      {
	       for (int j = 0; j < numPoints; j++)
		   {
		    // Sums the squares of every entry; its square root below is the Frobenius norm of the
		    // whole matrix.
		    shape_norm += S[i][j]*S[i][j];
		   }
	      }
	  
	  shape_norm = (float)Math.sqrt(shape_norm);
	  
	  // A shape of norm zero cannot be normalized: draw another.
	  if (shape_norm == 0)
	      {
	       return generateRandomNormalizedShape(numPoints, dimension);
	      }
	  
	  for (int i = 0; i < dimension; i++)
	      {
	       for (int j = 0; j < numPoints; j++)
		   {
		    // Dividing by the norm makes the squared entries sum to one, e.g. a norm of 2 halves
		    // every coordinate.
		    S[i][j] = S[i][j]/shape_norm;
		   }
	      }
	  
	  // Now we should have a normalized, randomly generated shape as is needed for generating simulated data...
	  return(S);
	 }
     
     /**
      * Generate a random 3D Procrustes warp. Has two different methods for 2D and 3D.
      * 
      * @param range  maximum value for translation vectors.  All other values come from [0,&pi;] for angles.
      */
     public static EuclideanTransform generateRandom3DProcrustesWarp (double range) throws InappropriateGeometryException
	 {
	  // Both the translation and the rotation axis are generated with this length, so it has to
	  // stay 3 for Rotation3D.
	  int dimension = 3;
	  
	  // First we generate a translation vector for our Procrustes warp...
	  double [] d = PrimitiveMathUtil.generateRandomDoubleVector(dimension,range);
	  
	  // Next we generate a random rotation axis and angle for our Procrustes warp...
	  double [] k = PrimitiveMathUtil.generateRandomDoubleVector(dimension,range);
	  // The angle is drawn from [0, pi], so only rotations up to half a turn about the random axis
	  // are produced.
	  double theta_1 = PrimitiveMathUtil.generateRandomPositiveDoubleScalar(Math.PI);	  
	  
	  // Build the rotation from the axis-angle form...	  	  
	  Rotation3D rotation = Rotation3D.createFromAxisRotation(k, theta_1);
	  
	  Translation translation = new Translation(d);
	  
	return new EuclideanTransform(rotation,translation);
	 }
     
     /**
      * Generate a random 2D Procrustes warp.
      * 
      * @param range  bound for the translation values; rotation angles in the plane are generated from the range [0,&pi;].
      */
     public static EuclideanTransform generateRandom2DProcrustesWarp (double range) throws InappropriateGeometryException
	 {
	  // We begin by generating the translation part of our Procrustes warp...
	  double [] d_1 = PrimitiveMathUtil.generateRandomDoubleVector(2,range);
	  
	  // We now generate the rotation part of the warp...
	  double theta_1 = PrimitiveMathUtil.generateRandomPositiveDoubleScalar(Math.PI);
	  
	  // Only the angle is random here; a 2D rotation needs no axis.
	  Rotation2D R_1 = Rotation2D.createFromAngle(theta_1);
	  
	  // At this stage we populate our variables
	  Translation translation = new Translation(d_1);
	  
	  // The rotation is passed before the translation, matching the 3D variant.
	  return new EuclideanTransform(R_1,translation);
	 }
    }

package edu.ucla.loni.ccb.functions.examples;

import edu.ucla.loni.ccb.discretedata.DiscreteDataFactory;
import edu.ucla.loni.ccb.discretedata.models.IDiscreteData;
import edu.ucla.loni.ccb.discretedata.models.impl.SampleDescriptorImpl;
import edu.ucla.loni.ccb.discretedata.util.ShapeDiscreteDataOperations;
import edu.ucla.loni.ccb.functions.SplineBasisTransform;
import edu.ucla.loni.ccb.functions.basis.BasisElasticBodyHyper;
import edu.ucla.loni.ccb.functions.basis.BasisElasticBodyLinear;
import edu.ucla.loni.ccb.functions.basis.BasisInverseMultiquadratic;
import edu.ucla.loni.ccb.functions.basis.BasisThinPlate;
import edu.ucla.loni.ccb.functions.basis.BasisWendland;
import edu.ucla.loni.ccb.functions.basis.IBasisFunction;
import edu.ucla.loni.ccb.functions.estimation.LandmarkOperations;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSetPair;
import edu.ucla.loni.ccb.functions.estimation.SplineBasisEstimator;
import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.duff.DuffIO;

import java.io.IOException;

/**
* Two-dimensional warp example illustrating the estimation of a warp based on a simple shape and landmarks.
* <br>
* First, this class defines a 2D square (with final variables of the name SIZE*), and 21
* landmark pairs.  Then, it estimates a warp for each of several spline basis
* function types.  Then it samples the warp separately with a lattice defined in
* SAMPLING.  This sample is used to create a deformation grid shape, and then the
* warp is saved to disk.
*/
public abstract class SimpleSplineWarpExample2D
    {    
     /** 
      * starting grid point in X 
      */
     public static final float X0 = 0;
     
     /** 
      * starting grid point in Y
      */
     public static final float Y0 = 0;
     
     /** 
      * The shape is a square of SIZE x SIZE
      */
     public static final int   SIZE   = 50;
     
     /** 
      * X landmark grid width 
      */
     public static final float XSIZE = SIZE;
     
     /** 
      *  Y landmark grid height
      */
     public static final float YSIZE = SIZE;
     
     /** 
      * number of landmarks placed along each side of the square.
      */
     public static final int   NUM_BOUND = 5; 
     
     /** 
      * name of output directory
      */
     public static final String OUTPUT_DIR = "output/";
     
     /** 
      * prefix for warp name 
      */
     public static final String PREFIX     = "SimpleExample2d"; 
     
     /** 
      * suffix for warp name
      */
     public static final String SUFFIX     = ".dfs";
     
     /** 
      * Size of sampling grid 
      */
     public static final SampleDescriptorImpl SAMPLING 
         = new SampleDescriptorImpl( new double[]{0.0,0.0}, new double[]{1.0,1.0}, 
                                             new int[]   {SIZE,SIZE});
     
     /**
      * Runs a simple example showing the warp results from the estimation of 
      * functions from 21 source landmarks to target landmarks.  
      * The warp is estimated for each basis function, sampled into a 
      * deformation grid and then a Duff file is saved to disk.
      * <br>
      * The 2D shape this class defines is a square.  
      * The estimated warp keeps the boundary landmarks fixed and moves the center landmark to the left.
      */
     public static void main(String [] args) throws IOException
     {
      System.out.println("--------------------------------");
      System.out.println("Starting simple 2D warp examples.");
      System.out.println("--------------------------------");
      
      
      // For every method of warp, we write it out here.
      
      for (IBasisFunction v  : new IBasisFunction[]
          {
              new BasisThinPlate(2),                                //TPS warp
              new BasisElasticBodyLinear(2,0.01f),                  //EBS warp
              new BasisInverseMultiquadratic(2,5f,.5f),             //IMQ warp
              new BasisWendland(2,2,25f),                           //Wendland warp
              new BasisElasticBodyHyper(2,0.01f)                    //EBH warp
          })
      {
       // The name from the basis function becomes part of the output file name, so distinct bases
       // must report distinct names or files are overwritten.
       writeWarp(v,v.getName());
      }
      
      System.out.println("Finished simple 2D warp examples.");
     }
     
     /**
      * Writes a warp.
      * 
      * @param v      the basis function with which the warp will be constructed. 
      * @param name   a name for the warp type, used only for identification.
      * 
      * @throws IOException   when there is an unresolvable prob. in writing the warp
      */
     public static void writeWarp(IBasisFunction v, String name) throws IOException
     {	 
      System.out.println("Starting "+name+" warp.");
      
      // Generate a set of landmarks for use in all warps.
      LandmarkSetPair landmarks = generateLandmarks();
      System.out.println("Estimating "+name+" warp.");
      SplineBasisTransform func = new SplineBasisEstimator(v).estimate(landmarks);
      System.out.println("Sampling "+name+" warp.");
      // SAMPLING has origin 0 and spacing 1, so its SIZE x SIZE lattice covers the landmark square.
      IDiscreteData data = DiscreteDataFactory.sample(func, SAMPLING);
      System.out.println("Creating shape "+name+".");
      Shape sh = ShapeDiscreteDataOperations.createDeformationGrid(data);
      System.out.println("Writing "+name+" warp.");
      // The output directory is not created here; writing fails if it does not already exist.
      DuffIO.write(sh,OUTPUT_DIR+PREFIX+name+SUFFIX);
      System.out.println("Finished "+name+" warp.");
      System.out.println("--------------------------------");
     }
     
     /**
      * Generates a landmark set for use in generating warps with differing basis functions.
      * 
      * @return a landmark set matching that defined in the class docs.
      */
     public static LandmarkSetPair generateLandmarks(){
	 
	 
	 float sx = X0;
	 float sy = Y0;
	 
	 // SIZE / 2 is integer division before widening, so with SIZE = 50 the offset is 25.
	 float offset = SIZE/ 2;
	 
	 // Spacing between boundary landmarks; with SIZE 50 and NUM_BOUND 5 this is 10, so one side
	 // gets 0,10,20,30,40 and the corner at 50 starts the next side.
	 float px = XSIZE / NUM_BOUND;
	 float py = YSIZE / NUM_BOUND;
	 
	 // Four sides of NUM_BOUND points each plus one center point, so 5*4+1 = 21 landmarks.
	 int numpoints = NUM_BOUND*4 + 1;
	 int dim       = 2;
	 
	 
	 /* landmarks are stored one row per dimension and one column per point
	  */
	 float [][] srcLand = new float[dim][numpoints];
	 // Source and target share this shape, so the boundary rows are copied unchanged and only the
	 // last column differs.
	 float [][] tarLand = new float[dim][numpoints];
	 
	 
	 
	 int index = 0;
	 // Bottom edge, left to right, stopping one step short of the corner.
	 for (int i=0; i < NUM_BOUND; i++){
	     srcLand[0][index] = sx + i*px;
	     srcLand[1][index] = sy;
	     
	     tarLand[0][index] = sx + i*px;
	     tarLand[1][index] = sy;
	     
	     index++;
	 }
	 // Right edge, bottom to top, starting at the bottom-right corner.
	 for (int i=0; i < NUM_BOUND; i++){
	     srcLand[0][index] = sx + XSIZE;
	     srcLand[1][index] = sy + i*py;
	     
	     tarLand[0][index] = sx + XSIZE;
	     tarLand[1][index] = sy + i*py;
	     index++;
	 }
	 
	 // Top edge, right to left, starting at the top-right corner.
	 for (int i=0; i < NUM_BOUND; i++){
	     srcLand[0][index] = sx + XSIZE - i*px;
	     srcLand[1][index] = sy + YSIZE;
	     
	     tarLand[0][index] = sx + XSIZE - i*px;
	     tarLand[1][index] = sy + YSIZE;
	     
	     index++;
	 }
	 
	 
	 // Left edge, top to bottom; the bottom-left corner is not repeated because the first loop
	 // already placed it.
	 for (int i=0; i < NUM_BOUND; i++){
	     srcLand[0][index] = sx;
	     srcLand[1][index] = sy + YSIZE - i*py;
	     
	     tarLand[0][index] = sx;
	     tarLand[1][index] = sy + YSIZE - i*py;
	     
	     index++;
	 }
	 
	 // the center landmark is moved to the left in the target
	 srcLand[0][index] = sx + offset;
	 srcLand[1][index] = sy + offset;
	 
	 // The center at (25,25) maps to (12.5,25), moving it left by a quarter of the square width.
	 tarLand[0][index] = sx + (offset/2);
	 tarLand[1][index] = sy + offset;
	 
	 
	 // Arrays are laid out one row per dimension, which is the Dim-Num order this constructor
	 // takes.
	 return LandmarkOperations.constructFromDimNumArray(srcLand, tarLand);
     }
     
    }

package edu.ucla.loni.ccb.functions.param;

import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;
import edu.ucla.loni.ccb.shape.math.functions.AffineTransform;
import edu.ucla.loni.ccb.shape.math.functions.LinearTransform;
import edu.ucla.loni.ccb.shape.math.functions.Translation;

/**
 * A class to convert AffineTransform objects into, and from, ParameterBlock objects.
 * 
 * <p>Parameter block format for Affine Transforms: <br>
 * A single float parameter list holding the N translation values followed by the N x N packed linear matrix.
 *
 */
public class AffineTransformParam implements IParameterization<AffineTransform>
{    
     /** The value we give for this version. */
     public static final String VERSION   = "1.0";
     
     /** The name we give to the parameter block. */
     public static final String NAME = "AffineTransform";
         
     /**
      * Tests whether the block can be created by this complete class. 
      * 
      * @param pb       the parameter block to attempt to construct a new warp function from.
      * 
      * @return         true if the block could be converted to an IFunction
      */
     public boolean canConstruct(ParameterBlock pb)
     {
          // Throws if the block is empty, since getFirst is called without a size check.
          if (pb.getFirst().getName().equals(NAME) &&
              pb.getFirst().getVersion().equals(VERSION))
          {
               return true;
          }
          
          return false;
     }
     
     /**
      * Creates and return an object using the given parameter block.
      * 
      * {@inheritDoc}
      * 
      * <p> the following is a list of the float parameters expected:
      * <tt><pre>
      *     float [] params = {translation vector d (dim values),
      *                        packed linear matrix (dim x dim values) }
      * </pre></tt>
      */
     public AffineTransform construct(ParameterBlock args)
     {

          if ( args == null ) 
               throw new IllegalArgumentException("The arguments cannot be null");
          
          if (args.size() != 1)
               throw new IllegalArgumentException("Expected only one parameter.");
          
          Parameter par = args.getFirst();
          
          if (!par.getName().equals(NAME))
               throw new IllegalArgumentException("Expected a different parameter name.  Expected: "+NAME+", found: "+
                                                      par.getName());
          
          if (!par.getVersion().equals(VERSION))
               throw new IllegalArgumentException("Expected a different parameter version.  Expected: "+VERSION+", found: "+par.getVersion());
          
          float [] parameters  = par.getFloatParameters();
          
          if ( parameters == null) throw new IllegalArgumentException("The arguments cannot be null");
          
          // total length of parameter Array must be m*(n+1), where m = n. Therefore, 
          // the total length must be a square plus a square root. N is solved for here
          // in order to get the number of dimensions. 
          int N = 1;
          // Starts at 0 so the loop always runs at least once and N begins at 2.
          int L = 0;
                    
          // Iterate through the possible values of N.
          while (L < parameters.length)
               {
                    N++;   
                    
                    // Valid lengths are 6 for 2D, 12 for 3D and 20 for 4D; the loop stops at the
                    // first N*(N+1) that is not smaller than the length.
                    L = N*(N+1);                    
               }
          
          // A 1D transform of length 2 is never accepted, because N starts its search at 2.
          if ( L != parameters.length )
               throw new IllegalArgumentException("The given parameter array does not define an Affine Warp. It must have length N*(N+1)+1");
          
          // We construct a packed array of translation parameters and pass it to the constructor
          double [] d = new double[N];
          
          for (int i = 0; i < N; i++)
               d[i] = (double)parameters[i];
          
          // Here is where we create the Translation object for the Affine transform.
          Translation translation = new Translation(d);
          
          // Forms the linear part of the affine transform
          double [] A = new double[N*N];
          
          for (int i = 0; i < N*N; i++)
              {
               // The linear matrix follows the N translation values, so its entries are offset by
               // N.
               A[i] = (double)parameters[i+N];
              }
          
          LinearTransform linear = new LinearTransform(A,N,N);
          
          AffineTransform aff = new AffineTransform(linear,translation);
                    
          return aff;     
     }
     
     
     /**
      * Creates a parameter block from the given transform.
      * 
      * {@inheritDoc}
      * 
      * <p> the following is a list of the float parameters written:
      * <tt><pre>
      *     float [] params = {translation vector d (dim values),
      *                        packed linear matrix (dim x dim values) }
      * </pre></tt>
      */
    public ParameterBlock createParameterBlock(AffineTransform object)
     {
          // how many dimensions do we have. We use this to compute the needed size of
          // the parameter array...
          int N = object.getInputDimension();
          
          // We construct the parameter array
          float [] pars = new float[N*(N+1)];
        
          // Translation comes first in the array so that construct can read it back from index 0.
          double [] d = object.getTranslation().getArrayCopy();
          double [] A = object.getLinearTransform().getPackedArrayCopy();

          // Add the elements of the d vector to our parameter array...
          for (int i = 0; i < N; i++)
              {
               pars[i] = (float)d[i]; 
              }
          
          // Add the linear part of the warp to our parameter array... 
          for (int i = 0; i < N*N; i++)
              {
               pars[i+N] = (float)A[i]; 
              }
          
          // At this point our parameter array should be filled and we construct a parameter block from it and return it.
          Parameter p = new Parameter(NAME, VERSION, pars);
          ParameterBlock pb = new ParameterBlock(p);
          
          return pb;
     }
}

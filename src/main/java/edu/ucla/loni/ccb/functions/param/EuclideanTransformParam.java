package edu.ucla.loni.ccb.functions.param;

import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;
import edu.ucla.loni.ccb.shape.math.functions.EuclideanTransform;
import edu.ucla.loni.ccb.shape.math.functions.Rotation;
import edu.ucla.loni.ccb.shape.math.functions.Translation;

/**
 * A class to convert EuclideanTransform objects into, and from, ParameterBlock objects.
 * 
 * <p>Parameter block format for Euclidean warps: <br>
 * A single float parameter list holding the N translation values followed by the N x N rotation matrix (stored in column major order).
 *
 */
public class EuclideanTransformParam implements IParameterization<EuclideanTransform>
    {    
     /** The value we give for this version. */
     public static final String VERSION   = "1.0";
     
     /** The name we give to the parameter block. */
     public static final String NAME = "EuclideanTransform";
         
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
      *                        column major rotation matrix R (dim x dim values) }
      * </pre></tt>
      */
     public EuclideanTransform construct(ParameterBlock args)
     {

          if ( args == null ) 
               throw new IllegalArgumentException( "The arguments cannot be null" );
          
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
          int L = 0;
                    
          // Iterate through the possible values of N.
          while (L < parameters.length)
              {
               N++;
               // Same search as in the affine case: length 6 gives N=2, 12 gives N=3.
               L = N*(N+1);                    
              }
          
          if ( L != parameters.length )
              throw new IllegalArgumentException("The given parameter array does not define an Affine Warp. It must have length N*(N+1)+1");
          
          // We construct a packed array of translation parameters and pass it to the constructor
          double [] d = new double[N];
          
          for (int i = 0; i < N; i++)
              d[i] = (double)parameters[i];
          
          // Here is where we create the Translation object for the Euclidean transform.
          Translation translation = new Translation(d);
          
          // Forms the rotation part of the Euclidean transform
          double [] R_tmp = new double[N*N];          
          for (int i = 0; i < N*N; i++)
              {               
               // The rotation block follows the N translation values, so its entries start at
               // offset N.
               R_tmp[i] = (double)parameters[i+N];
              }
          
          double [][] R = new double[N][N];
          
          // We have to unpack R_tmp into R (note R_tmp is column major so we have to reverse the unpacking process)...          
          for (int i = 0; i < N; i++)
              {
               for (int j = 0; j < N; j++)
                   {
                    // Column major: entry (i,j) sits at i+j*N, e.g. for N=2 the order is R00, R10,
                    // R01, R11.
                    R[i][j] = R_tmp[i+j*N];
                   }
              }
                    
          Rotation rotation = Rotation.factory(R);
                      
          EuclideanTransform ew = new EuclideanTransform(rotation,translation);
                    
          return ew;     
     }
     
     
     /**
      * Creates a parameter block from the given transform.
      * 
      * {@inheritDoc}
      * 
      * <p> the following is a list of the float parameters written:
      * <tt><pre>
      *     float [] params = {translation vector d (dim values),
      *                        column major rotation matrix R (dim x dim values) }
      * </pre></tt>
      */
    public ParameterBlock createParameterBlock(EuclideanTransform ew)
     {
          // how many dimensions do we have. We use this to compute the needed size of
          // the parameter array...
          int N = ew.getInputDimension();
          
          // We construct the parameter array
          float [] pars = new float[N*(N+1)];
        
          // First we construct the translation part of the Euclidean warp
          double [] d = ew.getTranslation().getArrayCopy();

          // Placeholder array to hold the rotation matrix...
          double [][] R_tmp = ew.getRotation().getArrayCopy();
          // The rotation matrix is assumed square with side N, otherwise the copy below overruns
          // pars.
          double [] R = new double[R_tmp.length*R_tmp[0].length];

          // pack the rotation matrix in column major order
          for (int i = 0; i < R_tmp.length; i++)
          {
               for (int j = 0; j < R_tmp[0].length; j++)
               {
                    // Same index formula as in construct, so writing then reading gives the same
                    // matrix back.
                    R[i+j*R_tmp.length] = R_tmp[i][j];
               }
          }

          // Add the elements of the d vector to our parameter array...
          for (int i = 0; i < N; i++)
              pars[i] = (float)d[i]; 
          
          // Add the rotation part of the warp to our parameter array... 
          for (int i = 0; i < N*N; i++)
              pars[i+N] = (float)R[i]; 
          
          // At this point our parameter array should be filled and we construct a parameter block from it and return it.
          Parameter p = new Parameter(NAME, VERSION, pars);
          ParameterBlock pb = new ParameterBlock(p);
          
          return pb;
     }     
    }

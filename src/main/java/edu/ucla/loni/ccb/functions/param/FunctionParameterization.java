package edu.ucla.loni.ccb.functions.param;

import edu.ucla.loni.ccb.functions.SplineBasisTransform;
import edu.ucla.loni.ccb.parameterization.IParameterization;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;
import edu.ucla.loni.ccb.shape.math.functions.AffineTransform;
import edu.ucla.loni.ccb.shape.math.functions.EuclideanTransform;
import edu.ucla.loni.ccb.shape.math.functions.IFunction;
import edu.ucla.loni.ccb.shape.math.functions.SimilarityTransform;

/**
 * Attempts to construct a function from a parameter block.
 * 
 * <p>The possible options are affine, similarity, Euclidean and spline basis transforms.  This class can be used to read-in a warp from disk.</p>
 *
 */
public class FunctionParameterization
    {
     /**
      * Built lazily on first use and shared across all instances; the creation is not
      * synchronized.
      */
     private static IParameterization [] _params = null; 
     
     private static void _createParameterizations()
     {
          // Sized from FunctionType so each enum ordinal has a slot; a new enum constant needs an
          // entry here or the loops below hit a null.
          _params = new IParameterization[ FunctionType.values().length ];
          
          _params[FunctionType.AFFINE.ordinal()] = new AffineTransformParam();
          _params[FunctionType.EUCLIDEAN.ordinal()] = new EuclideanTransformParam();
          _params[FunctionType.SIMILARITY.ordinal()] = new SimilarityTransformParam();
          _params[FunctionType.SPLINE_BASIS.ordinal()] = new SplineBasisTransformParam();
     }
     
     /**
      * Constructs a new IFunction from the given parameter block.
      * 
      * @param b parameter block to be used to construct an IFunction
      * 
      * @return an instance of IFunction represented by the given block.
      */
     public IFunction construct(ParameterBlock b)
     {
          if ( _params ==null ) _createParameterizations();
          
          
          // The first parameterization that accepts the block wins, in FunctionType ordinal order.
          for (IParameterization p : _params)
          {
               if (p.canConstruct(b))
                   return (IFunction)p.construct(b);
          }
          
          throw new RuntimeException("The given parameter block does not encode an object that can be created by this factory.");
     }
     
     /**
      * Whether this class can construct the given parameter block.
      * 
      * @param b parameter block to be tested
      * 
      * @return true if it can be constructed by this class.
      */
     public boolean canConstruct(ParameterBlock b)
     {
          if ( _params ==null ) _createParameterizations();
          
          for (IParameterization p : _params)
          {
               if (p.canConstruct(b))
                   return true;
          }
          
          return false;          
     }
     
     /**
      * Creates a parameter block from the given IFunction.
      * 
      * @param wf object to be encoded as a block
      * 
      * @return a block that can be written to disk
      * 
      * @see #construct(ParameterBlock)
      */
     public ParameterBlock createParameterBlock(IFunction wf )
     {
          if ( _params ==null ) _createParameterizations();
          
          // Pick the parameterization matching the type of the function.
          if (wf instanceof AffineTransform)
              {
               // Checked first, so an object that is an AffineTransform is always encoded as
               // affine even if it is also another type.
               return _params[FunctionType.AFFINE.ordinal()].createParameterBlock(wf);
              }
          // Similarity is tested before Euclidean, so a type matching both is written as a
          // similarity transform.
          if (wf instanceof SimilarityTransform)
          {
           return _params[FunctionType.SIMILARITY.ordinal()].createParameterBlock(wf);
          }
          if (wf instanceof EuclideanTransform)
          {
           return _params[FunctionType.EUCLIDEAN.ordinal()].createParameterBlock(wf);
          }
          if (wf instanceof SplineBasisTransform)
          {
           return _params[FunctionType.SPLINE_BASIS.ordinal()].createParameterBlock(wf);
          }
          
          
          throw new RuntimeException("The given object cannot be encoded by this class.");
     }
    }

package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.discretedata.util.PrimitiveMathUtil;
import edu.ucla.loni.ccb.shape.math.ArithmeticAverage;
import edu.ucla.loni.ccb.shape.math.functions.MapLoop;
import edu.ucla.loni.ccb.shape.math.functions.Rotation;
import edu.ucla.loni.ccb.shape.math.functions.Scale;
import edu.ucla.loni.ccb.shape.math.functions.SimilarityTransform;
import edu.ucla.loni.ccb.shape.math.functions.Translation;
import Jama.Matrix;
import Jama.SingularValueDecomposition;

/**
 * This estimates a 2D or 3D similarity (rigid with scaling) transform 
 * using the generalized procrustes method.  This method is essentially
 * the same as procrustes, but can be performed in any space of dimension
 * 2 or greater.  The resulting transform will have a scale factor which
 * is intermediate between the scale at each corresponding point pair, so
 * as a result this is also termed "best-fit similarity".  This method has
 * a straightforward closed-form solution, minimizing the root-mean-squared
 * distance between all point pairs.
 */
public class GeneralizedProcrustesEstimator implements IFunctionEstimator
{
    /**
     * {@inheritDoc}
     * 
     * Estimates a a 2D or 3D similarity (rigid with scaling) transform 
     * using the generalized procrustes method.  This performs a closed-form
     * estimation of the transform mapping points in the reference
     * landmark space to the target landmark space.
     * 
     * @param lsp a pair of LandmarkSets which define the reference and
     * target landmark pairs to be mapped to each other.
     * @return the estimated similarity transform.
     */
    public SimilarityTransform estimate(LandmarkSetPair lsp)
    {
        if(lsp == null)
        {
            throw new IllegalArgumentException(
                "The argument cannot be null.");
        }
        
        float[][] referenceLandmarks = lsp.getReference().toDimNumArray();
        float[][] targetLandmarks = lsp.getTarget().toDimNumArray();
        
        int dim = referenceLandmarks.length;
        // An empty landmark set fails here with an index error.
        int numPoints = referenceLandmarks[0].length;
        
        //Translate and scale targets to the origin to minimize scale.
        Matrix t;
        Translation targetTranslation;
        Scale targetScale;
        {
            //The data.  These are reused repeatedly.
            float[] center = new float[dim];
            float[][] bigTemp = new float[dim][numPoints];
            float[][] bigTemp2 = new float[dim][numPoints];
            
            //First find the center point, set by arithmetic mean.  We
            //separate the computation by dimension because the ArithmeticAverage
            //compute interface requires 1d arrays -- because of this, we'll
            //need to transpose to get the conventional format by which we store
            //data elsewhere.
            for(int i = 0; i < dim; i++)
            {
                // A new ArithmeticAverage is made for each dimension.
                center[i] = (float)new ArithmeticAverage().average(targetLandmarks[i]);
            }
            
            //Translate to the center point.
            targetTranslation = new Translation(center);
            new MapLoop(targetTranslation.getInverse()).evaluate(targetLandmarks, bigTemp);
         
            //Now scale up or down the vector to have unit norm.
            targetScale = new Scale(PrimitiveMathUtil.computeFrobeniusNorm(bigTemp), dim);
            new MapLoop(targetScale.getInverse()).evaluate(bigTemp, bigTemp2);
            
            //Assign the results to the variable we'll use later.
            t = new Matrix(PrimitiveMathUtil.toDoubleArray(bigTemp2)).transpose();
        }
        
        Matrix r;
        Translation referenceTranslation;
        Scale referenceScale;
        {
             //The data.  These are reused repeatedly.
            float[] center = new float[dim];
            float[][] bigTemp = new float[dim][numPoints];
            float[][] bigTemp2 = new float[dim][numPoints];
            
            //First find the center point, set by arithmetic mean.  We
            //separate the computation by dimension because the ArithmeticAverage
            //compute interface requires 1d arrays -- because of this, we'll
            //need to transpose to get the conventional format by which we store
            //data elsewhere.
            for(int i = 0; i < dim; i++)
            {
                center[i] = (float)new ArithmeticAverage().average(referenceLandmarks[i]);
            }
            
            //Translate to the center point.
            referenceTranslation = new Translation(center);
            new MapLoop(referenceTranslation.getInverse()).evaluate(referenceLandmarks, bigTemp);
         
            //Now scale up or down the vector to have unit norm.
            referenceScale = new Scale(PrimitiveMathUtil.computeFrobeniusNorm(bigTemp), dim);
            new MapLoop(referenceScale.getInverse()).evaluate(bigTemp, bigTemp2);
            
            //Assign the results to the variable we'll use later.
            r = new Matrix(PrimitiveMathUtil.toDoubleArray(bigTemp2)).transpose();
        }
        
        //The optimal transform simply minimizes the frobenius norm of FA-TB, where
        //F is reference, T is target, and A is optimal transform.  This is an arg-min
        //minimization which can be performed by finding the closed form of the
        //SVD of F^{T}T.  Once the SVD has been found composed as USV^{T} we take
        //UV^{T} which turns out to be the rotation!
        SingularValueDecomposition svd = t.transpose().times(r).svd();
        // U V^T of the SVD is taken directly as the rotation.
        Rotation rotation = Rotation.factory(svd.getU().
            times(svd.getV().transpose()).getArray());
       
        //Scale is just the ratio of the centered target and reference norms
        Scale scale = new Scale(targetScale.getScalar() /
            referenceScale.getScalar(), dim);
        
        //We can finaly do the translation in an even more trivial fashion -- rotate
        //and scale the reference center, then remove the target center from it.
        Translation trans;
        {
            //Our data constructs, reused.
            float[] center = new float[dim];
            float[] temp = new float[dim];
            
            //Transform the reference center and offset it by the target center.
            rotation.evaluate(referenceTranslation.getFloatArrayCopy(), center);
            scale.evaluate(center, temp);
            targetTranslation.getInverse().evaluate(temp, center);
            // The inverse is taken so that the translation carries the transformed reference
            // centre onto the target centre.
            trans = new Translation(center).getInverse();
        }
        
        return new SimilarityTransform(scale, rotation, trans);
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription()
    {
        return "This estimates a 2D or 3D similarity (rigid with scaling)" +
            " transform using the generalized procrustes method";
    }
    
    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return "GeneralizedProcrustes";
    }
}

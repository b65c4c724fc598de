package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.shape.math.functions.EuclideanTransform;
import edu.ucla.loni.ccb.shape.math.functions.Rotation;
import edu.ucla.loni.ccb.shape.math.functions.Translation;
import Jama.EigenvalueDecomposition;
import Jama.Matrix;

/**
 * The DualQuaternionEstimator estimates a 3D rigid transformation mapping from
 * a reference to a target set of landmarks using the dual quaternion method.
 * The rotation is taken from the eigenvector belonging to the largest
 * eigenvalue of a 4x4 matrix built from the landmark pairs, and the
 * translation is derived from that same quaternion.
 */
public class DualQuaternionEstimator implements IFunctionEstimator
{
    private static final int DIM = 3;
    
    /**
     * {@inheritDoc}
     */
    public String getDescription()
    {
        return "This estimates a 3D rigid transformation using the" +
            " Dual Quaternion method.";
    }

    /**
     * {@inheritDoc}
     */
    public String getName()
    {
        return "DualQuaternion";
    } 
    
    /**
     * Estimates a EuclideanTransform (rotation and translation) using the
     * Dual Quaternion method.
     * 
     * @param lsp the data defining the target to reference mapping.
     * @return return the estimated euclidean transform.
     */
    public EuclideanTransform estimate(LandmarkSetPair lsp)
    {
        //Unlike other implementations of this interface, weights are always
        //given uniform value.
        float[] weights = new float[lsp.size()];
        
        for(int i = 0; i < weights.length; i++)
        {
            // Uniform weights make the method an unweighted fit; after normalisation each weight
            // is 1/numPoints.
            weights[i] = (float)1.0;
        }
        
        //Check the input to ensure it is good.
        if(lsp == null || weights == null)
        {
            throw new IllegalArgumentException("The argument cannot be null.");
        }

        if(weights.length != lsp.size())
        {
            throw new IllegalArgumentException("There must be as many " +
                "weights as landmarks.");
        }

        for(int i = 0; i < weights.length; i++)
        {
            // The normalisation below divides by the weight sum, so a zero, negative or non-finite
            // weight would distort the fit or give NaN.
            if(weights[i] <= 0 || Float.isInfinite(weights[i]) || 
                Float.isNaN(weights[i]))
            {
                throw new IllegalArgumentException("The weights must be " + 
                    "well-defined and positive.");
            }
        }
        
        // The quaternion matrices below are built from three coordinates only.
        if(lsp.getDimension() != 3)
        {
            throw new IllegalArgumentException("The landmarks were " +
                "expected to have dimension 3");
        }

        //Set-up
        float[][] reference = lsp.getReference().toNumDimArray();
        // This uses num-by-dim order, so target[i] is one 3D point, while the other estimators use
        // dim-by-num order.
        float[][] target = lsp.getTarget().toNumDimArray();
        int numPoints = lsp.size();
        
        float sum = 0;
        
        for(int i = 0; i < numPoints; i++)
        {
            // An empty landmark set leaves sum at zero and no weights to divide.
            sum += weights[i];
        }
        
        for(int i = 0; i < numPoints; i++)
        {
            weights[i] = weights[i] / sum;
        }
         
        Matrix M = new Matrix(4, 4);
        Matrix N = new Matrix(4, 4);
        
        for(int i = 0; i < numPoints; i++)
        {
            // Each point is treated as a quaternion with zero scalar part by qToQ and qToW.
            M.plusEquals(qToQ(target[i]).transpose().times(qToW(reference[i])).
                times(weights[i]));
            N.plusEquals(qToW(reference[i]).minus(qToQ(target[i])).
                times(weights[i]));
        }
        
        // M and N are scaled before N2 is formed, and N is reused unchanged for the translation
        // below.
        M.timesEquals(-2.0);
        N.timesEquals(2.0);
        
        //Quaternion stuff
        Matrix N2 = N.transpose().times(N).times(0.5).minus(M).
            minus(M.transpose()).times(0.5);
        Matrix eigVec = null;
        float[] quaternion = new float[4];
        EigenvalueDecomposition eig;
        
        eig = N2.eig();
        
        //Find the index of the largest eigenvalue.
        int index = 0;
        // Only the diagonal of D is read; the search keeps the first index among equal largest
        // values.
        double d = eig.getD().get(0, 0);
        
        for(int i = 1; i < 4; i++)
        {
            if(eig.getD().get(i, i) > d)
            {
                d = eig.getD().get(i, i);
                index = i;
            }
        }
        
        for(int i = 0; i < 4; i++)
        {
            // The eigenvector column is the rotation quaternion in (x, y, z, w) order.
            quaternion[i] = (float)eig.getV().get(i, index);
        }
   
        eigVec = eig.getV().getMatrix(0, 3, index, index);
        
        Matrix tempMat = eigVec.getMatrix(0, 2, 0, 0);
        
        // The rotation matrix is (w^2 - v.v)I + 2vv^T + 2wK(v), where v is the vector part and w
        // the scalar part.
        Matrix RM1 = Matrix.identity(3, 3).times(Math.pow(quaternion[3], 2) - 
            tempMat.transpose().times(tempMat).get(0, 0)).
            plus(tempMat.times(tempMat.transpose()).times(2.0f)).
            plus(qToK(quaternion).times(2.0f * quaternion[3]));
        
        //Now we fill the translation portion of the euclidean transform
        d = -0.5;
        // Only the first three rows of the resulting 4x1 matrix form the translation; the fourth
        // is dropped.
        Matrix TM = qToW(quaternion).transpose().times(N.times(eigVec).times(d));
        
        tempMat = TM.getMatrix(0, 2, 0, 0);
        
        Translation translation = new Translation(tempMat.getColumnPackedCopy());
        Rotation r = Rotation.factory(RM1.getArray());
        
        return new EuclideanTransform(r, translation);
    }
    
    /**
     * Returns the matrix K(q) based on the quaternion q<Qx, Qy, Qz, Qw>.
     * 
     * @param q the quaternion (Qx, Qy, Qz, Qw)
     */
    private static Matrix qToK(float[] q)
    {
        // Accepts a 3-vector or a 4-quaternion; only the first three entries are used, forming a
        // cross-product matrix.
        if((q == null) || (q.length < 3) || (q.length > 4))
        {
            throw new IllegalArgumentException("the argument was expected " +
                "to be a quaternion.");
        }
        
        double[][] k = new double[][]{{0.0, -q[2], q[1]},
            {q[2], 0.0, -q[0]},
            {-q[1], q[0], 0.0}};
        
        return new Matrix(k);
    }
    
    /**
     * Returns the matrix W(q) based on the quaternion q<Qx, Qy, Qz, Qw>.
     * 
     * @param q the quaternion (Qx, Qy, Qz, Qw)
     */
    private static Matrix qToW(float[] q)
    {
        if((q == null) || (q.length < 3) || (q.length > 4))
        {
            throw new IllegalArgumentException("the argument was expected " +
                "to be a quaternion.");
        }
        
        if(q.length == 3)
        {
            // A 3D point becomes a quaternion with scalar part zero.
            q = new float[]{q[0], q[1], q[2], 0.0f};
        }
        
        Matrix K = qToK(q);
        Matrix W = new Matrix(4, 4);
        
        // The upper 3x3 block is wI - K; qToQ differs only in using wI + K.
        W.setMatrix(0, 2, 0, 2, Matrix.identity(3, 3).times(q[3]).minus(K));
        
        float[] temp = new float[]{q[0], q[1], q[2]};
        
        for(int i = 0; i < temp.length; i++)
        {
            W.set(i, 3, temp[i]);
            W.set(3, i, -temp[i]);
        }
        
        W.set(3, 3, q[3]);
        
        return W;
    }
    
    /**
     * Returns the matrix Q(q) based on the quaternion q<Qx, Qy, Qz, Qw>.
     * 
     * @param q the quaternion (Qx, Qy, Qz, Qw)
     */
    private static Matrix qToQ(float[] q)
    {
        if((q == null) || (q.length < 3) || (q.length > 4))
        {
            throw new IllegalArgumentException("the argument was expected " +
                "to be a quaternion.");
        }
        
        if(q.length == 3)
        {
            q = new float[]{q[0], q[1], q[2], 0.0f};
        }
        
        Matrix K = qToK(q);
        Matrix Q = new Matrix(4, 4);

        // The upper 3x3 block is wI + K, the counterpart of wI - K in qToW.
        Q.setMatrix(0, 2, 0, 2, Matrix.identity(3, 3).times(q[3]).plus(K));

        float[] temp = new float[]{q[0], q[1], q[2]};

        for(int i = 0; i < temp.length; i++)
        {
            Q.set(i, 3, temp[i]);
            Q.set(3, i, -temp[i]);
        }

        Q.set(3, 3, q[3]);

        return Q;
    }
}

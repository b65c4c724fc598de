package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.shape.geometry.IPointSet;

/**
 * This class exists to provide many ways for the client to construct
 * landmark objects and sets.  Many operations are supported, but they
 * could easily be made more robust.
 */
public class LandmarkOperations
{
    /**
     * Constructs a landmark set from the given dim-by-num array.
     * 
     * @param data the landmark data, where the first index indicates the
     * dimension and the second indicates the individual landmarks.
     * @return an Landmark array filled in with the given data.
     */
    public static LandmarkSet constructFromDimNumArray(float[][] data)
    {
        int dim = data.length;
        // An empty outer array fails here; every inner array must be as long as the first.
        int numLandmarks = data[0].length;
        
        LandmarkSet landmarks = new LandmarkSet(dim);
        
        for(int i = 0; i < numLandmarks; i++)
        {
            float[] temp = new float[dim];
            
            for(int d = 0; d < dim; d++)
            {
                // The data is transposed into one new array per landmark, so the landmarks do not
                // share the input arrays.
                temp[d] = data[d][i];
            }
            
            landmarks.add(new Landmark(temp));
        }
        
        return landmarks;
    }
    
    /**
     * Constructs a landmark set from the given num-by-dim array.
     * 
     * @param data the landmark data, where the first index indicates the
     * index of the landmark in the arra and the second indicates the
     * individual coordinates.
     * @return a LandmarkSet filled in with the given data.
     */
    public static LandmarkSet constructFromNumDimArray(float[][] data)
    {
        int numLandmarks = data.length;
        // The dimension is taken from the first row; any row of another length fails in add.
        int dim = data[0].length;
        
        LandmarkSet targetLandmarks = new LandmarkSet(dim);
        
        for(int i = 0; i < numLandmarks; i++)
        {
            targetLandmarks.
                add(new Landmark(data[i]));
        }
        
        return targetLandmarks;
    }
    
    /**
     * Constructs the LandmarkSetPair containing two landmark sets constructed from 
     * the given dim-by-num arrays.
     * 
     * @param reference the reference landmark data, where the first index indicates the
     * dimension and the second indicates the individual landmarks.
     * @param target the target landmark data, in the same format as the reference
     * data, where each array indexed is a corresponding reference-target landmark
     * pair.
     * @return a LandmarkSetPair containing two landmark arrays corresponding
     * to the reference and target landmarks.
     */
    public static LandmarkSetPair constructFromDimNumArray(float[][] reference, 
        float[][] target)
    {
        LandmarkSet sourceLandmarks = constructFromDimNumArray(reference);
        LandmarkSet targetLandmarks = constructFromDimNumArray(target);
        
        // LandmarkSetPair checks that the sizes and dimensions match.
        return new LandmarkSetPair(sourceLandmarks, targetLandmarks);
    }
    
    /**
     * Constructs the LandmarkSetPair containing two landmark sets constructed from 
     * the given num-by-dim arrays.
     * 
     * @param reference the reference landmark data, where the first index indicates the
     * index of the landmarks in the array and the second indicates the individual 
     * coordinates.
     * @param target the target landmark data, in the same format as the reference
     * data, where each array indexed is a corresponding reference-target landmark
     * pair.
     * @return a LandmarkSetPair containing two landmark arrays corresponding
     * to the reference and target landmarks.
     */
    public static LandmarkSetPair constructFromNumDimArray(float[][] reference, 
        float[][] target)
    {
        LandmarkSet sourceLandmarks = constructFromNumDimArray(reference);
        LandmarkSet targetLandmarks = constructFromNumDimArray(target);
        
        return new LandmarkSetPair(sourceLandmarks, targetLandmarks);
    }
    

    /**
     * Constructs a LandmarkSetPair from a pair of PointSets.
     * 
     * @param refPoints the reference points
     * @param targetPoints the target points
     * @param skipDuplicates set to <code>true</code> to avoid adding
     * duplicate landmarks.
     * @return an LandmarkSetPair containing the reference and target
     * point sets.
     */
    public static LandmarkSetPair constructFromPointSets(IPointSet 
        refPoints, IPointSet targetPoints, boolean skipDuplicates)
    {
        if(refPoints == null || targetPoints == null)
        {
            throw new IllegalArgumentException("The arguments cannot be null.");
        }
        
        if(refPoints.size() != targetPoints.size())
        {
            throw new IllegalArgumentException("The point sets must " +
                "have the same size.");
        }
        
        if(refPoints.getPointDimensions() != targetPoints.getPointDimensions())
        {
            throw new IllegalArgumentException("The point sets must " +
                "have the same dimension.");
        }
        
        int numLandmarks = refPoints.size();
        int dim = refPoints.getPointDimensions();
        
        LandmarkSet refLandmarks = new LandmarkSet(dim);
        LandmarkSet targetLandmarks = new LandmarkSet(dim);

        //Make one landmark pair for each corresponding point pair.  When
        //skipping duplicates, a pair is only added if neither point is
        //already present in its set.
        for(int i = 0; i < numLandmarks; i++)
        {
            Landmark refPoint = new Landmark(refPoints.getPoint(i));
            Landmark targetPoint = new Landmark(targetPoints.getPoint(i));
                        
            if(skipDuplicates)
            {
                // contains uses Landmark.equals, so points within EPSILON count as duplicates; a
                // pair is dropped when either of its points is, which keeps the two sets in step
                // index by index.
                if(!refLandmarks.contains(refPoint) && 
                    !targetLandmarks.contains(targetPoint))
                {
                    //Actually create and save the new landmark
                    refLandmarks.add(refPoint);
                    targetLandmarks.add(targetPoint);
                }
            }
            else
            {
                // Without skipping, every pair is kept, even repeated points.
                refLandmarks.add(refPoint);
                targetLandmarks.add(targetPoint);
            }
        }
        
        return new LandmarkSetPair(refLandmarks, targetLandmarks);
    }
}

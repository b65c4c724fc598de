package edu.ucla.loni.ccb.functions.estimation;

import edu.ucla.loni.ccb.parameterization.Parameter;
import edu.ucla.loni.ccb.parameterization.ParameterBlock;

import java.util.LinkedList;
import java.util.List;

/**
 * A LandmarkSet is an array of Landmark elements. By design, each
 * Landmark it contains must have the same dimension. This class is 
 * built for performance, and as a result it can be constructed very
 * quicky.  However, this performance sacrifices safety -- a ParameterBlock
 * that is modified before being passed to the static construction method
 * may yield an invalid LandmarkSet.
 */
public class LandmarkSet
{
	/**
     * Name of the landmark oject's parameter block
     */
    public static final String NAME = "LandmarkSet";
    
    /**
     * Version of this landmark oject's parameter block
     */
    public static final String VERSION = "1.0";
    
    /**
     * Number of parameters returned by the getParameterBlock()
     * method of this class.  Clearly, this ought not to be changed.
     * <ol>
     * <li> Dimension of landmarks in this LandmarkSet
     * <li> Number of landmarks in this landmark set
     * </ol>
     */
    public static final int NUM_PARAM = 2;

	
	/**
	 * get(i) on a LinkedList walks the list, so indexed loops over this set cost quadratic time.
	 */
	private List<Landmark> _landmarks = new LinkedList<Landmark>();
	
	private int _dim;

	/**
	 * Returns <code>true</code> if the given ParameterBlock is valid for
	 * construction, <code>false</code> otherwise.
	 * This is very fast.
	 * 
	 * @param pb the ParameterBlock fed into the static construct() method.
	 * @return <code>true</code> if the given ParameterBlock is valid.
	 * This is VERY fast.
	 */
	public static boolean canConstruct(ParameterBlock pb)
	{
		// This checks only the name and version; a wrong value count can still make construct
		// throw.
		if(pb == null || pb.size() != 1 || 
				!pb.getFirst().getName().equals(NAME)||
				!pb.getFirst().getVersion().equals(VERSION))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Constructs a LandmarkSet from the given parameter block.  That is,
	 * this parameter block is the very one retrieved from the
	 * getParameterBlock() call on the other side of the pipe.
	 * 
	 * @param pb a parameter every scrap of whose data is used to build
	 * this landmark set.  The parameter block has the following value scheme:
     * <ol>
     * <li> Dimension of landmarks in this LandmarkSet.  Must be a positive
     * integer.
     * <li> Number of landmarks in this LandmarkSet.  Must be a non-negative
     * integer.
	 * <li> The values of each landmark.  Landmarks are separated by their
	 * groups in the value array, which is just a series of floats which
	 * will be cast appropriately.  The length of this array will be the
	 * product of the number of dimensions and the number of landmarks
	 * </ol>
	 * @return a LandmarkSet constructed from the parameter block values.
	 */
	public static LandmarkSet construct(ParameterBlock pb)
	{
		if(pb == null)
		{
			throw new IllegalArgumentException("The argument cannot be null.");
		}
		
		if(pb.size() != 1)
		{
			throw new IllegalArgumentException("There must be one parameter.");
		}
		
		Parameter param = pb.getFirst();

		if(!param.getName().equals(NAME))
		{
			throw new IllegalArgumentException("Unexpected name encountered: " + param.getName());
		}
		
		if(!param.getVersion().equals(VERSION))
		{
			throw new IllegalArgumentException("Unexpected version encountered: " + param.getVersion());
		}
		
		float[] arr = param.getFloatParameters();
		
		if(arr.length < 2)
		{
			throw new IllegalArgumentException("Too few parameters were encountered.");
		}

		//The first two values are the dimension and the number of landmarks.
		int count = 0;
		
		// Dimension and count are stored as floats and rounded back, so they come back exactly
		// only while float represents them exactly.
		int dim = Math.round(arr[count++]);
		int numLandmarks = Math.round(arr[count++]);
		
		// With dim 3 and 4 landmarks the array must hold 2 + 12 = 14 values.
		int numDesired = NUM_PARAM + dim * numLandmarks;

		if(arr.length != numDesired)
		{
			throw new IllegalArgumentException("An incorrect number of parameters was" +
				" encountered.  Expected " + numDesired + " but found " + arr.length);
		}
		
		// A dimension of zero or below is not rejected here.
		LandmarkSet landmarks = new LandmarkSet(dim);
		
		//Construct the LandmarkSet from the returned data.
		for(int i = 0; i < numLandmarks; i++)
		{
			float[] temp = new float[dim];

			//Read out the landmark coordinates
			for(int d = 0; d < dim; d++)
			{
				temp[d] = arr[count++];
			}
			
			// Landmark rejects NaN or infinite coordinates, so a corrupt block fails here.
			landmarks.add(new Landmark(temp));
		}
		
		return landmarks;
	}
	
	/**
     * Constructs a LandmarkSet of the given dimension.
     * 
     * @param dim the dimension of the Landmarks in the set.  This must be
     * a positive integer.
	 */
	public LandmarkSet(int dim)
	{
		// The dimension is not checked; a non-positive value stays in place.
		_dim = dim;
	}
	
	/**
	 * Adds a Landmark to the this array of landmarks.
	 * 
	 * @param landmark the landmark to add to the array.
	 */
	public void add(Landmark landmark)
	{
		if(landmark == null)
		{
			throw new IllegalArgumentException("The argument cannot be null.");
		}
		
		if(landmark.getDimension() != _dim)
		{
			throw new IllegalArgumentException("The given landmark does not" +
				" have the expected dimension " + _dim);
		}
		
		_landmarks.add(landmark);
	}
	
	/**
	 * Returns <code>true</code> if this LandmarkSet already
	 * contains the given Landmark.
	 * 
	 * @param landmark the landmark to look for.
	 * @return <code>true</code> if this LandmarkSet already
	 * contains the given Landmark.
	 */
	public boolean contains(Landmark landmark)
	{
		// This uses Landmark.equals and so matches within EPSILON, with a linear scan.
		return _landmarks.contains(landmark);
	}
	
	/**
	 * Returns the dimension of the Landmarks in this set.
	 * 
	 * @return the dimension of the Landmarks in this set.
	 */
	public int getDimension()
	{
		return _dim;
	}
	
	/**
	 * Returns the data in the landmark set as one big array,
	 * where data[d][i] is the dth coordinate of the ith landmark.
	 * This method is called toDimNumArray since there
	 * are the number of rows given by the number of dimensions,
	 * while there are the same number of columns as there are
	 * landmarks.
	 * 
	 * @return the data in the landmark set.
	 */
	public float[][] toDimNumArray()
	{
		float[][] data = 
			new float[_dim][_landmarks.size()];
		
		for(int i = 0; i < _landmarks.size(); i++)
		{
			float[] temp = _landmarks.get(i).getData();
			
			for(int d = 0; d < _dim; d++)
			{
				// This returns a new array, so changing it does not touch the landmarks.
				data[d][i] = temp[d];
			}
		}
		
		return data;
	}
	
	/**
	 * Returns the data in the landmark set as one big array,
     * where data[i][d] is the dth coordinate of the ith landmark.
     * This method is called toNumDimArray since there
     * are the number of rows given by the number of landmarks,
     * while there are the same number of columns as there are
     * dimensions.
	 * 
	 * @return the data in the landmark set.
	 */
	public float[][] toNumDimArray()
	{
		float[][] data = 
			new float[_landmarks.size()][_dim];
		
		for(int i = 0; i < _landmarks.size(); i++)
		{
			float[] temp = _landmarks.get(i).getData();
			
			for(int d = 0; d < _dim; d++)
			{
				data[i][d] = temp[d];
			}
		}
		
		return data;
	}
	
	/**
	 * Returns the number of landmarks in this set
	 * 
	 * @return the number of landmarks in this set
	 */
	public int size()
	{
		return _landmarks.size();
	}
	
	
	/**
	 * Returns the ith landmark in this list
	 * 
	 * @param i the index of the landmark in the array to be returned
	 * @return an Landmark object located at the ith component of the array.
	 */
	public Landmark get(int i)
	{
		return _landmarks.get(i);
	}
	
	
	///////////////////////////////
    // IO OPERATION METHODS /////
    ///////////////////////////////
    
	/**
	 * Returns a parameter block representing this LandmarkSet.
	 * 
     * @return a parameter block which describes this landmark set.
     * 
     */
    public ParameterBlock getParameterBlock()
    {
        int dim = getDimension();
        int numRefLandmarks = size();
        
        float[] values = new float[(dim * numRefLandmarks) + 
        	NUM_PARAM];

        int count = 0;
        
        // This layout is the one construct reads back: dimension, count, then the coordinates
        // landmark by landmark.
        values[count++] = dim;
        values[count++] = numRefLandmarks;
        
        for(int i = 0; i < numRefLandmarks; i++)
        {
            float[] temp = get(i).getData();
            
            for(int d = 0; d < dim; d++)
            {
                values[count++] = temp[d];
            }
        }

        return new ParameterBlock(new Parameter(NAME, VERSION, values));
    }
}

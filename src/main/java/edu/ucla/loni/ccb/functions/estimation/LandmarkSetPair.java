package edu.ucla.loni.ccb.functions.estimation;

/**
 * A LandmarkSetPair is a composite class for two LandmarkSets.  As can be inferred
 * from the name, this is an intelligent pairing between two landmark sets
 * that have the same number of landmarks.  Thus, any code using one can assume
 * correspondence in the two LandmarkSets.
 */
public class LandmarkSetPair
{
	private LandmarkSet _reference;
	
	private LandmarkSet _target;
	
	/**
	 * Constructs a LandmarkSetPair from the two given LandmarkSets.
	 * 
	 * @param reference one of the Landmark sets.
	 * @param target the other Landmark set.
	 */
	public LandmarkSetPair(LandmarkSet reference, LandmarkSet target)
	{
		if(reference == null || target == null)
		{
			throw new IllegalArgumentException("The arguments cannot be null.");
		}
		
		if(reference.size() != target.size())
		{
			throw new IllegalArgumentException("The target and reference " +
				"landmark sets must have the same size.");
		}
		
		// Sizes and dimensions are checked only here; both sets stay open to add afterwards, which
		// can break the correspondence.
		if(reference.getDimension() != target.getDimension())
		{
			throw new IllegalArgumentException("The target and reference " +
				"landmark sets must have the same dimension.");
		}
		
		_reference = reference;
		_target = target;
	}
	
	/**
	 * Returns the reference landmark set.
	 * 
	 * @return the reference landmark set.
	 */
	public LandmarkSet getReference()
	{
		return _reference;
	}
	
	/**
	 * Returns the target landmark set, which corresponds
	 * index by index with the reference LandmarkSet.
	 * 
	 * @return the target landmark set
	 */
	public LandmarkSet getTarget()
	{
		return _target;
	}
	
    /**
     * Returns the length of the pair of LandmarkSets.
     * 
     * @return the length of the pair of LandmarkSets.
     */
    public int size()
    {
    	// The reference size is returned; it equals the target size only while neither set has
    	// been added to since construction.
    	return _reference.size();
    }
    
    /**
     * Returns the dimension of the landmarks contained within each
     * of the landmark sets of the pair.  This should conceptually be
     * a positive integer.
     * 
     * @return the dimension of the landmarks contained within each
     * of the landmark sets of the pair.
     */
    public int getDimension()
    {
    	// The dimension was checked to match the target at construction.
    	return _reference.getDimension();
    }
}

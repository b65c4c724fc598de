package edu.ucla.loni.ccb.functions.estimation;

/**
 * This class represents a single point in N-dimensional space having float values.
 */
public class Landmark
{
    //This allows us to make decisions about near equality on each corrdinate.
    private static final float EPSILON = 0.00001f;
    
    //The object's location in n-dimensional space
    private float[] _data;
    
    /**
     * Constructs a landmark with the given coordinates.
     * 
     * @param data the coordinates of the landmark.
     */
    public Landmark(float[] data)
    {
    	if(data == null)
    	{
    		throw new IllegalArgumentException("The argument cannot be null.");
    	}
    	
        for(int i = 0; i < data.length; i++)
        {
            if(Float.isInfinite(data[i]) || Float.isNaN(data[i]))
            {
                throw new IllegalArgumentException("The argument must have" +
                    " well-defined coordinates.");
            }
        }
        
        // The array is kept, not copied, so later changes by the caller change this landmark and
        // any set holding it.
        _data = data;
    }
    
    /**
     * Returns the landmark's number of dimensions
     * 
     * @return the landmark's number of dimensions
     */
    public int getDimension()
    {
        return _data.length;
    }
    
    /**
     * Returns the landmark's coordinates
     * 
     * @return the landmark's coordinates
     */
    public float[] getData()
    {
        // The internal array is returned, so a caller that changes it changes the landmark.
        return _data;
    }
       
    /**
     * Tests the equality of two landmarks.  This can differ in the
     * representation of the underlying point for many reasons.  Equality
     * is defined in a magnitude sense.  The corresponding coordinate
     * values in each dimension are computed, and the maximum of these
     * is taken.  If this maximum is greater than some specified value
     * then equality is not met, and the landmarks are different.
     * Thus, equality testing is inexact, and depends on a very tightly
     * defined ball in space about the point.
     * 
     * @param o another landmark to test for equality.
     * @return <code>true</code> if the two objects are indeed equal, otherwise
     * <code>false</code>
     */
    public boolean equals(Object o)
    {
        if(o == this)
        {
            return true;
        }
        
        if(!(o instanceof Landmark))
        {
            return false;
        }
        
        Landmark otherLandmark = (Landmark)o;
        
        //They must be of the same dimension to be considered equal
        if(otherLandmark._data.length != this._data.length)
        {
            return false;
        }
        
        //Check each coordinate for the largest difference.
        float maxValue = 0.0f;
        
        for(int i = 0; i < _data.length; i++)
        {
            // Equal means each coordinate differs by at most EPSILON, the max-norm; this is not
            // transitive, so chains of near points are not all equal.
            maxValue = Math.max(maxValue, Math.abs(_data[i] - otherLandmark._data[i]));
        }
        
        //If the difference between the two landmarks is greater than the
        //specified epsilon, then they are not equal.
        if(maxValue > EPSILON)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns a string representation of this landmark -- useful for debugging.
     * 
     * @return a string representation of this landmark .
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        
        buf.append("[Landmark:(");
        
        for(int i = 0; i < _data.length-1; i++)
        {
            buf.append(_data[i]);
            buf.append(", ");
        }
        
        //Last element gets special treatment
        buf.append(_data[_data.length - 1]);
        
        buf.append(")]");
        
        return buf.toString();
    }
    
    /**
     * Returns a hash code for this object, which is the sum of the
     * coordinates truncated to integers.
     */
    public int hashCode()
    {    
        int code = 0;
        
        for(int i = 0; i < _data.length; i++)
        {
            // Each coordinate is cast to int on its own; coordinates within EPSILON of each other
            // on either side of a whole number give different hash codes though equals returns
            // true.
            code += (int)_data[i];
        }
        
        return code;
    }
}

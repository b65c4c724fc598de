package edu.ucla.loni.ccb.shape.attribute.util;

import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.math.Average;

/**
 * Utility methods for averaging attributes
 */
public class AttributeAverager{
	private Average _averager;

	public AttributeAverager(Average averager){
		if(averager == null)
			throw new IllegalArgumentException("Averager may not be null");
		_averager = averager;
	}
	
	/**
	 * Convert a FloatTupleArrayAttribute to a FloatArrayAttribute by averaging
	 * the values of each tuple with the averager given to the constructor.
	 * 
	 * @param attr
	 * @param averager
	 * @param id
	 * @return FloatArrayAttribute
	 */
	public  FloatArrayAttribute floatTupleArrayAverage(FloatTupleArrayAttribute attr, 
								  Average averager, 
								  String id){
        float[][] values = (float[][])attr.get();
        int numTuples = (int)(attr.size());
        float[] tupleAverages = new float[numTuples];

        for(int tupleIndex = 0; tupleIndex < numTuples; tupleIndex++){
        	// Each tuple is averaged by the averager held since construction; the averager
        	// parameter is never read.
        	tupleAverages[tupleIndex] = _averager.average(values[tupleIndex]);
        }
    	// Yields exactly one value per tuple, so the result has attr.size() entries; an empty
    	// tuple attribute gives an empty array.
    	return new FloatArrayAttribute(id, tupleAverages);
	}
}

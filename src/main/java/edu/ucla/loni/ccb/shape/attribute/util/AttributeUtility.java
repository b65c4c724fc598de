package edu.ucla.loni.ccb.shape.attribute.util;

import edu.ucla.loni.ccb.shape.attribute.AttributeSet;
import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntAttribute;
import edu.ucla.loni.ccb.shape.attribute.IntTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.StringAttribute;
import edu.ucla.loni.ccb.shape.math.util.MathUtility;
import edu.ucla.loni.ccb.shape.util.ConversionUtility;

import java.util.Enumeration;

/**
 * Some utility methods 
 * for working with attributed data
 */
public class AttributeUtility{
	/**
	 * Return a byte[] represtation of an attribute
	 * 
	 * @param attr IAttribute representation of some data
	 * 
	 * @return byte[]
	 */
	public static byte[] getBytes(IAttribute attr){
		// A null attribute gives an empty array rather than throwing.
		if(attr == null)
			return new byte[0];
		ConversionUtility cu = new ConversionUtility();
		// The order of these checks matters if one attribute class extends another, because the
		// first instanceof that matches decides the encoding.
		if(attr instanceof FloatTupleArrayAttribute){
			float[][] data = (float[][])((FloatTupleArrayAttribute)attr).get();
			cu.writeBytes(data);
		} else if(attr instanceof FloatArrayAttribute){
			float[] data = (float[])((FloatArrayAttribute)attr).get();
			cu.writeBytes(data);
		} else if(attr instanceof FloatAttribute){
			float data = (Float)((FloatAttribute)attr).get();
			cu.writeBytes(data);
		} else if(attr instanceof IntTupleArrayAttribute){
			int[][] data = (int[][])((IntTupleArrayAttribute)attr).get();
			cu.writeBytes(data);
		} else if(attr instanceof IntArrayAttribute){
			int[] data = (int[])((IntArrayAttribute)attr).get();
			cu.writeBytes(data);
		} else if(attr instanceof IntAttribute){
			int data = (Integer)((IntAttribute)attr).get();
			cu.writeBytes(data);
		}	else if(attr instanceof StringAttribute){
			String data = (String)((StringAttribute)attr).get();
			cu.writeBytes(data);			
		}	else{
			// Attributes of any other type are written as their toString() text.
			String data = attr.toString();
			cu.writeBytes(data);
		}
		return cu.getBytes();
	}
	

	
	/**
	 * Get the values of an attribute as a float array.
	 * 
	 * @param id String The id of the attribute.
	 * @param attrs AttributeSet
	 * @return float[]
	 */
	public static float[] getValuesAsFloatArray(String id, AttributeSet attrs){
		float[] values = null;
		AttributeUtility a;
        if(attrs.hasAttribute(id)){
            // This cast throws ClassCastException, not IllegalArgumentException, if the attribute
            // is not an IArrayAttribute.
            IArrayAttribute attr = (IArrayAttribute)attrs.getAttribute(id);
            if(attr instanceof FloatArrayAttribute){
            	// Float data is returned as the attribute's own array, not a copy, so writing to
            	// it may change the attribute.
            	values = (float[])((FloatArrayAttribute)attr).get();
            }else if(attr instanceof IntArrayAttribute){
            	int[] ivalues = (int[])((IntArrayAttribute)attr).get();
            	// Int data is always widened into a new array. Ints larger than 2^24 in magnitude
            	// can lose precision as floats.
            	values = new float[ivalues.length];
            	for(int i = 0; i < ivalues.length; i++)
            		values[i] = (float)ivalues[i];
            }else
            	throw new IllegalArgumentException("Cannot convert attribute id: " + id + " to a float []");
        }else
        	throw new IllegalArgumentException("No attribute with id: " + id);

        return values;
	}

	/**
	 * Partition an IntArrayAttribute according to the beginIndex and endIndex
	 * 
	 * The inclusive endPoints are beginIndex and endIndex.
	 * 
	 * @param attr  IntArrayAttribute to be partitioned
	 * @param id The id of the generated partition
	 * @param beginIndex int first point in partition
	 * @param endIndex int last point in partition
	 * @return IntArrayAttribute
	 */
	public static IntArrayAttribute partition(IntArrayAttribute attr, String id, int beginIndex, int endIndex){
		IntArrayAttribute subset = null;
		int[] partitionValues =  MathUtility.subset((int[])attr.get(), beginIndex, endIndex);
		subset = new IntArrayAttribute(id, partitionValues);
		return subset;
	}
	/**
	 * Partition a FloatTupleArrayAttribute according to the beginIndex and endIndex.  
	 * The endPoints are inclusive.
	 * @param attr FloatTupleArrayAttribute to be partitioned
	 * @param id The id of the generated partition
	 * @param beginIndex
	 * @param endIndex
	 * @return FloatTupleArrayAttribute
	 */
	public static FloatTupleArrayAttribute partition(FloatTupleArrayAttribute attr, String id, int beginIndex, int endIndex){
		float[][] tupleValues = (float[][])attr.get();
		// Both ends are inclusive, so begin 2 and end 5 give 4 tuples. If end is less than begin -
		// 1 the size is negative and the array allocation throws.
		int numSubsetPoints = endIndex - beginIndex + 1;
		float[][] tupleSubset = new float[numSubsetPoints][];
		for(int index = beginIndex, subsetIndex = 0;
				index <= endIndex; index++, subsetIndex++){

			// Each tuple is copied, so the partition does not share rows with the source.
			tupleSubset[subsetIndex] = MathUtility.copy(tupleValues[index]);
		}
		return new FloatTupleArrayAttribute(id, tupleSubset);
	}
	
	/**
	 * Partition a FloatArrayAttribute according to the beginIndex and endIndex.  
	 * The endPoints are inclusive.
	 * 
	 * @param attr FloatArrayAttribute to be partitioned
	 * @param id The id of the generated partition
	 * @param beginIndex
	 * @param endIndex
	 * @return FloatArrayAttribute
	 */
	public static FloatArrayAttribute partition(FloatArrayAttribute attr, String id, int beginIndex, int endIndex){
		FloatArrayAttribute subset = null;
		float[] partitionValues =  MathUtility.subset((float[])attr.get(), beginIndex, endIndex);
		subset = new FloatArrayAttribute(id, partitionValues);
		return subset;
	}
	
	public static float[] getFirstFloatArrayAttributeValues(AttributeSet attributes) throws IllegalArgumentException{
		FloatArrayAttribute fa = getFirstFloatArrayAttribute(attributes);
		return (float[])fa.get();
	}
	
	/**
	 * Get the first FloatArrayAttribute from an AttributeSet
	 * @param attributes
	 * @return FloatArrayAttribute
	 */
	public static FloatArrayAttribute getFirstFloatArrayAttribute(AttributeSet attributes) throws IllegalArgumentException{
		FloatArrayAttribute fa = null;
		// The first FloatArrayAttribute in enumeration order is returned, so the result depends on
		// how the set orders its elements.
		Enumeration elements = attributes.getElements();
		if(elements.hasMoreElements() == false)
			throw new IllegalArgumentException("No Attributes found.");

		IAttribute attr;
		while(elements.hasMoreElements()){
			attr = (IAttribute)elements.nextElement();
			if(attr instanceof FloatArrayAttribute){
				fa = (FloatArrayAttribute)attr;
				return fa;
			}
		}
		throw new IllegalArgumentException("No FloatArrayAttributes found.");
	}
	
	public static float[] getFloatAttributeArray(AttributeSet attributes, String attrId) throws IllegalArgumentException{
		if(attributes.hasAttribute(attrId) == false)
			throw new IllegalArgumentException("Cannot find attribute \"" + attrId + "\"");
		
		float[] values = null;
		try{
			FloatArrayAttribute attribute = (FloatArrayAttribute)(attributes.getAttribute(attrId));
			// Guards the int cast below; size() returns a long.
			if(attribute.size() > Integer.MAX_VALUE)
				throw new IllegalArgumentException("Too many values (" + attribute.size() + ") in attribute " 
						+ attrId + " to create a float []");
			int sz = (int)attribute.size();
			values = new float[sz];
			// Values are copied one element at a time, so the returned array is separate from the
			// attribute's storage.
			for(int i = 0; i < attribute.size(); i++)
				values[i] = attribute.getFloat(i);
		} catch(ClassCastException cce){
			throw new IllegalArgumentException("IAttribute: " + attrId + 
					"Cannot be converted to type: " + "float" + cce.getMessage());
		} 
		return values;
	}
	
	public static void setFloatAttributeArray(AttributeSet attributes, String attrId, float[] values) throws IllegalArgumentException{		
		try{
			// A missing id makes the attribute null, and then size() throws NullPointerException.
			// If values is shorter than the attribute, an ArrayIndexOutOfBoundsException is thrown
			// partway through the writes.
			FloatArrayAttribute attribute = (FloatArrayAttribute)(attributes.getAttribute(attrId));
			for(int i = 0; i < attribute.size(); i++)
				attribute.setFloat(i, values[i]);
		} catch(ClassCastException cce){
			throw new IllegalArgumentException("IAttribute: " + attrId + 
					"Cannot be converted to type: " + "float" + cce.getMessage());
		} 
	}
}

package edu.ucla.loni.ccb.shape.attribute.util;

import edu.ucla.loni.ccb.shape.attribute.FloatArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute;
import edu.ucla.loni.ccb.shape.attribute.IAttribute;
import edu.ucla.loni.ccb.shape.math.VectorMath;
import edu.ucla.loni.ccb.shape.math.functions.NormalizedRange;

public class AttributeColorUtility {
	public static final int RGBA_SIZE = 4;
	public static final float DEFAULT_ALPHA = 1.0f;
	public static final float[] WHITE = new float[]{ 1f, 1f, 1f, 1f};
	
	/**
	 * Create an IAttribute of constant color for numColors entries.
	 * 
	 * @param id String Name of the color attribute 
	 * @param numColors int number of entries
	 * @param rgbColor float[] the RGBA tuple
	 * @return IAttribute
	 */
	public static IAttribute createColorAttribute(String id, int numColors, float[] rgbColor){
		//check color
		if(rgbColor.length != RGBA_SIZE)
		    throw new IllegalArgumentException("The color was expected to be RGBA.");
		for(int i = 0; i < rgbColor.length; i++)
		    if(rgbColor[i] > 1f || rgbColor[i] < 0f)//This is a requirement from opengl; colors are float from 0 to 1.
		    	throw new IllegalArgumentException("The color was expected to have values from 0 to 1.");
		// The copy is always four floats long, since the length check above has already rejected
		// anything other than RGBA.
		float[] rgbaColor = new float[4];
		System.arraycopy(rgbColor, 0, rgbaColor, 0, rgbColor.length);
		
		float[][] colorData = new float[numColors][];
		for(int i = 0; i < numColors; i++)
			colorData[i] = rgbaColor.clone();
		return new FloatTupleArrayAttribute(id, colorData);
	}
	
	/**
	 * Create a "branch" color (grayscale) attribute based on the f value of a scalar field 
	 * 
	 * @param id 			String name of the newly created color attribute
	 * @param dataValues 	float[] values to map to a grayscale color attribute
	 * @param alpha 		float alpha value to assign to the color
	 * @return FloatTupleArrayAttribute color attribute
	 */
	public static FloatTupleArrayAttribute createColorAttribute(String id, float[] dataValues, float alpha){
        //For the branching demo, the curvature
        //is in the values array.  The color depends on the f values maxima and minima.
        int num = dataValues.length;
		// An empty dataValues array still reaches max and min here; what they return then decides
		// what happens.
		float max = VectorMath.max(dataValues);
		float min = VectorMath.min(dataValues);   
        float[][] colorData = new float[num][RGBA_SIZE];
        float delta = max - min;
        
        // When all values are equal, delta is zero and normalizing would divide by zero, so every
        // entry becomes opaque white instead.
        if(delta != 0){//normalize if this is the case to avoid divide by zero;
            //This next part doesn't need to actually be grayscale.
            //It just needs to map f values that are high to lighter colors.
            NormalizedRange normalizer = new NormalizedRange(min, max);
            float[] normalizedDataValues = new float[num];
            for(int i = 0; i < num; i++){
                normalizedDataValues[i] = normalizer.evaluate(dataValues[i]);
            }
            for(int i = 0; i< num; i++){
                // RGB          
                for(int j = 0; j < RGBA_SIZE - 1; j++){
                    // R, G and B all get the same normalized value, so the lowest value maps to
                    // black and the highest to the brightest gray.
                    colorData[i][j] =  normalizedDataValues[i];  
                }
                //Alpha
                colorData[i][3] = alpha;
            }
        }else{
            //Leave white.  May need to change this later.
            for(int i = 0; i < num; i++){
            	// WHITE is a shared public array, so it is cloned to keep later edits from
            	// spreading to other entries or to the constant.
            	colorData[i] = WHITE.clone();
            }
        }
        return new FloatTupleArrayAttribute(id, colorData);
	}
	
	/**
	 * Colors a surface in grayscale. The values of the attribute are
	 * normalized to the range 0..1 and assigned to the color.
	 *
	 * @param id 			String name of the newly created color attribute 
	 * @param attribute 	FloatArrayAttribute
	 * @param alpha
	 * @return IAttribute
	 * 
	 */
	public static IAttribute createGrayScaleColorAttribute(String id, FloatArrayAttribute attribute, float alpha){
		//For the branching demo, the curvature
        //is in the values array.  The color depends on the f values maxima and minima.
        int num = (int)(attribute.size());
        float max = VectorMath.max((float[])attribute.get());
		float min = VectorMath.min((float[])attribute.get());
		float delta = max - min;
		float[][] colorData = new float[num][RGBA_SIZE];
        
        if(delta != 0){//normalize if this is the case to avoid divide by zero;
            for(int i = 0; i< num; i++){
                // RGB          
                for(int j = 0; j < RGBA_SIZE - 1; j++){
                    // For example, with min 2 and max 6, the value 5 maps to (5 - 2) / 4 = 0.75 in
                    // each of R, G and B.
                    colorData[i][j] =  (attribute.getFloat(i) - min) / delta;  
                }
                //Alpha
                colorData[i][3] = alpha;
            }
        }else{
            //Leave white.  May need to change this later.
            for(int i = 0; i < num; i++){
                // RGBA          
                for(int j = 0; j < RGBA_SIZE; j++){
                    // In this path alpha is always 1, and the alpha argument is ignored.
                    colorData[i][j] = 1; 
                }
            }
        }
        return new FloatTupleArrayAttribute(id, colorData);
	}	
	
}

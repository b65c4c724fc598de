/*
 * Shared constants for 3D image handling: integer codes for the three axes, and string keys naming
 * pixel scale and bias settings and the GL pixel-format and 3D-texture parameter entries.
 */
package net.belvetor.common.constants;

public class Image3DConstants
{
	/**
	 * Axis codes start at 1, not 0.
	 */
	final static public int AXIS_X = 1;
	final static public int AXIS_Y = 2;
	final static public int AXIS_Z = 3;

	final static public String FLOAT_TYPE_PIXEL_SCALE = "float_type_pixel_scale";
	final static public String FLOAT_TYPE_PIXEL_BIAS = "float_type_pixel_bias";
	final static public String INTEGER_TYPE_PIXEL_SCALE_NORMALIZED = "integer_type_pixel_scale_normalized";
	final static public String INTEGER_TYPE_PIXEL_BIAS_NORMALIZED = "integer_type_pixel_bias_normalized";
	final static public String INTEGER_TYPE_PIXEL_BIAS_UNNORMALIZED = "integer_type_pixel_bias_unnormalized";

	final static public String GLPIXELFORMAT = "GLPixelFormat";
	final static public String GLTEXTURE3DPARAMETERS = "GLTexture3DParameters";
}

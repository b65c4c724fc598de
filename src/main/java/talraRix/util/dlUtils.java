package talraRix.util;

import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureData;
import com.sun.opengl.util.texture.TextureIO;

import talraRix.core.dlGLTexture3DParameters;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.nio.Buffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.swing.JOptionPane;

public class dlUtils {
	/**
	 * Converts a window coordinate that originates in the upper left corner (the standard window coordinate system)
	 * into a normalized device coordinate that originates in the center of the viewport. The normalized
	 * coordinate will be in the range [-1.0, 1.0].
	 * 
	 * Normalized device coordinate system : 
	 * +--------+ (1,1)
	 * |        |
	 * |        |
	 * |        |
	 * | (0,0)  |
	 * |__,_____|
	 * (-1,-1)
	 * 
	 * @param x0 Viewport origin, x-coordinate
	 * @param y0 Viewport origin, y-coordinate
	 * @param nWidth Width of the viewport
	 * @param nHeight Height of the viewport
	 * @param x_nd Normalized x-coordinate, range [-1.0, 1.0]
	 * @param y_nd Normalized y-coordinate, range [-1.0, 1.0]
	 */
	public static void dluViewportWindowToDeviceCoordinates(	int x, int y, int x0, int y0,
														int nWidth, int nHeight, float [] x_nd, float [] y_nd) {
		// x0 maps to -1 and x0 + nWidth maps to +1. For example, nWidth = 800, x0 = 0 and x = 400
		// give 0. y is not flipped, so y0 maps to -1. A zero width or height gives an infinite or
		// NaN result.
		x_nd[0] = (2.0f/nWidth) * (x - x0) - 1.0f; 
		y_nd[0] = (2.0f/nHeight) * (y - y0) -1.0f;
	}
	
	/**
	 * Converts a normalized device coordinate into a window coordinate that originates in the upper
	 * left corner.
	 * 
	 * @param x_nd Normalized x-coordinate, in range [-1.0, 1.0]
	 * @param y_nd Normalized y-coordinate, in range [-1.0, 1.0]
	 * @param x0 Window x-origin
	 * @param y0 Window y-origin
	 * @param nWidth Viewport width
	 * @param nHeight Viewport height
	 * @param x Window x-coordinate
	 * @param y Window y-coordinate
	 */
	public static void dluViewportDeviceToWindowCoordinates(float x_nd, float y_nd, int x0, int y0,
														int nWidth, int nHeight, int [] x, int [] y) {
		// The int cast truncates toward zero. For example, x_nd = 0, nWidth = 800 and x0 = 0 give
		// 400, and x_nd = 1 gives 800.
		x[0] = (int) ((x_nd + 1) * (nWidth/2.0f) + x0); 
		y[0] = (int) ((y_nd + 1) * (nHeight/2.0f) + y0);
	}
	
	/**
	 * Converts an unsigned byte in range [0,255], to its full 8-bit integer representation. This method is most
	 * useful converting tightly packed data to true integers (primarily for file I/O)
	 * 
	 * @param b Unsigned byte value
	 * @return Full 8-bit integer representation.
	 */
	public static int unsignedByteToInt(byte b) {
		// The mask undoes Java's sign extension of byte, so (byte)0xFF gives 255 rather than -1.
		return (int) b & 0xFF;
	}
	
	/**
	 * Given an array buffer of 4 bytes of data, returns the equivalent 32-bit integer
	 * 
	 * @param buf 4-byte array buffer
	 * @return 32-bit interpretation of the array buffer
	 */
	public static int unsigned4ByteToInt(byte [] buf) {
		int i = 0;
		int pos = 0;
		// The bytes are read big-endian from buf[0..3], so buf needs at least 4 elements or
		// indexing throws. The result is a signed int, so four 0xFF bytes give -1.
		i += unsignedByteToInt(buf[pos++]) << 24;
		i += unsignedByteToInt(buf[pos++]) << 16;
		i += unsignedByteToInt(buf[pos++]) << 8;
		i += unsignedByteToInt(buf[pos++]) << 0;
		return i; 	
	}
	
    /**
     * Structure a big-endian integer into an array of bytes
     * 
     * <p> Usage: intToByteArray(77);  (byte 0, 0x0, 0x0, and then 0x4D)
     */
    public static byte [] intToByteArray(int i) {
    	byte [] dword = new byte [4];
        // Each byte is masked after shifting, so >> and >>> give the same bytes. For example, 77
        // gives {0, 0, 0, 0x4D}.
        dword[3] = (byte) (i & 0xFF);
        dword[2] = (byte) ((i >> 8) & 0xFF);  
        dword[1] = (byte) ((i >> 16) & 0xFF);  
        dword[0] = (byte) ((i >>> 24) & 0xFF);	
		return dword;
    }
    
    /**
     * Structures an array of bytes in big-endian order to an integer.
     */
    public static int byteArrayToInt (byte [] pData) {
    	// This is the inverse of intToByteArray, with the same big-endian order. Only the first 4
    	// elements are read.
    	int i = ((pData[0] & 0xFF) << 24) | ((pData[1] & 0xFF) << 16) |
    			((pData[2] & 0xFF) << 8) | (pData[3] & 0xFF);
    	return i;
    }
    
    /**
     * Structure a floating point value into an array of bytes (big-endian form)
     * 
     * Usage:
     * floatToByteArray(3.14159f);
     */
    public static byte [] floatToByteArray (float fVal) {
    	// floatToIntBits folds every NaN into one canonical pattern, so a round trip through
    	// byteArrayToFloat keeps the value but not the exact NaN bits.
    	int nVal = Float.floatToIntBits(fVal);
    	return intToByteArray(nVal);
    }
    
    /**
     * Given an array of 4 bytes, converts to a floating point value
     */
    public static float byteArrayToFloat (byte [] pData) {
    	int n = byteArrayToInt(pData);
    	return Float.intBitsToFloat(n);
    }
    
    /**
     * Converts a signed byte in the range [-128,127] to an unsigned byte in the range [0, 255]
     * 
     * @param n Input byte, to be converted
     * @return The input byte, converted to an unsigned value and returning an equivalent integer representation (8-bits)
     */
    public static int byteSignedToUnsigned(byte n) {
    	int n2 = (int) n;
    	// This gives the same result as n & 0xFF. For example, -1 becomes 255 and 127 stays 127.
    	if (n < 0) n2 = n + 256;
    	return n2;
    }
   
	/**
	 * Checks for OpenGL Errors
	 * @param s Descriptive string to print before error message
	 * @param gl OpenGL context
	 */
	public static void dluCheckGLError(String s, GL gl) {
		int nError = 0;
		// glGetError reports and clears only one error flag per call. Any other pending errors
		// stay queued for later calls.
		nError = gl.glGetError();
		
		if (nError != GL.GL_NO_ERROR) {
			// Each case ends with break, so exactly one line is printed per call.
			switch(nError)   {
				case GL.GL_INVALID_ENUM:
					System.err.println(s + " GL_INVALID_ENUM");
				break;
				case GL.GL_INVALID_VALUE:
					System.err.println(s + " GL_INVALID_VALUE");
				break;
				case GL.GL_INVALID_OPERATION:
					System.err.println(s + " GL_INVALID_OPERATION");
				break;
				case GL.GL_STACK_OVERFLOW:
					System.err.println(s + " GL_STACK_OVERFLOW");
				break;
				case GL.GL_STACK_UNDERFLOW:
					System.err.println(s + " GL_STACK_UNDERFLOW");
				break;
				case GL.GL_OUT_OF_MEMORY:
					System.err.println(s + " GL_OUT_OF_MEMORY");			
				break;
				default:
					System.err.println(s + " GL_ERROR");
			}
		}
	}
	
	/**
	 * Finds the smallest power of 2 that is greater than or equal to the input value.
	 * If the input value is already a power of 2, then the input is returned. 
	 * 
	 * @param n Input value
	 * @return Nearest power of 2 not below n
	 */
	public static int getNearestSuperiorPowerOf2(int n) {
		// For example, n = 5 gives log2 of about 2.32, ceil gives 3, and the result is 8. n = 1
		// gives 1. n = 0 gives log = -Infinity and pow = 0, so the result is 0. A negative n gives
		// NaN, which the int cast turns into 0.
		return (int) 	Math.pow(2, Math.ceil(Math.log(n) / Math.log(2)));
	}
	
	/**
	 * Transforms a 3f vector by a non-projective matrix
	 * 
	 * @param vCoordsOut Transformed coordinates
	 * @param vCoordsIn Source coordinates
	 * @param pMatrix Non-projective matrix
	 * @return True if transformed, false if the matrix is invalid and the input was copied unchanged
	 */
	public static boolean dluTransformVector3f(	dluVector3f vCoordsOut, dluVector3f vCoordsIn, 
												float[] pMatrix) {
		
		// On an invalid matrix the input is still copied to the output, so callers always get a
		// usable vector.
		if (	pMatrix == null ||
				pMatrix.length != 16) {
			vCoordsOut.x = vCoordsIn.x;
			vCoordsOut.y = vCoordsIn.y;
			vCoordsOut.z = vCoordsIn.z;
			return false;
		}
		
		// The input is read into locals first so that vCoordsOut and vCoordsIn may be the same
		// object without the x result corrupting the y and z sums.
		float x = vCoordsIn.x;
		float y = vCoordsIn.y;
		float z = vCoordsIn.z;
			
		// The matrix is column-major with translation in elements 12 to 14. The bottom row (3, 7,
		// 11, 15) is ignored, so no perspective divide happens.
		vCoordsOut.x = x*pMatrix[0] 	+ y*pMatrix[4]	+ z*pMatrix[8] 	+ pMatrix[12];
		vCoordsOut.y = x*pMatrix[1] 	+ y*pMatrix[5]	+ z*pMatrix[9] 	+ pMatrix[13];
		vCoordsOut.z = x*pMatrix[2] 	+ y*pMatrix[6]	+ z*pMatrix[10] + pMatrix[14];
		
		return true;
	}
	
	/**
	 * Creates a new texture. This method does the same thing as the following:
	 * 
	 * Texture texture = TextureIO.newTexture(buffer, nWidth, nHeight, nInternalFormat, false, nPixelFormat, nPixelType, false, false);
	 * 
	 * The difference here is that we explicitly set some of the texture parameters, and that we explicitly specify
	 * the internal format - which may be particularly important when using, for example, GL_LUMINANCE16. 
	 */
	public static Texture dluNewTexture(Buffer buffer, int nInternalFormat, int nWidth, int nHeight, int nPixelFormat,
										int nPixelType, dlGLTexture3DParameters glTextureParameters) {
		
		Texture texture = null;
		
		// A null buffer returns null before any GL call or dialog.
		if (buffer == null) return texture;
		
		// Check that the internal format is natively supported
		if(!dluOpenGLInternalFormatSupported(nInternalFormat, nPixelFormat)) {
			// The warning does not stop creation, and the texture is still built with the
			// requested internal format.
			JOptionPane.showMessageDialog(null, "GL_LUMINANCE16 not natively supported", "OpenGL Warning", JOptionPane.WARNING_MESSAGE);
		}
		
		TextureData textureData = new TextureData(
				nInternalFormat /*Internal format*/, 
				nWidth, 
				nHeight, 
				0 /*Border*/, 
				nPixelFormat, 
				nPixelType, 
				false /*Mipmap generation*/, 
				false /*Data is compressed*/,
				false /*Must flip vertically*/,
				buffer, 
				null /*Flusher*/);
		
		// TextureIO needs an OpenGL context current on this thread.
		texture = TextureIO.newTexture(textureData);
		
		// Set texture parameters explicitly
		if (texture != null) {
			texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, glTextureParameters.eMinFilter);
			texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, glTextureParameters.eMagFilter);
			texture.setTexParameteri(GL.GL_TEXTURE_WRAP_R, glTextureParameters.eWrapR);
			texture.setTexParameteri(GL.GL_TEXTURE_WRAP_S, glTextureParameters.eWrapS);
			texture.setTexParameteri(GL.GL_TEXTURE_WRAP_T, glTextureParameters.eWrapT);
		}
		
		// Release the texture data
		textureData.flush();
		// The data buffer was handed to the texture on creation, so the TextureData wrapper is no
		// longer needed once the texture exists.
		textureData = null;
		
		return texture;
	}
	
	/**
	 * Determines if an internal format is supported. A certain combination of OpenGL internal and pixel formats is 
	 * natively supported if querying proxy texture state returns the same internal format as the one set.
	 * This method is simply an encapsulated version of this process.
	 * 
	 * @param nInternalFormat OpenGL internal format
	 * @param nPixelFormat OpenGL pixel format
	 * @return True if supported
	 */
	public static boolean dluOpenGLInternalFormatSupported(int nInternalFormat, int nPixelFormat) {
		
		// This needs a context current on the calling thread.
		GL gl = GLContext.getCurrent().getGL();
		
		// Query proxy state
		gl.glTexImage2D (GL.GL_PROXY_TEXTURE_2D, 0, nInternalFormat, 1, 1, 0, nPixelFormat, GL.GL_UNSIGNED_SHORT, null);
		int [] nActualInternalFormat = new int[1];
		gl.glGetTexLevelParameteriv(GL.GL_PROXY_TEXTURE_2D, 0, GL.GL_TEXTURE_INTERNAL_FORMAT, nActualInternalFormat, 0);
		
		// When a format is not native, the driver reports the substituted internal format instead,
		// so any mismatch means false.
		if (nInternalFormat == nActualInternalFormat[0]) {
			return true;
		}
		else {
			return false;
		}
	}

	
	/**
	 * Draws a linear gradient rectangle. The convention we use is: 
	 * 
	 *   2       3
	 *   +-------+
	 *   |		 |
	 *   |		 |
	 *   |		 |
	 *   +-------+
	 *   0       1
	 *   
	 * Color and alpha values are set at the border.
	 * 
	 * @param gl OpenGL context 
	 * @param w Rectangle width
	 * @param h Rectangle height
	 * @param colorTop Color definition for vertices 2 and 3
	 * @param colorBottom Color definition for vertices 0 and 1
	 * @param nAlphaTop Alpha value for vertices 2 and 3
	 * @param nAlphaBottom Alpha value for vertices 0 and 1
	 */
	public static void dluDrawRectangleGradient(GL gl, int w, int h, Color colorTop, Color colorBottom, byte nAlphaTop, byte nAlphaBottom) {
			
		// Only enable flags and the current color are restored on pop. The blend function is
		// color-buffer state and stays set afterwards.
		gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_CURRENT_BIT);

			// Disable texturing so that only color is written
			gl.glDisable(GL.GL_TEXTURE_2D);
			// Enable alpha blending
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
				// The rectangle is two triangles, 0-3-2 and 0-1-3. Colors interpolate per vertex,
				// which produces a vertical gradient.
				gl.glBegin(GL.GL_TRIANGLES);
					// Color components are 0..255. glColor4ub reads the byte as unsigned, so 200
					// stays 200 despite the signed cast.
					gl.glColor4ub(	(byte) colorBottom.getRed(), (byte) colorBottom.getGreen(), (byte) colorBottom.getBlue(), nAlphaBottom);
					gl.glVertex2i(0, 0);

					gl.glColor4ub(	(byte) colorTop.getRed(), (byte) colorTop.getGreen(), (byte) colorTop.getBlue(), nAlphaTop);
					gl.glVertex2i(w, h);
					gl.glVertex2i(0, h);
					
					gl.glColor4ub(	(byte) colorBottom.getRed(), (byte) colorBottom.getGreen(), (byte) colorBottom.getBlue(), nAlphaBottom);
					gl.glVertex2i(0, 0);
					gl.glVertex2i(w, 0);
					
					gl.glColor4ub(	(byte) colorTop.getRed(), (byte) colorTop.getGreen(), (byte) colorTop.getBlue(), nAlphaTop);						
					gl.glVertex2i(w, h);
				gl.glEnd();	
		gl.glPopAttrib();
	}
	
	/**
	 * Draws a simple single color rectangular border. The convention we use is: 
	 * 
	 *   0___________1
	 *   |\  ____  /|
	 *   | \ |  | / |
	 *   | / |__| \ |
	 *   |/__________\
	 *   3           2
	 *   
	 * Color and alpha are set at the border.
	 * 
	 * @param gl OpenGL context 
	 * @param w Rectangle width
	 * @param h Rectangle height
	 * @param nThickness Border thickness
	 * @param colorBorder Border color
	 * @param nAlphaOutside Alpha for the outside border
	 * @param nAlphaInside Alpha for the inner border
	 */
	public static void dluDrawRectangleBorder(GL gl, int w, int h, int nThickness, Color colorBorder, byte nAlphaOutside, byte nAlphaInside) {
			
		gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_CURRENT_BIT);

			// Disable texturing so that only color is written
			gl.glDisable(GL.GL_TEXTURE_2D);
			// Enable alpha blending
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
			
				// Each side is a trapezoid of two triangles, with alpha interpolated from the
				// outer edge to the inner edge. nThickness must stay within half of w and h or the
				// inner corners cross.
				gl.glBegin(GL.GL_TRIANGLES);
					// Each side is made of two triangles between the outer and inner edge
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(0, 0);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaInside);
					gl.glVertex2i(nThickness, nThickness);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(0, h);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaInside);
					gl.glVertex2i(nThickness, nThickness);
					gl.glVertex2i(nThickness, h-nThickness);

					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(0, h);
					gl.glVertex2i(0, 0);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaInside);
					gl.glVertex2i(w-nThickness, nThickness);
					gl.glVertex2i(nThickness, nThickness);

					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(0, 0);
					gl.glVertex2i(w, 0);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaInside);
					gl.glVertex2i(w-nThickness, nThickness);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(w, 0);
					gl.glVertex2i(w, h);

					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaInside);
					gl.glVertex2i(w-nThickness, h-nThickness);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(w, 0);
		
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaInside);
					gl.glVertex2i(w-nThickness, h-nThickness);
					gl.glVertex2i(w-nThickness, nThickness);

					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(0, h);
	
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaInside);
					gl.glVertex2i(nThickness, h-nThickness);
					gl.glVertex2i(w-nThickness, h-nThickness);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(0, h);
		
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaInside);
					gl.glVertex2i(w-nThickness, h-nThickness);
					gl.glColor4ub(	(byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue(), nAlphaOutside);
					gl.glVertex2i(w, h);
				
				gl.glEnd();	
		gl.glPopAttrib();
	}
	
	/**
	 * Tests for equality for two floats, allowing for a small arithmetic deviation
	 * 
	 * @param f1 First test value
	 * @param f2 Second test value
	 * @param fThreshold Arithmetic error threshold
	 * @return True if the absolute difference is less than or equal to fThreshold, false otherwise
	 */
	public static boolean dluEqual(float f1, float f2, float fThreshold) {
		// The comparison is inclusive, so a difference exactly equal to fThreshold counts as
		// equal.
		if (Math.abs(f1-f2) <= fThreshold)
			return true;
		else
			return false;
	}
	
	/**
	 * Draws a simple arc polygon as a triangle strip between the inner radius r and the outer radius r + h.
	 * 
	 * @param gl OpenGL context
	 * @param r Internal radius
	 * @param h Height
	 * @param fHalfAngleDegrees Half of the interior angle of the arc sector in degrees (value from 0 to 180)
	 * @param nSteps Number of steps in the arc (high values approach a mathematical arc)
	 * @param colorTop Arc color (top)
	 * @param colorBottom Arc color (bottom)
	 * @param nAlphaTop Alpha value of the arc (top)
	 * @param nAlphaBottom Alpha value of the arc (bottom)
	 * 
	 */
	public static void dluDrawArcPolygon(GL gl, int r, int h, float fHalfAngleDegrees, int nSteps, 
			Color colorTop, Color colorBottom, byte nAlphaTop, byte nAlphaBottom) {
		
		// Only the current color is pushed. Multisampling is disabled explicitly afterwards rather
		// than restored, so any prior enabled state is lost.
		gl.glPushAttrib(GL.GL_CURRENT_BIT);
		// Enable multisampling
		gl.glEnable(GL.GL_MULTISAMPLE);
		
		gl.glBegin(GL.GL_TRIANGLE_STRIP);
			// The sweep starts at 90 + half degrees and steps clockwise for nSteps + 1 vertex
			// pairs. For example, half = 45 and nSteps = 9 give 135 degrees down to 45 degrees in
			// 10-degree steps. nSteps must be positive.
			float fAngle = (float) Math.toRadians(90 + fHalfAngleDegrees);
			float fAngleDelta = (float) Math.toRadians(2*fHalfAngleDegrees/nSteps);		
			
			float r2 = r + h;
			// Precompute constants for texture coordinate generation
			final float du = r2*Math.abs((float) Math.cos(fAngle));
			// dv is the inner arc's height at its end angle. v maps y from dv up to r2 onto [0,
			// 1], so the top of the outer arc gets v = 1.
			final float dv = (float) r*(float) Math.sin(fAngle);
			
			for (int i = 0; i <= nSteps; i++) {
				final float x = (float) Math.cos(fAngle);
				final float y = (float) Math.sin(fAngle);
				gl.glColor4ub(	(byte) colorTop.getRed(),
								(byte) colorTop.getGreen(),
								(byte) colorTop.getBlue(),
								nAlphaTop);
				// Each step emits the outer vertex then the inner vertex, which keeps the strip's
				// triangles alternating between the two radii.
				gl.glTexCoord2f((r2*x+du)/(2*du), (r2*y-dv)/(r2-dv));
				gl.glVertex3f(r2*x, r2*y, 0);
				
				gl.glColor4ub(	(byte) colorBottom.getRed(),
								(byte) colorBottom.getGreen(),
								(byte) colorBottom.getBlue(),
								nAlphaBottom);

				gl.glTexCoord2f((r*x+du)/(2*du), (r*y-dv)/(r2-dv));
				gl.glVertex3f(r*x, r*y, 0);
				
				// The last iteration decrements once more, but that angle is never used.
				fAngle -= fAngleDelta;
			}
		gl.glEnd();
		// Disable multisampling
		gl.glDisable(GL.GL_MULTISAMPLE);
		gl.glPopAttrib();
	}

	/**
	 * Draws a simple arc polygon border. 
	 * 
	 *  
	 * @param gl OpenGL context
	 * @param r Internal radius
	 * @param h Height
	 * @param fHalfAngleDegrees Half of the interior angle of the arc sector in degrees (value from 0 to 180)
	 * @param nSteps Number of steps in the arc (high values approach a mathematical arc)
	 * @param colorBorder Border color
	 * @param nAlphaOutside Alpha value of the outer border edge
	 * @param nAlphaInside Alpha value of the inner border edge
	 * @param nThickness Border thickness
	 * 
	 */
	public static void dluDrawArcPolygonBorder(GL gl, int r, int h, float fHalfAngleDegrees, int nSteps, 
			Color colorBorder, byte nAlphaOutside, byte nAlphaInside, int nThickness) {
		
		// GL_TRANSFORM_BIT restores the caller's matrix mode after the switch to the model view
		// below.
		gl.glPushAttrib(GL.GL_TRANSFORM_BIT | GL.GL_CURRENT_BIT);
		// Switch to model view matrix
		gl.glMatrixMode(GL.GL_MODELVIEW);
		
		// Enable multisampling
		gl.glEnable(GL.GL_MULTISAMPLE);
		
		// Top arc
		gl.glBegin(GL.GL_TRIANGLE_STRIP);
			float fAngleStart = (float) Math.toRadians(90 + fHalfAngleDegrees);
			float fAngle = fAngleStart;
			// This uses the same angle convention as dluDrawArcPolygon, so the border matches that
			// arc's outline.
			final float fAngleDelta = (float) Math.toRadians(2*fHalfAngleDegrees/nSteps);		
			
			final float r2 = r + h;
			
			for (int i = 0; i <= nSteps; i++) {
				final float x = (float) Math.cos(fAngle);
				final float y = (float) Math.sin(fAngle);
				// Outer and inner vertex of the top border
				gl.glColor4ub(	(byte) colorBorder.getRed(),
								(byte) colorBorder.getGreen(),
								(byte) colorBorder.getBlue(),
								nAlphaOutside);
				gl.glVertex3f(r2*x, r2*y, 0);
				
				gl.glColor4ub(	(byte) colorBorder.getRed(),
						(byte) colorBorder.getGreen(),
						(byte) colorBorder.getBlue(),
						nAlphaInside);
				gl.glVertex3f((r2-nThickness)*x, (r2-nThickness)*y, 0);
				
				fAngle -= fAngleDelta;
			}
		gl.glEnd();
		
		// Bottom arc
		gl.glBegin(GL.GL_TRIANGLE_STRIP);
		// Angle delta stays the same, though starting angle must be reset
			fAngle = fAngleStart;
			for (int i = 0; i <= nSteps; i++) {
				final float x = (float) Math.cos(fAngle);
				final float y = (float) Math.sin(fAngle);
				// Inner and outer vertex of the bottom border
				gl.glColor4ub(	(byte) colorBorder.getRed(),
								(byte) colorBorder.getGreen(),
								(byte) colorBorder.getBlue(),
								nAlphaInside);
				// The bottom strip reverses the inside/outside order, so the opaque edge lies on
				// the inner radius r.
				gl.glVertex3f((r+nThickness)*x, (r+nThickness)*y, 0);
				gl.glColor4ub(	(byte) colorBorder.getRed(),
								(byte) colorBorder.getGreen(),
								(byte) colorBorder.getBlue(),
								nAlphaOutside);
				gl.glVertex3f(r*x, r*y, 0);
				
				fAngle -= fAngleDelta;
			}
		gl.glEnd();
		
		// Draw the left arc edge
		{
			gl.glPushMatrix();
				// Rotate the vertical edge to the left end of the arc
				gl.glRotatef(fHalfAngleDegrees, 0, 0, 1);
				gl.glBegin(GL.GL_TRIANGLES);
					gl.glColor4ub(	(byte) colorBorder.getRed(),
							(byte) colorBorder.getGreen(),
							(byte) colorBorder.getBlue(),
							nAlphaOutside);
					gl.glVertex3f(0, r2, 0);	
					gl.glVertex3f(0, r, 0);	
					
					gl.glColor4ub(	(byte) colorBorder.getRed(),
								(byte) colorBorder.getGreen(),
								(byte) colorBorder.getBlue(),
								nAlphaInside);
					gl.glVertex3f(nThickness, r + nThickness, 0);
					gl.glVertex3f(nThickness, r + nThickness, 0);
					gl.glVertex3f(nThickness, r2 - nThickness, 0);
					gl.glColor4ub(	(byte) colorBorder.getRed(),
							(byte) colorBorder.getGreen(),
							(byte) colorBorder.getBlue(),
							nAlphaOutside);
					gl.glVertex3f(0, r2, 0);	
				gl.glEnd();
			gl.glPopMatrix();
		}
		// Draw the right arc edge
		{
			gl.glPushMatrix();
				// A negative rotation carries the edge to the right end, so the inset is mirrored
				// to -nThickness.
				gl.glRotatef(-fHalfAngleDegrees, 0, 0, 1);
				gl.glBegin(GL.GL_TRIANGLES);
					gl.glColor4ub(	(byte) colorBorder.getRed(),
									(byte) colorBorder.getGreen(),
									(byte) colorBorder.getBlue(),
									nAlphaInside);
					gl.glVertex3f(-nThickness, r + nThickness, 0);
					gl.glColor4ub(	(byte) colorBorder.getRed(),
							(byte) colorBorder.getGreen(),
							(byte) colorBorder.getBlue(),
							nAlphaOutside);
					gl.glVertex3f(0, r, 0);	
					gl.glVertex3f(0, r2, 0);	
					gl.glVertex3f(0, r2, 0);
					gl.glColor4ub(	(byte) colorBorder.getRed(),
									(byte) colorBorder.getGreen(),
									(byte) colorBorder.getBlue(),
									nAlphaInside);
					gl.glVertex3f(-nThickness, r2 - nThickness, 0);
					gl.glVertex3f(-nThickness, r + nThickness, 0);	
				gl.glEnd();
			gl.glPopMatrix();
		}

		// Disable multisampling
		gl.glDisable(GL.GL_MULTISAMPLE);
		gl.glPopAttrib();
	}
	
	/**
	 * Draws a background rectangle with a border and a centered label.
	 * The rectangle has width w and the height of the text plus 40.
	 *  				
	 * @param gl OpenGL context
	 * @param sLabel Label text
	 * @param w Rectangle width
	 * @param rect2D Text bounds
	 * @param textRenderer Text renderer
	 * @return Dimensions of the drawn rectangle
	 */
	public static Point dluDrawLabelRectangleWithBorder(GL gl, String sLabel, 
			int w, Rectangle2D rect2D, TextRenderer textRenderer, Color colorBG, int nBorderThickness, byte nAlphaTop, byte nAlphaBottom) {
		
		// Compute overall enclosing rectangle dimensions
		Point ptDim = new Point();
		ptDim.x = w; 
		// The 40 units are vertical padding. Text height plus 40 leaves 20 above and 20 below the
		// centered label.
		ptDim.y = (int) rect2D.getHeight() + 40;
		
		// Draw the background
		dluDrawRectangleGradient(gl, ptDim.x, ptDim.y, colorBG, colorBG, nAlphaTop, nAlphaBottom);
		
		// Draw the border
		dluDrawRectangleBorder(gl, ptDim.x, ptDim.y , nBorderThickness, colorBG.brighter().brighter(), (byte) 255, (byte) 0);
		
		// Label (place in center)
		textRenderer.draw(sLabel, (ptDim.x - (int) rect2D.getWidth())/2, 
								  (ptDim.y - (int) rect2D.getHeight())/2 
							 );
		// Flushing draws the queued text now, while the caller's current transform still applies.
		textRenderer.flush();
		
		return ptDim;
	}
	
	/**
	 * Draws a gradient rectangle with a triangular callout on its top edge, outlined by a border.
	 * 
	 * @param colorTop  vertices 2 and 3
	 * @param colorBottom vertices 0 and 1
	 */
	public static void dluDrawCalloutBg(GL gl, int w, int h, Color colorTop, Color colorBottom, Color colorBorder, byte nAlphaTop, byte nAlphaBottom, int nCalloutWidth, int nCalloutHeight, float fCalloutPosNormalized) {
		
		gl.glPushAttrib(GL.GL_CURRENT_BIT | GL.GL_LINE_BIT);
		
			// Compute the callout x position (left edge), N.B. the apex should always be in the center of the callout
			int nCalloutX = (int)(fCalloutPosNormalized * w);
			int nCalloutApex = nCalloutX + nCalloutWidth/2;
			
			// Draw the enclosing rectangle
			dluDrawRectangleGradient(gl, w, h, colorTop, colorBottom, nAlphaTop, nAlphaBottom);
					
			// Draw the callout
			gl.glBegin(GL.GL_TRIANGLES);
				gl.glColor4ub(	(byte) colorTop.getRed(),
								(byte) colorTop.getGreen(),
								(byte) colorTop.getBlue(),
								nAlphaTop);
				gl.glVertex2i(	nCalloutX, h );
				gl.glVertex2i(	nCalloutX + nCalloutWidth, h);
				gl.glVertex2i(	nCalloutApex, h + nCalloutHeight);
			gl.glEnd();
				
				
			// Draw an outline border
			// Outline the main text rectangle
			gl.glColor3ub(	(byte) colorBorder.getRed(),
							(byte) colorBorder.getGreen(),
							(byte) colorBorder.getBlue());
			// GL_LINE_BIT is pushed above, so this width is restored on pop.
			gl.glLineWidth(2.5f);
			gl.glBegin(GL.GL_LINES);
				// Lower segment
				gl.glVertex2i(	0, 0 );
				gl.glVertex2i(	w, 0 );
				// Left ladder
				gl.glVertex2i(	0, 0 );
				gl.glVertex2i(	0, h );
				// Right ladder
				gl.glVertex2i(	w, 0 );
				gl.glVertex2i(	w, h );
				// Top
				gl.glVertex2i(	0, h    		  );
				// The top edge is drawn as two segments with a gap over the callout base, so the
				// outline flows into the callout sides.
				gl.glVertex2i(	nCalloutX, h	  );
				gl.glVertex2i(	nCalloutX+nCalloutWidth, h );
				gl.glVertex2i(	w, h			  );
				
			// Exterior callout
			gl.glVertex2i(	nCalloutX, h		    );
			gl.glVertex2i(	nCalloutApex, h + nCalloutHeight		);
			gl.glVertex2i(	nCalloutApex, h + nCalloutHeight		);
			gl.glVertex2i(	nCalloutX+nCalloutWidth, h	);
		
			gl.glEnd();		
		gl.glPopAttrib();
	}
	
	/**
	 * Draws a text box with a callout whose apex is placed at the current model view origin.
	 * 
	 * @param rect2D
	 * @param textRenderer
	 * @param colorBG
	 * @param colorBorder
	 * @param nAlphaTop
	 * @param nAlphaBottom
	 * @param nCalloutWidth
	 * @param nCalloutHeight
	 * @param fCalloutPosNormalized
	 */
	static public void dluDrawCalloutText(GL gl, String sText, Rectangle2D rect2D, TextRenderer textRenderer, 
			Color colorBG, Color colorBorder, byte nAlphaTop, byte nAlphaBottom, int nCalloutWidth, int nCalloutHeight, 
			float fCalloutPosNormalized, int nPadX, int nPadY) {
		
		// Compute overall enclosing rectangle dimensions
		Point ptDim = new Point();
		ptDim.x = (int) rect2D.getWidth() + nPadX; 
		ptDim.y = (int) rect2D.getHeight() + nPadY;
		
		// Compute the callout x position (left edge), N.B. the apex should always be in the center of the callout
		int nCalloutX = (int) (fCalloutPosNormalized * ptDim.x);
		// Compute the callout apex (center of callout) x position
		int nCalloutApex = nCalloutX + nCalloutWidth/2;
		
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();
		{
			// Translate the rectangle down and to the left so that the callout apex is at the origin
			gl.glTranslated(-nCalloutApex, -(ptDim.y + nCalloutHeight), 0);
			
			// dluDrawCalloutBg pushes no enable bits, so this push is what restores texturing and
			// blend enables afterwards.
			gl.glPushAttrib(GL.GL_ENABLE_BIT);
				gl.glDisable(GL.GL_TEXTURE_2D);
				// Enable alpha blending
				gl.glEnable(GL.GL_BLEND);
				gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);	
				// Draw the bg and border using the actual text box dimensions 
				dluDrawCalloutBg(gl, ptDim.x, ptDim.y, colorBG, colorBG, colorBorder, nAlphaTop, nAlphaBottom, 
						nCalloutWidth, nCalloutHeight, fCalloutPosNormalized);
			gl.glPopAttrib();
					
			// Label (place in center of the rectangle)
			textRenderer.draw(sText,
					(ptDim.x - (int) rect2D.getWidth())/2, 
					(ptDim.y - (int) rect2D.getHeight())/2 
					);
			textRenderer.flush();
		}
		gl.glPopMatrix();
	}
	
	/**
	 * Converts from Hue-Saturation-Value to Cartesian coordinates. 
	 * 
	 * Assumptions:
	 * 
	 *   - H is on the range [0,1] and is mapped to an angle of [0, 2*PI]
	 *   - S is on the range [0,1]
	 *   - V is on the range [0,1]
	 * 
	 * @param vCartesian Output Cartesian coordinates
	 * @param h H value, range [0,1]
	 * @param s S value, range [0,1]
	 * @param v V value, range [0,1]
	 * @return True if the conversion was successful, false otherwise (a bounds error occurred)
	 */
	public static boolean dluHSVToCartesian(dluVector3f vCartesian, float h, float s, float v) {
		if (vCartesian == null)
			return false;
		if (	h < 0 || h > 1 ||
				s < 0 || s > 1 ||
				v < 0 || v > 1)
			return false;
		
		// The point lies on a cone with radius s*v at angle 2*pi*h and height v. h = 0 and h = 1
		// give the same point.
		vCartesian.x = (float) (s * v * Math.cos(2 * Math.PI * h));
		vCartesian.y = (float) (s * v * Math.sin(2 * Math.PI * h));
		vCartesian.z = v;
		
		return true;
	}

	/**
	 * Squared distance between two HSV colors in the Cartesian HSV space.
	 * 
	 * @return Squared distance, or -1 if either color is out of range
	 */
	public static float dluHSVDistanceSq(float h1, float s1, float v1, float h2, float s2, float v2) {
		dluVector3f vHSV1 = new dluVector3f(),
					vHSV2 = new dluVector3f();
		
		// If both HSV to cartesian conversion succeed, continue
		if (dluHSVToCartesian(vHSV1, h1, s1, v1) &&
			dluHSVToCartesian(vHSV2, h2, s2, v2)) {
			
			float 	dx = vHSV1.x-vHSV2.x,
					dy = vHSV1.y-vHSV2.y,
					dz = vHSV1.z-vHSV2.z;
			return (float) (dx*dx + dy*dy + dz*dz);
		}
		else {
			// Real squared distances are never negative, so -1 cannot be mistaken for a result.
			return -1.0f;
		}
	}
	
	/**
	 * Sets one row of a column-ordered 4x4 matrix from a 4 element array.
	 * 
	 * @param pMatrix Matrix as a 16 element array
	 * @param pRow 4 element array
	 * @param nRow Row index
	 */
	public static void dluSetMatrixRow(float [] pMatrix, float [] pRow, int nRow) {
		if (pMatrix == null || pRow == null)
			return;
		if (	pMatrix.length != 16 ||
				pRow.length != 4)
			return;
		
		for(int i=0; i<4; i++) {
			// Elements nRow, nRow+4, nRow+8 and nRow+12 are written, which in
			// column-major layout is row nRow. nRow is not range-checked and must be 0..3.
			pMatrix[nRow + i*4] = pRow[i];
		}
	}
	
	/**
	 * Sets the matrix identity. We assume a 4x4 Matrix in column order of:
	 * m0   m4   m8   m12
	 * m1   m5   m9   m13
	 * m2   m6   m10  m14
	 * m3   m7   m11  m15
	 * 
	 * @param pMatrix Matrix as a 16 element array
	 */
	public static void dluSetMatrixIdentity(float [] pMatrix) {
		if (pMatrix == null || pMatrix.length != 16)
			return;
		
		for (int i=0; i<4; i++) {
			for (int j=0; j<4; j++) {
				
				// The index i+4*j is column-major. The identity is symmetric, so the order does
				// not change the result.
				pMatrix[i+4*j] = (i==j) ? 1 : 0 ;
			}
		}
	}
	/**
	 * Copies the values from one matrix to another
	 * @param pMatrixTarget Target matrix
	 * @param pMatrixSource Source matrix
	 */
	public static void dluSetMatrix(float [] pMatrixTarget, float [] pMatrixSource) {
		if (pMatrixTarget == null || pMatrixSource == null)
			return;
		if (pMatrixTarget.length != 16 || pMatrixSource.length != 16)
			return;
		
		for (int i=0; i<16; i++) {
				// Passing the same array as target and source is harmless, since each element is
				// copied onto itself.
				pMatrixTarget[i] = pMatrixSource[i];
		}
	}
}

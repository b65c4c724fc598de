/*
 * Detects the OpenGL and GLSL versions of the current context and draws a rectangular frame whose
 * colour fades from opaque at the outer edge to transparent at an inner inset. Each version check
 * parses the driver's version string once into an integer major*100 + minor, so 2.1 becomes 210,
 * and keeps it in a static field so later calls only compare. The frame's fade only shows if the
 * caller has enabled blending.
 */
package talraRix.util;

import java.awt.Color;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

public class dlGLU
{
	/**
	 * Cached versions in the major*100+minor scale; -1 means not yet parsed. Being static, the
	 * value found in the first context queried serves every later context.
	 */
	private static int m_nGLSLVersion	= -1;
	private static int m_nOpenGLVersion = -1;

	/**
	 * nVersion uses the same scale, e.g. 150 for OpenGL 1.5. A GL context must be current on the
	 * calling thread, since the GL object comes from GLContext.getCurrent().
	 */
	public static boolean isOpenGLSupported(int nVersion)
	{
		GL gl = GLContext.getCurrent().getGL();

		if( m_nOpenGLVersion==-1 )
		{
			String sVersionFull = gl.glGetString(GL.GL_VERSION);

			// If the version query is rejected with GL_INVALID_ENUM, the version is taken to be
			// 1.0, stored as 100.
			if( gl.glGetError() == GL.GL_INVALID_ENUM )
			{
				m_nOpenGLVersion = 100;
			}
			else
			{
				String sVersion;

				// Only the first space-separated token is kept, so trailing vendor text is
				// dropped; e.g. "2.1.2 Vendor" gives "2.1.2", then the parts "2", "1", "2".
				String[] vStrings	= sVersionFull.split(" ");
				sVersion			= vStrings[0];
				vStrings			= sVersion.split("\\.");

				// With a single part the field stays -1, so this call returns false and the next
				// call parses again. A non-numeric part makes Integer.valueOf throw
				// NumberFormatException.
				if( vStrings.length > 1 )
				{
					int nMajor = Integer.valueOf(vStrings[0]);

					nMajor = nMajor * 100;

					int nMinor = Integer.valueOf(vStrings[1]);

					// A one-digit minor is scaled to tens so that 2.1 gives 210 and compares in
					// step with two-digit minors, such as 1.20 giving 120.
					if( nMinor<10 )
						nMinor = nMinor * 10;

					m_nOpenGLVersion = nMajor + nMinor;
				}
			}
		}

		// While the cached version is still -1, any non-negative nVersion yields false.
		if( m_nOpenGLVersion>=nVersion )
			return true;

		return false;
	}

	/**
	 * Same parsing and caching as isOpenGLSupported, applied to the shading-language string; e.g.
	 * "1.20" gives 120 and "4.60" gives 460.
	 */
	public static boolean isGLSLSupported(int nVersion)
	{
		GL gl = GLContext.getCurrent().getGL();

		if( m_nGLSLVersion==-1 )
		{
			String sVersionFull = gl.glGetString(GL.GL_SHADING_LANGUAGE_VERSION);

			if( gl.glGetError() == GL.GL_INVALID_ENUM )
			{
				m_nGLSLVersion = 100;
				System.out.println("GLSL = 100");
			}
			else
			{
				String sVersion;

				String[] vStrings	= sVersionFull.split(" ");
				sVersion			= vStrings[0];
				vStrings			= sVersion.split("\\.");

				if( vStrings.length > 1 )
				{
					int nMajor = Integer.valueOf(vStrings[0]);

					nMajor = nMajor * 100;

					int nMinor = Integer.valueOf(vStrings[1]);

					if( nMinor<10 )
						nMinor = nMinor * 10;

					m_nGLSLVersion = nMajor + nMinor;
				}
			}
		}

		if( m_nGLSLVersion>=nVersion )
			return true;

		return false;
	}

	/**
	 * Coordinates are integers in the current projection, and the inner edge of the border lies
	 * nThickness units inside the rectangle. Every vertex uses the border's RGB; alpha 255 marks
	 * outer corners and alpha 0 marks inset corners.
	 */
	public static void drawQuadWithBorder(GL gl, int nLowerLeftX, int nLowerLeftY, int nUpperRightX, int nUpperRightY,
										int nThickness, Color colorBorder)
	{
		// Eight triangles along the edges: opaque at the outer edge, fading to transparent inward.
		gl.glBegin(GL.GL_TRIANGLES);
		{
			// glColor4ub sets the current colour, which stays in effect for following vertices, so
			// each vertex takes the alpha set most recently above it.
			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)255);
			gl.glVertex2i(nLowerLeftX, nLowerLeftY);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)0);
			gl.glVertex2i(nLowerLeftX + nThickness, nLowerLeftY + nThickness);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)255);
			gl.glVertex2i(nLowerLeftX, nUpperRightY);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)0);
			gl.glVertex2i(nLowerLeftX + nThickness, nLowerLeftY + nThickness);
			gl.glVertex2i(nLowerLeftX + nThickness, nUpperRightY - nThickness);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)255);
			gl.glVertex2i(nLowerLeftX, nUpperRightY);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)0);
			gl.glVertex2i(nUpperRightX - nThickness, nLowerLeftY + nThickness);

			gl.glVertex2i(nLowerLeftX + nThickness, nLowerLeftY + nThickness);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)255);
			gl.glVertex2i(nUpperRightX, nLowerLeftY);
			gl.glVertex2i(nUpperRightX, nLowerLeftY);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)0);
			gl.glVertex2i(nLowerLeftX + nThickness, nLowerLeftY + nThickness);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)255);
			gl.glVertex2i(nLowerLeftX, nLowerLeftY);
			gl.glVertex2i(nUpperRightX, nLowerLeftY);
			gl.glVertex2i(nUpperRightX, nUpperRightY);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)0);
			gl.glVertex2i(nUpperRightX - nThickness, nLowerLeftY + nThickness);
			gl.glVertex2i(nUpperRightX - nThickness, nLowerLeftY + nThickness);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)255);
			gl.glVertex2i(nUpperRightX, nUpperRightY);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)0);
			gl.glVertex2i(nUpperRightX - nThickness, nUpperRightY - nThickness);
			gl.glVertex2i(nUpperRightX - nThickness, nUpperRightY - nThickness);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)255);
			gl.glVertex2i(nUpperRightX, nUpperRightY);
			gl.glVertex2i(nLowerLeftX, nUpperRightY);
			gl.glVertex2i(nLowerLeftX, nUpperRightY);

			gl.glColor4ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue(), (byte)0);
			gl.glVertex2i(nLowerLeftX + nThickness, nUpperRightY - nThickness);
			gl.glVertex2i(nUpperRightX - nThickness, nUpperRightY - nThickness);

		}
		gl.glEnd();
	}

}

/*
 * Holds texture filter and wrap modes, defaulting to linear filtering and clamp-to-edge on all
 * three axes.
 */
package talraRix.core;

import javax.media.opengl.GL;

public class dlGLTexture3DParameters {

	// members
	public int eMinFilter = GL.GL_LINEAR;
	public int eMagFilter = GL.GL_LINEAR;
	public int eWrapR = GL.GL_CLAMP_TO_EDGE;
	public int eWrapS = GL.GL_CLAMP_TO_EDGE;
	public int eWrapT = GL.GL_CLAMP_TO_EDGE;
	
}

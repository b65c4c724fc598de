/*
 * Stand-in for a renderer: the JOGL 1.x GLU call this program makes.
 */
package javax.media.opengl.glu;

import javax.media.opengl.GL;

public class GLU
{
    /** The text for an OpenGL error code, or null for a value that is not one. */
    public String gluErrorString(int errorCode)
    {
        switch (errorCode)
        {
            case GL.GL_NO_ERROR: return "no error";
            case GL.GL_INVALID_ENUM: return "invalid enumerant";
            case GL.GL_INVALID_VALUE: return "invalid value";
            case GL.GL_INVALID_OPERATION: return "invalid operation";
            case GL.GL_STACK_OVERFLOW: return "stack overflow";
            case GL.GL_STACK_UNDERFLOW: return "stack underflow";
            case GL.GL_OUT_OF_MEMORY: return "out of memory";
            default: return null;
        }
    }
}

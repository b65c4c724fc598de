/*
 * Stand-in for a renderer: the JOGL 1.x exception for OpenGL failures, as this program uses it.
 */
package javax.media.opengl;

public class GLException extends RuntimeException
{
    public GLException(String message)
    {
        super(message);
    }

    public GLException(Throwable cause)
    {
        super(cause);
    }
}

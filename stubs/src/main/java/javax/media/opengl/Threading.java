/*
 * Stand-in for a renderer: JOGL 1.x threading in its default single-threaded mode, where all
 * OpenGL work runs on the AWT event dispatch thread.
 */
package javax.media.opengl;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

public class Threading
{
    public static boolean isOpenGLThread()
    {
        return EventQueue.isDispatchThread();
    }

    public static void invokeOnOpenGLThread(Runnable r) throws GLException
    {
        try
        {
            EventQueue.invokeAndWait(r);
        }
        catch (InvocationTargetException e)
        {
            throw new GLException(e.getTargetException());
        }
        catch (InterruptedException e)
        {
            throw new GLException(e);
        }
    }
}

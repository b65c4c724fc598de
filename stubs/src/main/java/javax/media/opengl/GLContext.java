/*
 * Stand-in for a renderer: a JOGL 1.x OpenGL context. It holds one StandInGL and is current on the
 * threads that made it current and have not released it.
 */
package javax.media.opengl;

public class GLContext
{
    public static final int CONTEXT_NOT_CURRENT = 0;
    public static final int CONTEXT_CURRENT = 1;
    public static final int CONTEXT_CURRENT_NEW = 2;

    private static final ThreadLocal<GLContext> CURRENT = new ThreadLocal<GLContext>();

    private final GL m_gl = new StandInGL();
    private boolean m_bCreated = false;

    GLContext()
    {
    }

    public static GLContext getCurrent()
    {
        return CURRENT.get();
    }

    /** Returns CONTEXT_CURRENT_NEW the first time, when the context comes into being. */
    public synchronized int makeCurrent()
    {
        CURRENT.set(this);
        if (m_bCreated)
            return CONTEXT_CURRENT;
        m_bCreated = true;
        return CONTEXT_CURRENT_NEW;
    }

    public void release()
    {
        // When this context is not current on the thread, release does nothing here. JOGL throws a
        // GLException instead.
        if (CURRENT.get() == this)
            CURRENT.remove();
    }

    public GL getGL()
    {
        return m_gl;
    }
}

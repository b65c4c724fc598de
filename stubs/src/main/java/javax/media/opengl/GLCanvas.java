/*
 * Stand-in for a renderer: the JOGL 1.x AWT canvas. Painting it calls its listeners with its
 * context current, as a GLCanvas does: init once the context is new, reshape when the size
 * changed, then display. The GL draws nothing, so the canvas shows its background.
 */
package javax.media.opengl;

import java.awt.Canvas;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

public class GLCanvas extends Canvas implements GLAutoDrawable
{
    private final List<GLEventListener> m_listeners = new ArrayList<GLEventListener>();
    private GLContext m_context = new GLContext();
    private int m_nWidth = -1, m_nHeight = -1;

    public void addGLEventListener(GLEventListener listener)
    {
        m_listeners.add(listener);
    }

    public void removeGLEventListener(GLEventListener listener)
    {
        m_listeners.remove(listener);
    }

    public GLContext getContext()
    {
        return m_context;
    }

    public GL getGL()
    {
        return m_context.getGL();
    }

    /** A removed canvas loses its context; shown again, it gets a new one and calls init again. */
    public void removeNotify()
    {
        super.removeNotify();
        m_context = new GLContext();
        m_nWidth = m_nHeight = -1;
    }

    public void paint(Graphics g)
    {
        display();
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    /** Does nothing until the canvas is displayable; runs on the OpenGL thread. */
    public void display()
    {
        if (!Threading.isOpenGLThread())
        {
            Threading.invokeOnOpenGLThread(this::display);
            return;
        }
        if (!isDisplayable())
            return;

        GLContext previous = GLContext.getCurrent();
        try
        {
            if (m_context.makeCurrent() == GLContext.CONTEXT_CURRENT_NEW)
            {
                for (GLEventListener listener : new ArrayList<GLEventListener>(m_listeners))
                    listener.init(this);
            }
            if (getWidth() != m_nWidth || getHeight() != m_nHeight)
            {
                m_nWidth = getWidth();
                m_nHeight = getHeight();
                getGL().glViewport(0, 0, m_nWidth, m_nHeight);
                for (GLEventListener listener : new ArrayList<GLEventListener>(m_listeners))
                    listener.reshape(this, 0, 0, m_nWidth, m_nHeight);
            }
            for (GLEventListener listener : new ArrayList<GLEventListener>(m_listeners))
                listener.display(this);
        }
        finally
        {
            m_context.release();
            if (previous != null)
                previous.makeCurrent();
        }
    }
}

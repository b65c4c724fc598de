/*
 * Stand-in for a renderer: a JOGL 1.x drawable that calls its GLEventListeners.
 */
package javax.media.opengl;

public interface GLAutoDrawable
{
    void addGLEventListener(GLEventListener listener);

    void removeGLEventListener(GLEventListener listener);

    void display();

    GLContext getContext();

    GL getGL();

    int getWidth();

    int getHeight();
}

/*
 * Stand-in for a renderer: the JOGL 1.x callbacks a GLCanvas makes with its context current.
 */
package javax.media.opengl;

import java.util.EventListener;

public interface GLEventListener extends EventListener
{
    void init(GLAutoDrawable drawable);

    void display(GLAutoDrawable drawable);

    void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}

package talraRix.core;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.opengl.util.texture.TextureData;

/**
 * An image layer with its shaders and textures, in a current GL context, as the viewer's display
 * loop has it: where the mouse points in the image, and how a large image is cut into tiles.
 */
public class LayerImage2DTest
{
    private GLContext m_context;

    @Before
    public void makeContextCurrent()
    {
        // A Texture takes its GL from the context current on this thread, so every test needs this
        // one to be current.
        m_context = new GLCanvas().getContext();
        m_context.makeCurrent();
    }

    @After
    public void release()
    {
        // The context is released so it is no longer current on this thread.
        m_context.release();
    }

    private static TextureData grey(int w, int h)
    {
        // Luminance data takes one byte per pixel, so w*h bytes. The pixel values play no part in
        // these tests.
        return new TextureData(GL.GL_LUMINANCE8, w, h, 0, GL.GL_LUMINANCE, GL.GL_UNSIGNED_BYTE,
                false, false, false, ByteBuffer.allocate(w * h), null);
    }

    /** A 200x100 image in a 400x300 window, moved by (10,20) and shown twice as large. */
    @Test
    public void windowPointMapsToImagePixelOfMovedScaledRotatedLayer()
    {
        GL gl = m_context.getGL();
        dlLayerImage2D layer = new dlLayerImage2D();
        layer.addTexture(dlLayerImage2D.AXIS_CORONAL, grey(200, 100), new dlGLTexture3DParameters());
        // The window centre (200,150), moved by (10,20), gives (210,170), where the image centre
        // (100,50) shows.
        layer.setTextureTranslation(10, 20);
        layer.setTextureScale(2, 2);

        // 40 px right of the moved centre is 20 image pixels right of the image centre (100,50)
        assertEquals(new Point(120, 50), layer.convertWorldToLocalSpace(gl, new Point(250, 170), 400, 300));

        // turned a quarter counter-clockwise, that window point lies below the image centre
        layer.setTextureRotation(90);
        // After the turn, the 20-pixel offset lies along the image's y axis: 50 - 20 = 30.
        assertEquals(new Point(100, 30), layer.convertWorldToLocalSpace(gl, new Point(250, 170), 400, 300));
    }

    /** Exporting the layer's image (as the viewport's snapshot does) leaves the matrix mode and stacks as they were. */
    @Test
    public void repeatedExportsLeaveTheMatrixStacksAsTheyWere()
    {
        GL gl = m_context.getGL();
        dlLayerImage2D layer = new dlLayerImage2D();
        layer.addTexture(dlLayerImage2D.AXIS_CORONAL, grey(60, 40), new dlGLTexture3DParameters());
        // The export runs three times, so any push it left behind would pile up on the stacks.
        for (int i = 0; i < 3; i++)
        {
            assertEquals(60, layer.getBufferedData(gl).getWidth());
        }
        // The exports raised no GL error.
        assertEquals(GL.GL_NO_ERROR, gl.glGetError());
        // the modelview matrix is current again: a translation goes to it
        gl.glTranslatef(5, 0, 0);
        float[] modelview = new float[16];
        gl.glGetFloatv(GL.GL_MODELVIEW_MATRIX, modelview, 0);
        // Element 12 is the x translation of the column-major matrix. It reads 5 only if the
        // modelview matrix was current and still the identity.
        assertEquals(5, modelview[12], 0);
        // nothing pushed is left on the projection or modelview stack: one pop more underflows each
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glPopMatrix();
        // A pop at depth one raises GL_STACK_UNDERFLOW, so the underflow shows that no pushed
        // matrix was left.
        assertEquals(GL.GL_STACK_UNDERFLOW, gl.glGetError());
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPopMatrix();
        assertEquals(GL.GL_STACK_UNDERFLOW, gl.glGetError());
    }

    @Test
    public void largeImageIsCutInto512TilesCountedFromTheBottom()
    {
        dlGLTexture2D texture = new dlGLTexture2D(grey(1200, 700), new dlGLTexture3DParameters());

        assertEquals(1200, texture.getWidth());
        // 1200 px wide needs 3 columns of at most 512 (the last is 1200 - 1024 = 176 wide). 700 px
        // high needs 2 rows, so there are 6 tiles.
        assertEquals(6, texture.getNumSubImages());
        // Origins are measured from the bottom edge. The first, upper row starts at y 188 and is
        // 512 high; the lower row at y 0 holds the remaining 700 - 512 = 188 rows.
        int[][] expected = { {0, 188, 512, 512}, {512, 188, 512, 512}, {1024, 188, 176, 512},
                             {0, 0, 512, 188}, {512, 0, 512, 188}, {1024, 0, 176, 188} };
        for (int i = 0; i < 6; i++)
        {
            dlGLTexture2DSubImage tile = texture.getSubImage(i);
            assertEquals(new Point(expected[i][0], expected[i][1]), tile.getOrigin());
            assertEquals(new Point(expected[i][2], expected[i][3]), tile.getDimensions());
        }
    }
}

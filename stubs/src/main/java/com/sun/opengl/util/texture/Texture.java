/*
 * Stand-in for a renderer: a JOGL 1.x 2-D texture. It takes a texture name from the current
 * context's stand-in GL and keeps the data it was last given: its size, formats and a view of its
 * pixels as they stood in the TextureData (the data is not copied, so the caller keeps it unchanged).
 */
package com.sun.opengl.util.texture;

import java.nio.Buffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLException;

public class Texture
{
    private final int m_nTextureObject;
    private int m_nWidth, m_nHeight, m_nRowLength, m_nInternalFormat, m_nPixelFormat, m_nPixelType;
    private Buffer m_buffer;

    Texture(TextureData data) throws GLException
    {
        int[] name = new int[1];
        currentGL().glGenTextures(1, name, 0);
        m_nTextureObject = name[0];
        updateImage(data);
    }

    private static GL currentGL() throws GLException
    {
        GLContext context = GLContext.getCurrent();
        if (context == null)
            throw new GLException("No OpenGL context current on this thread");
        return context.getGL();
    }

    public void updateImage(TextureData data) throws GLException
    {
        GL gl = currentGL();
        m_nWidth = data.width;
        m_nHeight = data.height;
        m_nRowLength = data.rowLength;
        m_nInternalFormat = data.internalFormat;
        m_nPixelFormat = data.pixelFormat;
        m_nPixelType = data.pixelType;
        m_buffer = data.buffer == null ? null : data.buffer.duplicate();
        gl.glBindTexture(GL.GL_TEXTURE_2D, m_nTextureObject);
        // Unlike JOGL's Texture, this upload applies no row length, no mipmaps and no vertical
        // flip.
        gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, m_nInternalFormat, m_nWidth, m_nHeight, data.border,
                m_nPixelFormat, m_nPixelType, m_buffer);
    }

    public void setTexParameteri(int pname, int param)
    {
        GL gl = currentGL();
        gl.glBindTexture(GL.GL_TEXTURE_2D, m_nTextureObject);
        gl.glTexParameteri(GL.GL_TEXTURE_2D, pname, param);
    }

    public int getWidth()
    {
        return m_nWidth;
    }

    public int getHeight()
    {
        return m_nHeight;
    }

    public int getTextureObject()
    {
        return m_nTextureObject;
    }

    public void dispose() throws GLException
    {
        currentGL().glDeleteTextures(1, new int[] { m_nTextureObject }, 0);
        m_buffer = null;
    }
}

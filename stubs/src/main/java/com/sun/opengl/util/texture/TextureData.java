/*
 * Stand-in for a renderer: JOGL 1.x texture data, the pixels and their OpenGL description that a
 * Texture is made from.
 */
package com.sun.opengl.util.texture;

import java.awt.image.BufferedImage;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;

public class TextureData
{
    /** Releases the data once a texture holds it. */
    public static interface Flusher
    {
        void flush();
    }

    int internalFormat, width, height, border, pixelFormat, pixelType, rowLength;
    boolean mipmap, dataIsCompressed, mustFlipVertically;
    Buffer buffer;
    private Flusher m_flusher;

    public TextureData(int internalFormat, int width, int height, int border, int pixelFormat, int pixelType,
            boolean mipmap, boolean dataIsCompressed, boolean mustFlipVertically, Buffer buffer, Flusher flusher)
    {
        this.internalFormat = internalFormat;
        this.width = width;
        this.height = height;
        this.border = border;
        this.pixelFormat = pixelFormat;
        this.pixelType = pixelType;
        this.mipmap = mipmap;
        this.dataIsCompressed = dataIsCompressed;
        this.mustFlipVertically = mustFlipVertically;
        this.buffer = buffer;
        m_flusher = flusher;
    }

    /**
     * The image as 8-bit RGB or RGBA pixels. A pixel format of 0 is taken from the image (RGBA
     * with alpha, else RGB), as is an internal format of 0. Rows run from the top, so the data
     * must be flipped vertically.
     */
    public TextureData(int internalFormat, int pixelFormat, boolean mipmap, BufferedImage image)
    {
        if (pixelFormat == 0)
            pixelFormat = image.getColorModel().hasAlpha() ? GL.GL_RGBA : GL.GL_RGB;
        // JOGL's TextureData accepts other pixel formats for a BufferedImage. This stub throws for
        // any format but GL_RGB and GL_RGBA.
        if (pixelFormat != GL.GL_RGBA && pixelFormat != GL.GL_RGB)
            throw new IllegalArgumentException("Unsupported pixel format " + pixelFormat + " for a BufferedImage");
        int nChannels = pixelFormat == GL.GL_RGBA ? 4 : 3;
        width = image.getWidth();
        height = image.getHeight();
        ByteBuffer bytes = ByteBuffer.allocate(width * height * nChannels);
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
            {
                int argb = image.getRGB(x, y);
                bytes.put((byte)(argb >> 16)).put((byte)(argb >> 8)).put((byte)argb);
                if (nChannels == 4)
                    bytes.put((byte)(argb >>> 24));
            }
        bytes.rewind();
        this.internalFormat = internalFormat == 0 ? pixelFormat : internalFormat;
        this.pixelFormat = pixelFormat;
        pixelType = GL.GL_UNSIGNED_BYTE;
        this.mipmap = mipmap;
        mustFlipVertically = true;
        buffer = bytes;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getPixelFormat() { return pixelFormat; }
    public int getPixelType() { return pixelType; }
    public Buffer getBuffer() { return buffer; }

    public void setWidth(int width) { this.width = width; }
    public void setHeight(int height) { this.height = height; }
    public void setBorder(int border) { this.border = border; }
    public void setInternalFormat(int internalFormat) { this.internalFormat = internalFormat; }
    public void setPixelFormat(int pixelFormat) { this.pixelFormat = pixelFormat; }
    public void setPixelType(int pixelType) { this.pixelType = pixelType; }
    public void setMipmap(boolean mipmap) { this.mipmap = mipmap; }
    public void setIsDataCompressed(boolean compressed) { dataIsCompressed = compressed; }
    public void setMustFlipVertically(boolean mustFlipVertically) { this.mustFlipVertically = mustFlipVertically; }
    public void setBuffer(Buffer buffer) { this.buffer = buffer; }
    /** Pixels from one row start to the next in the buffer; 0 means the width. */
    public void setRowLength(int rowLength) { this.rowLength = rowLength; }
    /** The stand-in GL has no choice between GL 1.1 and 1.2 uploads, so this is kept only. */
    public void setHaveGL12(boolean haveGL12) { }

    public void flush()
    {
        if (m_flusher != null)
        {
            m_flusher.flush();
            m_flusher = null;
        }
    }
}

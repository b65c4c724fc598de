/*
 * Stand-in for a renderer: the JOGL 1.x TextureIO calls this program makes. Images are read with
 * ImageIO and handed on as texture data.
 */
package com.sun.opengl.util.texture;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.media.opengl.GLException;

public class TextureIO
{
    /** Needs an OpenGL context current on this thread. */
    public static Texture newTexture(TextureData data) throws GLException
    {
        return new Texture(data);
    }

    public static TextureData newTextureData(File file, boolean mipmap, String fileSuffix) throws IOException
    {
        // The suffix is ignored here. JOGL picks its reader by the suffix, while ImageIO goes by
        // the file's content.
        return newTextureData(read(ImageIO.read(file), file.toString()), 0, 0, mipmap);
    }

    public static TextureData newTextureData(URL url, int internalFormat, int pixelFormat, boolean mipmap,
            String fileSuffix) throws IOException
    {
        return newTextureData(read(ImageIO.read(url), url.toString()), internalFormat, pixelFormat, mipmap);
    }

    private static BufferedImage read(BufferedImage image, String sSource) throws IOException
    {
        if (image == null)
            throw new IOException("No image reader for " + sSource);
        return image;
    }

    /** See the TextureData constructor for a BufferedImage. */
    public static TextureData newTextureData(BufferedImage image, int internalFormat, int pixelFormat, boolean mipmap)
    {
        return new TextureData(internalFormat, pixelFormat, mipmap, image);
    }
}

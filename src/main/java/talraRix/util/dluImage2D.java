package talraRix.util;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureData;
import com.sun.opengl.util.texture.TextureIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

/**
 * Utility functions for 2d images.
 */
public class dluImage2D 
{
    /**
     * Default of 1 rejects every texture wider or taller than one pixel, so callers must call
     * setMaxTextureSize() before any loadTexture(); e.g. with 1, a 128x128 image is refused.
     */
    private static int m_nMaxTextureSize = 1;

    /** 
     *  Set the maximum size of the texture that will be accepted by 
     *  loadTexture() functions below
     *
     *  @param nMaxTextureSize
     *      new maximum texture size (height&width)
     */
     public static void setMaxTextureSize(int nMaxTextureSize)
     {
         // No range check is made; zero or a negative value makes every loadTexture() call return
         // null.
         m_nMaxTextureSize = nMaxTextureSize;
     }
    
    /**
     *  Query the maximum size of the texture that will be accepted by 
     *  loadTexture() functions below
     *
     *  @return nMaxTextureSize
     *      current maximum texture size (height&width)
     */
    public static int getMaxTextureSize()
    {
       return m_nMaxTextureSize;
    }
 
    
    /** 
     * Load file, return a new TextureData object.
     *
     * @param filename
     *             name of file to be loaded
     * @return        TextureData for the file
     */
    public static TextureData readTextureJPG(String filename) 
    {
        TextureData t = null;
        try {
            // The boolean false asks TextureIO for no mipmaps; on IOException the error is only
            // printed and null is returned, so callers must check for null.
            t = TextureIO.newTextureData(new File(filename), false, "jpg");
        } catch (IOException e) {
            System.err.println("Error loading " + filename);
        }
        return t;
    }
    /** 
     * Create a new, empty 128x128 TextureData object.
     * The file name and the mipmap flag are not used.
     *
     * @param filename
     *             name of file (unused)
     * @param nInternalFormat
     *            internal format to OpenGL
     * @param nPixelFormat
     *            pixel format for the texture
     * @param bMipMap
     *            mipmap flag (unused)
     * @return        empty TextureData
     */
    public static TextureData readTextureJPG(String filename, 
                                             int nInternalFormat, 
                                             int nPixelFormat,
                                             boolean bMipMap) 
    {
        TextureData t = null;
        // The width and height are fixed at 128 and the border is 0, whatever the inputs; the null
        // buffer means no pixel data is carried.
        t = new TextureData(
                 nInternalFormat, 
                 128, 128, 
                 0, 
                 nPixelFormat, 
                 GL.GL_UNSIGNED_BYTE, 
                 false, false, false, 
                 null,
                 null);
        return t;
    }
    
    /** 
     * Load file, return a new TextureData object.
     *
     * @param url
     *             url of texture
     * @param nInternalFormat
     *            internal format to OpenGL
     * @param nPixelFormat
     *            pixel format for this file
     * @param bMipMap
     *            do we want to create mipmaps?
     * @return        TextureData for the file
     */
    public static TextureData readTextureURL(URL url, 
                                             int nInternalFormat, 
                                             int nPixelFormat,
                                             boolean bMipMap) 
    {
        TextureData t = null;
        try {
            // A null suffix leaves the image format for TextureIO to work out; only IOException is
            // caught, so other runtime errors reach the caller.
            t = TextureIO.newTextureData(url, nInternalFormat,
                                         nPixelFormat,      bMipMap,
                                         null);
        } catch (IOException e) {
            System.err.println("Error loading from URL " + url);
        }
        return t;
    }
    
    /** 
     * Grab buffered image into  a new TextureData object.
     *
     * @param bufferedImage
     *            image to be converted
     * @param nInternalFormat
     *            internal format to OpenGL
     * @param nPixelFormat
     *            pixel format for this file
     * @param bMipMap
     *            do we want to create mipmaps?
     * @return        TextureData for the image
     */
    public static TextureData readTextureBufferedImage(
                                      BufferedImage bufferedImage, 
                                      int nInternalFormat, 
                                      int nPixelFormat,
                                      boolean bMipMap) 
    {
        TextureData t = null;

        try {
            // Only IllegalArgumentException is caught here; in that case null is returned after a
            // message.
            t = TextureIO.newTextureData(bufferedImage, 
                                         nInternalFormat,
                                         nPixelFormat, 
                                         bMipMap);
        } catch (IllegalArgumentException e) {
            System.err.println("Error loading buffered image");
        }
        return t;
    }

    /**
     *  Try to create a Texture for the given file name
     *  
     *  <p>Texture data comes from dluImage2D.readTextureJPG(sFileName, 
     *                               GL.GL_RGB, GL.GL_RGB, false)
     * </p>
     *  @param sFileName 
     *      name of file
     * 
     *  @return Texture object
     */
    public static Texture loadTexture(String sFileName) {
        TextureData texData;
        
        // This four-argument overload never reads the file: it returns an empty 128x128
        // TextureData with no buffer, so this path always checks 128 against the maximum size.
        texData = dluImage2D.readTextureJPG(sFileName, 
                GL.GL_RGB, GL.GL_RGB, false);
        
        if( texData == null )
        {
            System.out.println("Couldn't read texture file "
                        + sFileName);
            return null;
        }
        else
        {
            // The width and height are checked separately against the same limit, so a 256x64
            // texture fails when the maximum is 128.
            if( (texData.getWidth()  > m_nMaxTextureSize) || 
                (texData.getHeight() > m_nMaxTextureSize)  )
            {
                System.err.println("dlLayerImage2d::loadTexture(): texture too big ("
                  + texData.getWidth()
                  + "x" + texData.getHeight()
                  + "; max= " + m_nMaxTextureSize + ")" );
                
                // Clearing the local reference has no effect outside this method; the null return
                // alone tells the caller the texture was refused.
                texData = null;
                return null;
            }
            else
            {
                Texture texture = null;
                try 
                {
                    // could throw a GLException, too
                   // needs OpenGL context!
                   texture = TextureIO.newTexture(texData); 
                   // Both filters are set to linear, so no mipmaps are needed for minification.
                   texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
                   texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
                } 
                catch (GLException e) 
                {
                   System.out.println("Error loading texture file "
                               + sFileName + ":" + e.getMessage());
                }
                // Null is returned when newTexture throws a GLException, so a null result covers
                // both a read failure and a GL failure.
                return texture;
            }
        }
    }
    
    /**
     * Read file from URL, try to create Texture
     *  <p>Texture data comes from dluImage2D.readTextureURL(url,
     *  GL.GL_RGB, 0, false)</p>
     *  @param url
     *             the url to be read
     * 
     *  @return Texture object
     */
    public static Texture loadTexture(URL url) 
    {
            TextureData texData;
        
            texData = dluImage2D.readTextureURL(url, 
                GL.GL_RGB, 0, false);
        
            if( texData == null )
            {
                System.err.println("dlLayerImage2D::loadTexture(): " +
                       "Couldn't read texture from URL= " + url);
                return null;
            }
            else
            {
                // The same size rule as the file overload applies, and a texture exactly at the
                // maximum is accepted.
                if( (texData.getWidth()  > m_nMaxTextureSize) || 
                    (texData.getHeight() > m_nMaxTextureSize)  )
                {
                    System.err.println("dlLayerImage2d::loadTexture(): texture too big ("
                      + texData.getWidth()
                      + "x" + texData.getHeight()
                      + "; max= " + m_nMaxTextureSize + ")" );
                    
                    texData = null;
                    return null;
                }
                else
                {
                    Texture texture = null;
                    try {
                       // could throw a GLException, too
                       // needs OpenGL context
                       texture = TextureIO.newTexture(texData);
                       texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER,
                                              GL.GL_LINEAR);
                       texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER,
                                              GL.GL_LINEAR);
                    } catch (GLException e) {
                       System.out.println("Error loading texture from URL "
                            + url + ":" + e.getMessage());
                    }
                    // Null here can also mean a GL failure, for example when no OpenGL context is
                    // current.
                    return texture;
                }
            }
    }
    
    /**
     * Read file from buffered image, try to create Texture
     *  <p>Texture data comes from dluImage2D.readTextureBufferedImage(bufferedImage,
     *  GL.GL_RGB, 0, false)</p>
     *  @param bufferedImage
     *             the image to be converted
     *  @return Texture object
     */
    public static Texture loadTexture(BufferedImage bufferedImage) 
    {
               
        TextureData texData;
        
        // The internal format and mipmap flag are fixed to GL_RGB and false for every
        // BufferedImage; a pixel format of 0 lets it be detected from the image.
        texData = dluImage2D.readTextureBufferedImage(bufferedImage, 
                     GL.GL_RGB, 
                     0, 
                     false);
        
        if( texData == null )
        {
            System.err.println("dlLayerImage2D::loadTexture(): " +
                    "Couldn't read texture from BufferedImage");
            return null;
        }
        else
        {
            if( (texData.getWidth()  > m_nMaxTextureSize) || 
                (texData.getHeight() > m_nMaxTextureSize)  )
            {
                System.err.println("dlLayerImage2d::loadTexture(): texture too big ("
                  + texData.getWidth()
                  + "x" + texData.getHeight()
                  + "; max= " + m_nMaxTextureSize + ")" );
                
                texData = null;
                return null;
            }
            else
            {
                Texture texture = null;
                try {
                   // could throw a GLException, too
                   // needs OpenGL context
                   texture = TextureIO.newTexture(texData);
                   texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER,
                                              GL.GL_LINEAR);
                   texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER,
                                              GL.GL_LINEAR);
                } catch (GLException e) {
                   System.out.println("Error loading texture from BufferedImage" 
                                          + e.getMessage());
                }
                // Null is returned when texture creation fails, the same as for a read failure.
                return texture;
            }
        }
    }
}

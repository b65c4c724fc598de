package talraRix.core;

import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureData;
import com.sun.opengl.util.texture.TextureIO;

import java.awt.Point;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;

/**
 * Holds one image as one or more GL textures; images wider or taller than GL_MAX_TEXTURE_SIZE are
 * cut into tiles stored row by row, left to right.
 */
public class dlGLTexture2D {

	// global data
	private static int GL_MAX_TEXTURE_SIZE = 512; // TODO: query GL

	// members
	private int m_nVirtualWidth = 0;
	private int m_nVirtualHeight = 0;
	private Vector<dlGLTexture2DSubImage> m_vTexture2DSubImages = new Vector<dlGLTexture2DSubImage>();

	// constructors
	public dlGLTexture2D()
	{ }
	
	/**
	 * With null data nothing is created: the size stays 0 by 0 and there are no sub-images.
	 */
	public dlGLTexture2D(TextureData textureData, dlGLTexture3DParameters texture3DParameters)
	{			
		if (textureData == null)
			return;
		
		// init members
		m_nVirtualWidth = textureData.getWidth();
		m_nVirtualHeight = textureData.getHeight();

		// texture too large for GL - split it into tiles
		if (textureData.getWidth() > GL_MAX_TEXTURE_SIZE || textureData.getHeight() > GL_MAX_TEXTURE_SIZE)
		{
			// save image dimensions
			int nImageWidth = textureData.getWidth();
			int nImageHeight = textureData.getHeight();
		    // Row length keeps the full image width as the stride while the width is narrowed to
		    // one tile, so each tile reads its columns out of the shared buffer.
		    textureData.setRowLength(nImageWidth);
			
			// determine texture tile dimensions
		    Point ptTileDimensions = new Point(GL_MAX_TEXTURE_SIZE, GL_MAX_TEXTURE_SIZE);
		    
			// determine number of texture tiles			
		    int nNumTilesWidth = (int)Math.ceil((float)textureData.getWidth()/ptTileDimensions.x);
			int nNumTilesHeight = (int)Math.ceil((float)textureData.getHeight()/ptTileDimensions.y);

			// cache buffer elements/pixel
			int nBufferElementsPerPixel = getBufferElementsPerPixel(textureData);

			// cache original image height - row length describes width
		    int nSubImageHeight = nImageHeight;

			// create arb textures
			Texture texture = null;
			// The width, height and buffer position of textureData are changed here and not
			// restored, so the caller's TextureData is left describing the last tile.
			for (int j=0; j<nNumTilesHeight; j++)
			{
			    int nSubImageWidth = 0;
			    // The last tile row takes the remainder, e.g. height 1200 with 512 tiles gives
			    // rows of 512, 512 and 176.
			    textureData.setHeight((j+1)*ptTileDimensions.y <= nImageHeight ? ptTileDimensions.y : (nImageHeight-(j*ptTileDimensions.y)));
			    // Tile origin y is counted from the bottom of the image, so the first tile row
			    // gets y = 1200 - 512 = 688 and the last gets 0.
			    nSubImageHeight -= textureData.getHeight();
				for (int i=0; i<nNumTilesWidth; i++)
				{
					textureData.setWidth((i+1)*ptTileDimensions.x <= nImageWidth ? ptTileDimensions.x : (nImageWidth-(i*ptTileDimensions.x)));
					if (textureData.getBuffer() != null)
						textureData.getBuffer().position(nBufferElementsPerPixel*(i*ptTileDimensions.x + j*ptTileDimensions.y*nImageWidth));
					
					texture = null;
					try
					{
						// A tile that fails to upload is reported, the tiles made so far are
						// released and the GLException goes to the caller.
						texture = TextureIO.newTexture(textureData);
						texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, texture3DParameters.eMinFilter);
						texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, texture3DParameters.eMagFilter);
						texture.setTexParameteri(GL.GL_TEXTURE_WRAP_S, texture3DParameters.eWrapS);
						texture.setTexParameteri(GL.GL_TEXTURE_WRAP_T, texture3DParameters.eWrapT);
						texture.setTexParameteri(GL.GL_TEXTURE_WRAP_R, texture3DParameters.eWrapR);
					}
					catch (GLException e)
					{
						e.printStackTrace();
						if (texture != null)
							texture.dispose();
						dispose();
						m_vTexture2DSubImages.clear();
						throw e;
					}
										
					// add subimage texture to list
					if (texture != null)						
						addSubImage(new dlGLTexture2DSubImage(nSubImageWidth, nSubImageHeight,
								textureData.getWidth(), textureData.getHeight(),
								texture));				

					nSubImageWidth += textureData.getWidth();
				}
			}
		}
		// standard loading (texture <= max GL texture size)
		else
		{
			// As in the tiled path, a GLException from here goes to the caller.
			Texture texture = TextureIO.newTexture(textureData);
			texture.setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, texture3DParameters.eMinFilter);
			texture.setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, texture3DParameters.eMagFilter);
			texture.setTexParameteri(GL.GL_TEXTURE_WRAP_S, texture3DParameters.eWrapS);
			texture.setTexParameteri(GL.GL_TEXTURE_WRAP_T, texture3DParameters.eWrapT);
			texture.setTexParameteri(GL.GL_TEXTURE_WRAP_R, texture3DParameters.eWrapR);
			
			// add subimage texture to list
			addSubImage(new dlGLTexture2DSubImage(0, 0, m_nVirtualWidth, m_nVirtualHeight, texture));
		}
	}

	// members
	public void dispose()
	{
		// Only releases the GL textures; the sub-images stay in the list.
		for (dlGLTexture2DSubImage texture2DSubImage : m_vTexture2DSubImages)
		    texture2DSubImage.dispose();
	}
	
	public int getWidth()
	{
		return m_nVirtualWidth;
	}

	public int getHeight()
	{
		return m_nVirtualHeight;
	}

	/**
	 * Changes only the size reported by getWidth; tiles are not touched.
	 */
	public void setWidth(int nWidth)
	{
		m_nVirtualWidth = nWidth;
	}

	public void setHeight(int nHeight)
	{
		m_nVirtualHeight = nHeight;
	}

	public int getNumSubImages()
	{
		return m_vTexture2DSubImages.size();
	}

	public void addSubImage(dlGLTexture2DSubImage textureSubImage)
	{
		if (textureSubImage == null)
			return;

		m_vTexture2DSubImages.add(textureSubImage);
	}

	public dlGLTexture2DSubImage getSubImage(int i)
	{
		if (i < 0 || i >= m_vTexture2DSubImages.size())
			return null;

		return m_vTexture2DSubImages.get(i);
	}
	
	/**
	 * Returns false for null data or when nothing was created; the image must cut into the same
	 * tile grid as at construction, since tile i, j is looked up at index i + j*columns.
	 */
	public boolean updateImage(TextureData textureData, dlGLTexture3DParameters texture3DParameters) throws GLException
	{
		if (textureData == null || m_vTexture2DSubImages.size() <= 0)
			return false;

		// Zero size is rejected here because it would give zero tiles and leave the old content
		// unchanged.
		if (textureData.getWidth() == 0 || textureData.getHeight() == 0)
			throw new GLException("Bad texture dimensions: width= "+textureData.getWidth()+", height= "+textureData.getHeight());
		
		// texture too large for GL - update each tile
		if (textureData.getWidth() > GL_MAX_TEXTURE_SIZE || textureData.getHeight() > GL_MAX_TEXTURE_SIZE)
		{
			// save image dimensions
			int nImageWidth = textureData.getWidth();
			int nImageHeight = textureData.getHeight();
		    textureData.setRowLength(nImageWidth);
			
			// cache buffer elements/pixel
			int nBufferElementsPerPixel = getBufferElementsPerPixel(textureData);

			// determine texture tile dimensions
		    Point ptTileDimensions = new Point(GL_MAX_TEXTURE_SIZE, GL_MAX_TEXTURE_SIZE);

			// determine number of texture tiles			
		    int nNumTilesWidth = (int)Math.ceil((float)textureData.getWidth()/ptTileDimensions.x);
			int nNumTilesHeight = (int)Math.ceil((float)textureData.getHeight()/ptTileDimensions.y);

			// update arb textures
			for (int j=0; j<nNumTilesHeight; j++)
			{
			    textureData.setHeight((j+1)*ptTileDimensions.y <= nImageHeight ? ptTileDimensions.y : (nImageHeight-(j*ptTileDimensions.y)));
				for (int i=0; i<nNumTilesWidth; i++)
				{
					textureData.setWidth((i+1)*ptTileDimensions.x <= nImageWidth ? ptTileDimensions.x : (nImageWidth-(i*ptTileDimensions.x)));					
					// Unlike the constructor, this assumes the buffer is not null.
					textureData.getBuffer().position(nBufferElementsPerPixel*(i*ptTileDimensions.x + j*ptTileDimensions.y*nImageWidth));
					
					// update arb texture
					dlGLTexture2DSubImage textureSubImage = getSubImage(i + j*nNumTilesWidth);
					textureSubImage.getTexture().updateImage(textureData);
					textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, texture3DParameters.eMinFilter);
					textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, texture3DParameters.eMagFilter);
					textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_WRAP_S, texture3DParameters.eWrapS);
					textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_WRAP_T, texture3DParameters.eWrapT);
					textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_WRAP_R, texture3DParameters.eWrapR);					
				}
			}
		}
		// standard loading (texture <= max GL texture size)
		else
		{
			dlGLTexture2DSubImage textureSubImage = getSubImage(0);
			
			textureSubImage.getTexture().updateImage(textureData);
			textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_MIN_FILTER, texture3DParameters.eMinFilter);
			textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_MAG_FILTER, texture3DParameters.eMagFilter);
			textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_WRAP_S, texture3DParameters.eWrapS);
			textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_WRAP_T, texture3DParameters.eWrapT);
			textureSubImage.getTexture().setTexParameteri(GL.GL_TEXTURE_WRAP_R, texture3DParameters.eWrapR);					
		}		
		
		// success
		return true;
	}

	/**
	 * Pixel size in units of the buffer's element type, e.g. RGBA with GL_FLOAT is 16 bytes, so 4
	 * floats; any other buffer type is taken as 1 byte per element.
	 */
	protected int getBufferElementsPerPixel(TextureData textureData)
	{
		int nBytesPerBufferElement = 1;
		if (textureData.getBuffer() instanceof ByteBuffer)
			nBytesPerBufferElement = 1;
		else if (textureData.getBuffer() instanceof ShortBuffer)
			nBytesPerBufferElement = 2;
		else if (textureData.getBuffer() instanceof IntBuffer
				|| textureData.getBuffer() instanceof FloatBuffer)
			nBytesPerBufferElement = 4;

		int nBytesPerPixel = getBytesPerPixel(textureData.getPixelFormat(), textureData.getPixelType());	
		// Integer division: a pixel smaller than one element, e.g. 1 byte in an IntBuffer, gives 0
		// and every tile would start at position 0.
		return nBytesPerPixel/nBytesPerBufferElement;
	}

	/**
	 * Given the pixel format of the data in the process of being uploaded,
	 * determines how many channels of data this pixel format indicates there are.
	 * 
	 * @param nPixelFormat - The given OpenGL pixel format
	 * @return The number of channels indicated by the given pixel format
	 */
	public static int getChannelsPerPixel(int nPixelFormat)
	{
		// Unknown formats give 0 channels and so 0 bytes per pixel.
		int nNumChannels = 0;

		switch (nPixelFormat)
		{
			case GL.GL_COLOR_INDEX:
			case GL.GL_RED:
			case GL.GL_GREEN:
			case GL.GL_BLUE:
			case GL.GL_ALPHA:
			case GL.GL_LUMINANCE:
				nNumChannels = 1;
				break;

			case GL.GL_RGB:
				nNumChannels = 3;
				break;

			case GL.GL_RGBA:
			case GL.GL_BGRA_EXT:
				nNumChannels = 4;
				break;

			case GL.GL_LUMINANCE_ALPHA:
				nNumChannels = 2;
				break;

			default:
				break;
		}
		
		return nNumChannels;
	}


	public static int getBytesPerChannel(int nPixelType)
	{
		int nBytesPerChannel = 0;
		
		switch (nPixelType)
		{
			case GL.GL_BYTE:
				nBytesPerChannel = 1;
				break;

			case GL.GL_UNSIGNED_BYTE:
				nBytesPerChannel = 1;
				break;

			case GL.GL_SHORT:
				nBytesPerChannel = 2;
				break;

			case GL.GL_UNSIGNED_SHORT:
				nBytesPerChannel = 2;
				break;

			case GL.GL_INT:
				nBytesPerChannel = 4;
				break;

			case GL.GL_UNSIGNED_INT:
				nBytesPerChannel = 4;
				break;

			case GL.GL_FLOAT:
				nBytesPerChannel = 4;
				break;

			// Packed types hold a whole pixel in one int, so each of the 4 channels counts 1 byte
			// and RGBA still makes 4 bytes.
			case GL.GL_UNSIGNED_INT_8_8_8_8:
				nBytesPerChannel = 1;
				break;

			case GL.GL_UNSIGNED_INT_8_8_8_8_REV:
				nBytesPerChannel = 1;
				break;

			default:
				// The message names getBufferElementsPerPixel, the caller, not this method.
				System.err.println("dlGLTexture2D::getBufferElementsPerPixel(): warning: unhandled pixeltype= "+nPixelType+". Defaulting to 1 byte per channel.");
				nBytesPerChannel = 1;
				break;
		}
		
		return nBytesPerChannel;
	}

	/**
	 * Given the pixel format of the data in the process of being uploaded,
	 * determines how many bytes this pixel format indicates there are per pixel
	 * 
	 * @param nPixelFormat - The given OpenGL pixel format
	 * @param nPixelType - The given OpenGL pixel type
	 * @return The number of bytes indicated by the given pixel format
	 */
	public static int getBytesPerPixel(int nPixelFormat, int nPixelType)
	{
        return getChannelsPerPixel(nPixelFormat)*getBytesPerChannel(nPixelType);
    }
}

/*
 * Keeps a 256x256 transfer-function texture together with a host byte array mirroring its texels
 * and a pixel buffer object through which every upload passes. LoadTransferFuncTexture must run
 * first: it creates the texture and buffer, fills every texel with one initial pixel and allocates
 * the texture from the buffer. setLevel writes one texel into both the host array and the buffer,
 * then re-uploads the whole texture from the buffer, while UpdateTransferFuncToVideoMemory pushes
 * the full host array. getLevel reads texel bytes back from the buffer, and the overloads convert
 * RGBA bytes, ints or floats to and from the per-texel byte layout.
 */
package talraRix.core;

import talraRix.util.dlUtils;
import talraRix.util.dluVector3i;

import java.awt.Dimension;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;

public class dlGLTransferFunction2D {
	////////////////////////////
	// member - attributes
	////////////////////////////
	
	// GPU resources
	private int m_nTransferFuncTextureID;
	private int m_nPBOTransferFuncTexture;
	
	// dimensions
	private Dimension m_vDimensions = new Dimension(256,256);
	private int m_nLevels;
	
	private int m_nBytesPerTexel;

	private byte m_pTransferFuncTexels[];	// host arry of texels
	
	// image specific parameters
	private int m_nWidthHeight;
	private dlGLTexImageParameters m_glTexImageParameters;
	
	////////////////////////////////////////
	// member - constructor / destructor
	////////////////////////////////////////
	public dlGLTransferFunction2D( int nLevels, dlGLTexImageParameters glTexImageParameters )
	{
		m_nLevels = nLevels;
		// Texel count of the fixed dimensions: 256 * 256 = 65536.
		m_nWidthHeight = m_vDimensions.width * m_vDimensions.height;

		// Every pixel array passed to LoadTransferFuncTexture, setLevel or getLevel must have
		// exactly this many bytes.
		m_nBytesPerTexel = dlGLTexture2D.getBytesPerPixel( glTexImageParameters.nPixelFormat, glTexImageParameters.nPixelType );
		m_glTexImageParameters = glTexImageParameters;
	}

	public void dispose( GL gl )
	{
		int[] ids = new int[1];
		ids[0] = m_nTransferFuncTextureID;
		gl.glDeleteTextures( 1, ids, 0 );

		// output
		ids[0] = m_nPBOTransferFuncTexture;
		gl.glDeleteBuffers( 1, ids, 0 );
	}
	
	public boolean LoadTransferFuncTexture( GL gl, dlGLTexture3DParameters glTextureParams, byte pInitPixel[] )
	{
		// Without pixel buffer support nothing is created and the host array stays null, so
		// UpdateTransferFuncToVideoMemory later returns false.
		if( !gl.isExtensionAvailable( "GL_ARB_pixel_buffer_object" ) )
		{
			return false;
		}
		
		if( m_nBytesPerTexel != pInitPixel.length )
		{
			System.err.println( "dlGLTransferFunction2D::LoadTransferFuncTexture(): pInitPixel length does not match expected bytes per pixel= " + m_nBytesPerTexel );
			return false;
		}
		
		// Saving the client pixel-store state lets the alignment and byte-swap changes below be
		// undone by the matching pop before returning.
		gl.glPushClientAttrib( GL.GL_CLIENT_PIXEL_STORE_BIT );
		
		// Alignment 1 keeps rows unpadded, so texels whose size is not a multiple of 4 still pack
		// tightly.
		gl.glPixelStorei( GL.GL_UNPACK_ALIGNMENT, 1 );
		gl.glPixelStorei( GL.GL_UNPACK_SWAP_BYTES, 1 );
		
		int[] ids = new int[1];
		gl.glGenTextures( 1, ids, 0 );
		m_nTransferFuncTextureID = ids[0];
		
		gl.glBindTexture( GL.GL_TEXTURE_2D, m_nTransferFuncTextureID );

		        
        ids[0] = 0;
        gl.glGenBuffers( 1, ids, 0 );
        m_nPBOTransferFuncTexture = ids[0];
        ids = null;
                        
        gl.glBindBufferARB( GL.GL_PIXEL_UNPACK_BUFFER_ARB, m_nPBOTransferFuncTexture );
        
        // initialize the pbo with the initial pixel
        int nWidthHeightBytes = m_nWidthHeight * m_nBytesPerTexel;
        // For example, 4 bytes per texel gives 65536 * 4 = 262144 bytes.
        m_pTransferFuncTexels = new byte[ nWidthHeightBytes ];                
        
        int idx=0;
        // The total is a whole multiple of the texel size, so each pass of the inner loop copies
        // one complete texel and never runs past the end.
        while( idx < nWidthHeightBytes)
        {
        	for( int i=0;i<m_nBytesPerTexel;i++ )
        	{
        		m_pTransferFuncTexels[idx++] = pInitPixel[i];
            }
        }
        
        // With a pixel-unpack buffer bound, the 0L data argument of the glTexImage2D call below is
        // an offset into this buffer rather than a host pointer.
        gl.glBufferData( GL.GL_PIXEL_UNPACK_BUFFER_ARB, nWidthHeightBytes, ByteBuffer.wrap( m_pTransferFuncTexels ), GL.GL_DYNAMIC_READ);                        						

        //
        // allocate the texture, sourcing its texels from the bound pbo
        //
	    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, m_glTexImageParameters.nInternalFormat, 
	    											m_vDimensions.width, 
	    											m_vDimensions.height, 
	    											0, m_glTexImageParameters.nPixelFormat, 
	    											 m_glTexImageParameters.nPixelType, 0L );
	    
		// Filtering and wrap modes come from the 3D texture parameters passed in, applied here to
		// the 2D target.
		gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, glTextureParams.eMinFilter );
		gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, glTextureParams.eMagFilter );
		gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_R, glTextureParams.eWrapR );
		gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, glTextureParams.eWrapS );
		gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, glTextureParams.eWrapT );
	    		
	    // unbind
	    gl.glBindBufferARB( GL.GL_PIXEL_UNPACK_BUFFER_ARB, 0 );
	    gl.glPopClientAttrib();
	    		
		return true;
	}

	public boolean UpdateTransferFuncToVideoMemory( GL gl )
	{
		// The host array is null until LoadTransferFuncTexture has succeeded.
		if( m_pTransferFuncTexels == null )
		{
			return false;
		}

		gl.glPushClientAttrib( GL.GL_CLIENT_PIXEL_STORE_BIT );
		
		gl.glBindTexture(GL.GL_TEXTURE_2D, m_nTransferFuncTextureID);

		gl.glPixelStorei( GL.GL_UNPACK_ALIGNMENT, 1 );
		gl.glPixelStorei( GL.GL_PACK_ALIGNMENT, 1 );

		// bind the pbo
		gl.glBindBuffer( GL.GL_PIXEL_UNPACK_BUFFER, m_nPBOTransferFuncTexture );

		// upload the host texels into the pbo
		gl.glBufferSubData( GL.GL_PIXEL_UNPACK_BUFFER, 0, m_nWidthHeight*m_nBytesPerTexel, ByteBuffer.wrap(m_pTransferFuncTexels) );
			
		// do the texture update from the pbo
		gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0,0,
										 m_vDimensions.width, m_vDimensions.height, 
										 m_glTexImageParameters.nPixelFormat, m_glTexImageParameters.nPixelType, 0L );
			    
		// unbind
		gl.glBindBuffer( GL.GL_PIXEL_UNPACK_BUFFER, 0 );
		gl.glPopClientAttrib();
			    
		return true;
	}

	public boolean setLevel( GL gl, int nLevel, byte pPixel[] )
	{
		// nLevel is a texel index into the flattened 256x256 grid, so valid values stop at 65535.
		if( nLevel >= m_nWidthHeight )
			return false;
		
		if( m_nBytesPerTexel != pPixel.length )
			return false;
		
		gl.glPushClientAttrib( GL.GL_CLIENT_PIXEL_STORE_BIT );

		gl.glPixelStorei( GL.GL_UNPACK_ALIGNMENT, 1 );
		gl.glPixelStorei( GL.GL_UNPACK_SWAP_BYTES, 1 );

		gl.glBindTexture( GL.GL_TEXTURE_2D, m_nTransferFuncTextureID );

		// For example, level 10 with 4 bytes per texel starts at byte 40 in both the host array
		// and the buffer.
		int nOffset = nLevel * m_nBytesPerTexel;
		
		// bind the pbo and upload
		gl.glBindBuffer( GL.GL_PIXEL_UNPACK_BUFFER, m_nPBOTransferFuncTexture );

		byte pData[] = new byte[m_nBytesPerTexel];
		for( int i=0; i<m_nBytesPerTexel; i++ )
		{
			pData[i] = pPixel[i];
			// Writing the host mirror as well keeps a later UpdateTransferFuncToVideoMemory from
			// overwriting this change.
			m_pTransferFuncTexels[nOffset + i] = pPixel[i];
		}
		
		gl.glBufferSubData( GL.GL_PIXEL_UNPACK_BUFFER, nOffset, m_nBytesPerTexel, ByteBuffer.wrap(pData) );
		pData = null;
			
        // do the texture update 
		gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0, 0,0,
										m_vDimensions.width, m_vDimensions.height, 
										 m_glTexImageParameters.nPixelFormat, m_glTexImageParameters.nPixelType, 0L );

		gl.glBindBuffer( GL.GL_PIXEL_UNPACK_BUFFER, 0 );
		gl.glPopClientAttrib();
		
		return true;
	}
	
	/**
	 * Packs the four channels in RGBA order, so this succeeds only when the texel size is 4 bytes.
	 */
	public boolean setLevel( GL gl, int nLevel, byte nRed, byte nGreen, byte nBlue, byte nAlpha )
	{
		return setLevel( gl, nLevel, new byte[]{ nRed, nGreen, nBlue, nAlpha } );
	}

	public boolean setLevel( GL gl, int nLevel, int nVal )
	{
		return setLevel( gl, nLevel, dlUtils.intToByteArray( nVal ) );
	}

	public boolean setLevel( GL gl, int nLevel, float fVal )
	{
	    // The float's raw IEEE bits are stored, to be rebuilt by the float overload of getLevel.
	    int nVal = Float.floatToIntBits( fVal );
	    return setLevel( gl, nLevel, nVal );
	}

	/**
	 * Bytes come from the buffer, which holds whatever was last written by
	 * LoadTransferFuncTexture, setLevel or UpdateTransferFuncToVideoMemory.
	 */
	public boolean getLevel( GL gl, int nLevel, byte pData[] )
	{	
		if( m_nBytesPerTexel != pData.length )
			return false;
		
		gl.glPushClientAttrib( GL.GL_CLIENT_PIXEL_STORE_BIT );
		gl.glPixelStorei( GL.GL_PACK_ALIGNMENT, 1 );
		gl.glPixelStorei( GL.GL_PACK_SWAP_BYTES, 1 );
		gl.glBindTexture( GL.GL_TEXTURE_2D, m_nTransferFuncTextureID );

		gl.glBindBuffer( GL.GL_PIXEL_UNPACK_BUFFER, m_nPBOTransferFuncTexture );
		
		int nOffset = nLevel * m_nBytesPerTexel;
		gl.glGetBufferSubData( GL.GL_PIXEL_UNPACK_BUFFER, nOffset, m_nBytesPerTexel, ByteBuffer.wrap(pData) );
		gl.glBindBuffer( GL.GL_PIXEL_UNPACK_BUFFER, 0 );
		gl.glPopClientAttrib();

		return true;
	}

	public boolean getLevel( GL gl, int nLevel, dluVector3i vColor, byte pAlpha[] )
	{
		byte pData[] = new byte[4];
		if( getLevel( gl, nLevel, pData ) )
		{
			// Masking turns signed bytes into 0..255, for example byte -1 becomes 255.
			vColor.x = (0xFF & pData[0]);
			vColor.y = (0xFF & pData[1]);
			vColor.z = (0xFF & pData[2]);

			pAlpha[0] = pData[3]; 
			return true;
		}
		
		return false;
	}
	
	public boolean getLevel( GL gl, int nLevel, float[] pVal )
	{
		byte pData[] = new byte[4];
		if( getLevel( gl, nLevel, pData )  )
		{
			int bits = 0;
			for (int i = 0; i < pData.length; ++i) 
	        {
	            // Byte i supplies bits i*8 and up, little-endian; bytes {0x00,0x00,0x80,0x3F} give
	            // 0x3F800000, which is 1.0f.
	            bits |= (pData[i] & 0xff) << (i * 8);
	        }            
        
	        pVal[0] = Float.intBitsToFloat(bits);            
	        return true;
		}
		
		return false;
	}
	
	public Dimension getDimensions()
	{
		return m_vDimensions;
	}
	
	public int getTextureID()
	{
		return m_nTransferFuncTextureID;
	}
}

package talraRix.core;

import talraRix.util.dlUtils;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.glu.GLU;

/**
 * Wraps an offscreen frame buffer with an RGBA texture as color and a 24-bit depth renderbuffer,
 * used as the object picking map. All calls need a current GL context.
 */
public class dlCObjectPickingFBO
	{

	/** the frame buffer this allocated has a depth buffer and a texture for the color buffer	*/
	public int m_nFrameBuffer;
	/** the depth buffer   */
	private int m_nDepthBuffer;
	/** the texture used for the color buffer */
	public int m_nTextureObjectPicking;

	private boolean m_bFrameBuffersConsistent;
	
	/** Dimensions of this buffer */
	private Point m_vFBODimensions;
	
	/** Flag that stipulates if the object picking map is outdated */
	private boolean m_bIsDirty;
	
	
	public dlCObjectPickingFBO( )
		{
		m_nFrameBuffer = 0;
		m_nDepthBuffer = 0;
		m_nTextureObjectPicking = 0;
		
		m_bFrameBuffersConsistent = false;
		m_bIsDirty = true;
		
		// Default size of 512 by 512; setDimensions must be called before genFrameBuffers, since
		// the storage is allocated there.
		m_vFBODimensions = new Point( 512, 512 );
		
		}
	

	//*
	//* Delete all OpenGL objects
	//*
	public void deleteOpenGLObjects( GL gl )
	{
		// A zero handle means the object was never generated, so it is skipped; the fields are not
		// reset afterwards.
		int[] tmp = new int[1];
		
		//* delete the frame buffer
		if( m_nFrameBuffer > 0 )
		{
			tmp[0] = m_nFrameBuffer;
			gl.glDeleteFramebuffersEXT( 1, tmp, 0 );
		}
		
		//* delete the depth buffer
		if( m_nDepthBuffer > 0 )
		{
			tmp[0] = m_nDepthBuffer;
			gl.glDeleteRenderbuffersEXT( 1, tmp, 0 );
		}
		
		//* delete the object picking texture
		if( m_nTextureObjectPicking > 0 )
			{
			tmp[0] = m_nTextureObjectPicking;
			gl.glDeleteTextures( 1, tmp, 0 );
			}
		
	}
	


	//**
	//* Getters and setters
	//**
	public boolean getIsDirty()
	{
		return m_bIsDirty;
		
	}
	
	
	//**
	//* Getters and setters
	//**
	public void setIsDirty( boolean bVal )
	{
		m_bIsDirty = bVal;
		
	}
	
	public Point getDimensions()
	{
		return m_vFBODimensions;
		
	}

	
	public void setDimensions( int x, int y )
	{
		m_vFBODimensions.x = x;
		m_vFBODimensions.y = y;
		
	}
	

	
	
	//**
	//* Checks the status of the currently bound frame buffer
	//*		and reports any error
	//**
	public boolean checkFrameBufferStatus( GL gl )
		{
		
		// check FBO status 
		int status = gl.glCheckFramebufferStatusEXT( GL.GL_FRAMEBUFFER_EXT );
		// Only COMPLETE counts as success; every other status is printed and gives false.
		switch( status )
			{
			case GL.GL_FRAMEBUFFER_COMPLETE_EXT:
				return true;
		 
			case GL.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT_EXT:
				System.err.println( "Something is incomplete!!" );
				return false;
		 
			case GL.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT_EXT:
				System.err.println( "dlCObjectPickingFBO::checkFrameBufferStatus() : ERROR! Framebuffer incomplete, missing attachment" );
				return false;
		 
			case GL.GL_FRAMEBUFFER_INCOMPLETE_DUPLICATE_ATTACHMENT_EXT:
				System.err.println( "dlCObjectPickingFBO::checkFrameBufferStatus() : ERROR! Framebuffer incomplete, duplicate attachment" );
				return false;
		 
			case GL.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS_EXT:
				System.err.println( "dlCObjectPickingFBO::checkFrameBufferStatus() : ERROR! Framebuffer incomplete, attached images must have same dimensions" );
				return false;
		 
			case GL.GL_FRAMEBUFFER_INCOMPLETE_FORMATS_EXT:
				System.err.println( "dlCObjectPickingFBO::checkFrameBufferStatus() : ERROR! Framebuffer incomplete, attached images must have same format" );
				return false;
		 
			case GL.GL_FRAMEBUFFER_INCOMPLETE_DRAW_BUFFER_EXT:
				System.err.println( "dlCObjectPickingFBO::checkFrameBufferStatus() : ERROR! Framebuffer incomplete, missing draw buffer" );
				return false;
		 
			case GL.GL_FRAMEBUFFER_INCOMPLETE_READ_BUFFER_EXT:
				System.err.println( "dlCObjectPickingFBO::checkFrameBufferStatus() : ERROR! Framebuffer incomplete, missing read buffer" );
				return false;
		 
			case GL.GL_FRAMEBUFFER_UNSUPPORTED_EXT:
				System.err.println( "dlCObjectPickingFBO::checkFrameBufferStatus() : ERROR! Unsupported framebuffer format" );
				return false;
			}
		 
		System.err.println( "dlCObjectPickingFBO::checkFrameBufferStatus() : ERROR! Unknown framebuffer status!" );
		System.err.println("Status = " + status);
		// An unknown status is also passed to gluErrorString to get readable text.
		GLU gluObject = new GLU();
		System.err.println( gluObject.gluErrorString(status) );
		return false;
		}
	
	
	//**
	//* Creates the frame buffer with its color texture and depth buffer
	//**
	public boolean genFrameBuffers( GL gl )
		{
		
		// Without the extension, no GL objects are created and the handles stay 0.
		if( !checkOpenGLExtensions( gl ) )
		{
			return false;
		}
		
		//* Create frame buffer
        int[] tmp = new int[1];
        // One int array is reused for each generated handle, so each value is copied out right
        // after the call.
        gl.glGenFramebuffersEXT( 1, tmp, 0 );
        m_nFrameBuffer = tmp[0];
        
        //* Create depth buffer for frame buffer
        gl.glGenRenderbuffersEXT( 1, tmp, 0 );
        m_nDepthBuffer = tmp[0];

        //** Create texture 
        gl.glGenTextures( 1, tmp, 0 );
        m_nTextureObjectPicking = tmp[0];

        
        //** Set up objects picking frame buffer
		gl.glBindFramebufferEXT( GL.GL_FRAMEBUFFER_EXT, m_nFrameBuffer );
		{
		
			  //** Set up color texture
			  gl.glBindTexture( GL.GL_TEXTURE_2D, m_nTextureObjectPicking );
			  {
			  
					gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR );
					gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR );
					gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE );
					gl.glTexParameteri( GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE );
					
					// attach a texture for the color buffer to the FBO
					gl.glTexImage2D( GL.GL_TEXTURE_2D, 0, GL.GL_RGBA, m_vFBODimensions.x, m_vFBODimensions.y, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null );
					gl.glFramebufferTexture2DEXT( GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT, GL.GL_TEXTURE_2D, m_nTextureObjectPicking, 0 );

			  }
			  
			  
			  //** Set up depth buffer
			  gl.glBindRenderbufferEXT( GL.GL_RENDERBUFFER_EXT, m_nDepthBuffer );
			  {
			  
					//** attach a renderbuffer for the depth buffer to the FBO
					gl.glRenderbufferStorageEXT( GL.GL_RENDERBUFFER_EXT, GL.GL_DEPTH_COMPONENT24, m_vFBODimensions.x, m_vFBODimensions.y  );
					// Texture and depth storage both use the current dimensions; if they differ,
					// the completeness check fails with the dimensions error.
					gl.glFramebufferRenderbufferEXT( GL.GL_FRAMEBUFFER_EXT, GL.GL_DEPTH_ATTACHMENT_EXT, GL.GL_RENDERBUFFER_EXT, m_nDepthBuffer );

			  }
			  
	
		}

		  
		// check FBO status 
		m_bFrameBuffersConsistent = checkFrameBufferStatus( gl );
				 
		// switch back to window-system-provided frame buffer
		gl.glBindFramebufferEXT( GL.GL_FRAMEBUFFER_EXT, 0 );
		// Bindings are reset whether or not the buffer is complete; the result is also kept for
		// later.
		gl.glBindTexture( GL.GL_TEXTURE_2D, 0 );

		return m_bFrameBuffersConsistent;
			
		}

	
	
	//**
	//* Clears the entire fbo
	//**
	public void clear( GL gl, int nBitMask )
	{
		gl.glClear ( nBitMask );
		
	}
	
	
	//**
	//* convenience method for preparing the canvas
	//**
	public void begin( GL gl )
	{
		// The pushed attributes cover the clear color, blend enable and viewport changed here;
		// end() must follow to pop them.
		gl.glPushAttrib ( GL.GL_COLOR_BUFFER_BIT | GL.GL_ENABLE_BIT | GL.GL_VIEWPORT_BIT );
		gl.glClearColor ( 0.0f, 0.0f, 0.0f, 0.0f );
		gl.glDisable ( GL.GL_BLEND );
		
		// The viewport covers the whole buffer; the other overload lets the caller render into a
		// smaller region.
		gl.glViewport( 0, 0, m_vFBODimensions.x, m_vFBODimensions.y );
		
		gl.glBindFramebufferEXT( GL.GL_FRAMEBUFFER_EXT, m_nFrameBuffer );
		gl.glDrawBuffer( GL.GL_COLOR_ATTACHMENT0_EXT ); 
		
	}
	
	

	//**
	//* convenience method for preparing the canvas
	//**
	public void begin( GL gl, int w, int h )
		{
		
		gl.glPushAttrib ( GL.GL_COLOR_BUFFER_BIT | GL.GL_ENABLE_BIT | GL.GL_VIEWPORT_BIT );
		gl.glClearColor ( 0.0f, 0.0f, 0.0f, 0.0f );
		gl.glDisable ( GL.GL_BLEND );
		
		gl.glViewport( 0, 0, w, h );
		
		gl.glBindFramebufferEXT( GL.GL_FRAMEBUFFER_EXT, m_nFrameBuffer );
		gl.glDrawBuffer( GL.GL_COLOR_ATTACHMENT0_EXT ); 
		
		}
	
	//**
	//* Switches back to the window frame buffer and restores the attributes
	//**
	public void end( GL gl )
		{
		// Rebinds the window frame buffer before popping, because the frame buffer binding is not
		// part of the pushed attributes.
		gl.glBindFramebufferEXT( GL.GL_FRAMEBUFFER_EXT, 0 );
		gl.glPopAttrib ();
		
		}
	
	
	//** 
	//* Returns the texture ID
	//*		of the object picking texture
	//**
	public int getTextureObjectPicking()
		{
		
		return m_nTextureObjectPicking;
		
		}


	
	//**
	//* Reads the picking value at the given window coordinates
	//**
	public int readPixels( GL gl, int x, int y, int nWidth, int nHeight )
	{
		
		//* Get the corresponding picking coordinates in the FBO
		Point2D.Float vDeviceCoords = new Point2D.Float( 0.0f, 0.0f );
		float[] fTmp = new float[1];
		float[] fTmp2 = new float[1];
		// Window coordinates in an nWidth by nHeight window are scaled into the buffer size
		// through device coordinates. Example: in an 800 by 600 window with a 512 by 512 buffer,
		// (400, 300) becomes about (256, 256).
		dlUtils.dluViewportWindowToDeviceCoordinates( x, y, 
						0, 0, nWidth, nHeight, fTmp, fTmp2 );
		vDeviceCoords.x = fTmp[0];
		vDeviceCoords.y = fTmp2[0];
		
		
		int xx = 0;
		int yy = 0;
		int[] nTmp = new int[1];
		int[] nTmp2 = new int[1];
		
		dlUtils.dluViewportDeviceToWindowCoordinates( vDeviceCoords.x, vDeviceCoords.y, 
				0, 0, m_vFBODimensions.x, m_vFBODimensions.y, nTmp, nTmp2 );

		
		xx = nTmp[0];
		yy = nTmp2[0];
	
		
        //* if the calculated coordinates would actually reside on the FBO
		if( xx >= 0 && xx < m_vFBODimensions.x && yy >= 0 && yy < m_vFBODimensions.y )
		{
			gl.glBindFramebufferEXT ( GL.GL_FRAMEBUFFER_EXT, m_nFrameBuffer );
			
			byte[] pPixels = new byte[4];
	
			gl.glReadBuffer( GL.GL_COLOR_ATTACHMENT0_EXT );
			// Reads a single RGBA pixel; the four bytes are turned into one int.
			gl.glReadPixels( xx, yy, 1, 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(pPixels) );
	        
	        
	        gl.glBindFramebufferEXT( GL.GL_FRAMEBUFFER_EXT, 0 );
	        
	        return dlUtils.unsigned4ByteToInt( pPixels ); 
		}
        
		// 0 also stands for a pick that hit nothing.
		return 0;
	
	}
	
	
	//**
	//*  Display results in a viewPort
	//**
	public void render( GL gl )
		{
		
		int[] viewport = new int[4];
		gl.glGetIntegerv( GL.GL_VIEWPORT, viewport, 0 );
		
		// setup projection 
		gl.glMatrixMode ( GL.GL_PROJECTION );
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
		// The orthographic projection maps one unit to one pixel of the current viewport, with the
		// origin at the bottom left.
		gl.glOrtho ( viewport[0] , viewport[2], viewport[1], viewport[3], -1.0, 1.0 );
		gl.glMatrixMode ( GL.GL_MODELVIEW );
		gl.glPushMatrix ();
		gl.glLoadIdentity ();
		
		boolean bFullscreen = false;
		// bFullscreen is fixed to false, so the map is drawn in the bottom left quarter: half the
		// width and half the height.
		float fWidth = bFullscreen ? viewport[2] : viewport[2] / 2.0f;
		float fHeight = bFullscreen ? viewport[3] : viewport[3] / 2.0f;
		
		gl.glPushAttrib ( GL.GL_ENABLE_BIT | GL.GL_DEPTH_BUFFER_BIT | GL.GL_LINE_BIT | GL.GL_POLYGON_BIT );
		gl.glDepthMask ( false );
		gl.glFrontFace ( GL.GL_CCW );
		
		// GL_REPLACE shows the texture colors as they are, not affected by the current color.
		gl.glEnable( GL.GL_TEXTURE_2D );
		gl.glTexEnvi ( GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE );
		
		//* display object picking map
		   
			gl.glBindTexture( GL.GL_TEXTURE_2D, m_nTextureObjectPicking );
			{
				gl.glBegin( GL.GL_TRIANGLES );
				{
				    gl.glTexCoord2i( 0, 0 );
				    gl.glVertex2d( 0.0, 0.0 );
		
				    gl.glTexCoord2f( 1.0f, 0.0f );
				    gl.glVertex2f( fWidth, 0.0f );
		
				    gl.glTexCoord2f( 1.0f, 1.0f );
				    gl.glVertex2f( fWidth, fHeight );
				
					gl.glTexCoord2i( 0, 0 );
					gl.glVertex2d( 0.0, 0.0 );
			
					gl.glTexCoord2f( 1.0f, 1.0f );
					gl.glVertex2f( fWidth, fHeight );
			
					gl.glTexCoord2f( 0.0f, 1.0f );
					gl.glVertex2f( 0.0f, fHeight );
				}
				gl.glEnd();
			}
			gl.glBindTexture( GL.GL_TEXTURE_2D, 0 );
		
			
		//* display outline
		gl.glColor4f(0.0f, 1.0f, 1.0f, 1.0f);
		// The outline uses the current color and line width; the line width is restored by the
		// pushed LINE_BIT.
		gl.glLineWidth ( 2.5f );
		gl.glBegin( GL.GL_LINES );
		{
		
			gl.glVertex2f( 0.0f, 0.0f );
			gl.glVertex2f( 0.0f, fHeight);
			gl.glVertex2f( 0.0f, fHeight );
			gl.glVertex2f( fWidth, fHeight );
			gl.glVertex2f( fWidth, fHeight );
			gl.glVertex2f( fWidth, 0.0f );
			gl.glVertex2f( fWidth, 0.0f );
			gl.glVertex2f( 0.0f, 0.0f );
		
		}
		gl.glEnd();
		
		
		//* restore attributes and matrices
		gl.glPopAttrib ();
		
		gl.glMatrixMode ( GL.GL_PROJECTION );
		gl.glPopMatrix ();
		gl.glMatrixMode ( GL.GL_MODELVIEW );
		gl.glPopMatrix ();
		
		}


	
	//*
	//* Checks if the frame buffer object extension is available
	//*
	public boolean checkOpenGLExtensions( GL gl )
	{
		boolean bSuccess = true;
		
		// Returns false and prints an error when the frame buffer object extension is missing.
		if( !gl.isExtensionAvailable("GL_EXT_framebuffer_object") )
		{
			System.err.println( "error: GL_EXT_framebuffer_object is not supported" );
			bSuccess =  false;
		}
		
		return bSuccess;
		
	}
	

	//**
	//* Reads back the pixels as packed ARGB values
	//**
	public int[] getData(GL gl, int width, int height) {
        int[] tmp = new int[1];
        gl.glPushMatrix();

        // Get PBO id
        gl.glGenBuffers(1, tmp, 0);
        // A temporary pixel pack buffer is made on every call and deleted before returning.
        int m_objectPBO = tmp[0];


        gl.glBindTexture(GL.GL_TEXTURE_2D, m_nTextureObjectPicking);

        // Send pixels to the PBO id
        gl.glBindBuffer(GL.GL_PIXEL_PACK_BUFFER, m_objectPBO);
        gl.glBufferData(GL.GL_PIXEL_PACK_BUFFER, width * height * 4, null, GL.GL_STREAM_READ);
        // With a pack buffer bound, the last argument is a byte offset into that buffer, not a
        // client pointer. Pixels come from the current read buffer, not from the bound texture.
        gl.glReadPixels(0, 0, width, height,GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, 0L);

        // Copy the buffer contents to main memory
        byte[] pixelData = new byte[width * height * 4];
        // Size is width times height times 4 bytes; very large sizes overflow int.
        gl.glGetBufferSubData(GL.GL_PIXEL_PACK_BUFFER, 0, width * height * 4, ByteBuffer.wrap(pixelData));

        // Unbinding the PixelBuffer (bind 0)
        gl.glBindBuffer(GL.GL_PIXEL_PACK_BUFFER, 0);

        // Deleting Pixel buffer objects
        gl.glDeleteBuffers(1, tmp, 0);
        gl.glPopMatrix();

        int[] pixelValues = new int[width * height];
        // Packing the rgba values into one int per pixel
        int temp = 0;
        int indexTracker = 0;
        // Bytes arrive as R,G,B,A and are packed as ARGB. Example: bytes 1,2,3,4 give 0x04010203.
        for(int x = 0; x < pixelData.length; x++ ) {
                int value = ((int) pixelData[x] & 0xff);
                int placeValue = 0; // to get the place value of the rgba
                if ((x % 4) == 0) {
                        // red
                        placeValue = 16;
                } else if ((x % 4) == 1) {
                        // green
                        placeValue = 8;
                } else if ((x % 4) == 2) {
                        // blue
                        placeValue = 0;
                } else if ((x % 4) == 3) {
                        // alpha
                        placeValue = 24;
                }
                temp = temp + (value << placeValue);
             // new pixel after the 4th rgba arrived
                if ((x % 4) == 3) {
                        pixelValues[indexTracker] = temp;
                        indexTracker++;
                        temp = 0;
                }
        }
       
	
		return pixelValues;

	}		
	
}

package talraRix.core;

import talraRix.util.dlGLUShaderProgramManager;

import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

/**
 * A labeled 2D Image Layer. Displays data with a separate labeling mask.
 * 
 */
public class dlLayerImage2DLabeled extends dlLayerImage2D {
	
	private dlGLTransferFunction2D m_TransferFunction2D; ///< Transfer function
	private dlLayerImage2D m_layerImage2DLabels; ///< Layer holding the label data

	/**
	 * Standard constructor, initializes variables with options.
	 *
	 * @param nLevels Number of transfer function levels
	 */
	public dlLayerImage2DLabeled(int nLevels) 
	{
		super();

		// Needs a GL context current on this thread; without one getCurrent returns null and
		// construction fails.
		GL gl = GLContext.getCurrent().getGL();
			
		//////////////////////////////////////////////////////////////////
		// 1. Create and compile shaders into a program for 2D rendering. ///
		//////////////////////////////////////////////////////////////////

		Vector<Integer> vShaders = new Vector<Integer>();

		// When the shader extensions are missing, no shader program is set, but the transfer
		// function and the label layer are still created.
		if(CheckOpenGLExtensions(gl))
		{

				String sFileName = "volume_labeled.vert";
				String sResource = "/talraRix/resources/shaders/" + sFileName;
				int  nShaderVert = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl, GL.GL_VERTEX_SHADER, sResource, 0);
				vShaders.add(nShaderVert);

				sFileName = "volume_labeled.frag";
				sResource = "/talraRix/resources/shaders/" + sFileName;
				int  nShaderFrag = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl, GL.GL_FRAGMENT_SHADER, sResource, 0);
				vShaders.add(nShaderFrag);
			
				setShaderProgram(dlGLUShaderProgramManager.getInstance().CreateProgram(gl, "volume-labeled", vShaders));
		}
		
	 	// Create transfer function texture for 2D image layer
		m_TransferFunction2D = new dlGLTransferFunction2D(nLevels, new dlGLTexImageParameters(GL.GL_RGBA, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE));
		dlGLTexture3DParameters glTextureParams = new dlGLTexture3DParameters();
		// Nearest filtering keeps label colors from blending across neighbouring transfer function
		// entries.
		glTextureParams.eMagFilter = GL.GL_NEAREST;
		glTextureParams.eMinFilter = GL.GL_NEAREST;
		// Opaque white in RGBA bytes, used as the initial transfer function texel.
		byte pInitPixel[] = new byte[]{ (byte)255, (byte)255, (byte)255, (byte)255 };     
		m_TransferFunction2D.LoadTransferFuncTexture(gl, glTextureParams, pInitPixel);	
		
		// Create a layer for the labeling
		m_layerImage2DLabels = new dlLayerImage2D();
	}

	/**
	 * Disposes any resources associated with the layer, including the shader program.
	 *
	 * @param gl GL context.
	 */
	public void dispose(GL gl)
	{
		// Dispose the transfer function
        m_TransferFunction2D.dispose(gl);
        
		// Dispose label layer 
        m_layerImage2DLabels.dispose(gl);
        
		// Dispose the base layer
		super.dispose(gl);
	}
	
	/**
	 * Returns the layer for the 2D label data.
	 *
	 * @return dlLayerImage2D instance
	 */
	public dlLayerImage2D getLayerImage2DLabel()
	{
		return m_layerImage2DLabels;
	}
	
	/**
	 * Returns the transfer function instance for mapping label values to colors.
	 *
	 * @return dlGLTransferFunction2D instance
	 */
	public dlGLTransferFunction2D getTransferFunction()
	{
		return m_TransferFunction2D;
	}
	
	/**
	 * Verifies that all OpenGL extensions required are supported.
	 *
	 * @return True if all are supported, False if one or more not supported.
	 */
	public boolean CheckOpenGLExtensions(GL gl)
	{	
		// Make sure shader extensions are supported
		boolean bSuccess = true;
		if(!gl.isExtensionAvailable("GL_ARB_vertex_shader")) {
			System.err.println("dlLayerImage2DLabeled: error: GL_ARB_vertex_shader is not supported.");
			bSuccess = false;
		}
			
		if(!gl.isExtensionAvailable("GL_ARB_fragment_shader")) {
			System.err.println("dlLayerImage2DLabeled: error: GL_ARB_fragment_shader is not supported.");
			bSuccess = false;
		}	
		
		return bSuccess;
	}
	

	/**
	 * Assigns the mask texture to texture unit 1.
	 */
	@Override
	public void SetShaderConstantsPerTexture(GL gl, int nShaderProgram, int nIndex)
	{		
		if(getTextureNum() == 0)
			return;

		// Skips all per-texture setup, including the base class's, unless the label layer has the
		// same texture count as the image layer, since nIndex is used to look up both.
		if(getTextureNum() != m_layerImage2DLabels.getTextureNum())
			return;
			
		super.SetShaderConstantsPerTexture(gl, nShaderProgram, nIndex);		

		dlLayerImage2D.TextureSlice textureSlice = m_layerImage2DLabels.getActiveTextureSlice();
		dlGLTexture2D texture2D = textureSlice.getTexture2D();
		
		if(texture2D == null)
			return;
			
	    // Uses the same sub-image index as the image texture, so labels must be sliced identically
	    // to the image data.
	    int nLabelTextureID = texture2D.getSubImage(nIndex).getTexture().getTextureObject();
	    
	    // Bind the label texture to texture unit 1
 		gl.glActiveTexture(GL.GL_TEXTURE1);
 		gl.glEnable(GL.GL_TEXTURE_2D); 
 		gl.glBindTexture(GL.GL_TEXTURE_2D, nLabelTextureID);
 		 
 		// Set the label texture sampler
 		int nLocation = gl.glGetUniformLocationARB(nShaderProgram, "texture_label");
 		// Must match the texture unit 1 that was made active above.
 		gl.glUniform1iARB(nLocation, 1);
	}
	
	/**
	 * Assigns the transfer function texture to texture unit 2 and sets the label value constants.
	 */
	@Override
	public void SetShaderConstants(GL gl, int nShaderProgram)
	{					
		// Set texture unit 2 for the transfer function
 		gl.glActiveTexture(GL.GL_TEXTURE2);
 		gl.glEnable(GL.GL_TEXTURE_2D); 
 		gl.glBindTexture(GL.GL_TEXTURE_2D, m_TransferFunction2D != null ? m_TransferFunction2D.getTextureID() : 0);
 		 
 		// Set the transfer function sampler
 		int nLocation = gl.glGetUniformLocationARB(nShaderProgram, "texture_xfer");
 		// Must match the texture unit 2 bound above.
 		gl.glUniform1iARB(nLocation, 2);

		nLocation = gl.glGetUniformLocation(nShaderProgram, "vDimensions");
		gl.glUniform2i(nLocation, m_TransferFunction2D.getDimensions().width, m_TransferFunction2D.getDimensions().height);

		nLocation = gl.glGetUniformLocation(nShaderProgram, "fMaxValue");
		// Full value range of the label data; with 8 bits per voxel this is 256.
		gl.glUniform1f(nLocation, 1<<m_layerImage2DLabels.getBitsPerVoxel());

		nLocation = gl.glGetUniformLocation(nShaderProgram, "nSignedBias");
		// For signed labels, half the range is added to bring values to non-negative; with 8 bits
		// this is 128.
		gl.glUniform1i(nLocation, m_layerImage2DLabels.getIsSigned() ? 1<<(m_layerImage2DLabels.getBitsPerVoxel()-1) : 0);
		
		// Reset active texture unit to 0
		gl.glActiveTexture(GL.GL_TEXTURE0);
	}
	
	/**
	 * Resets texture unit 0, 1 and 2 settings.
	 */
	@Override
	public void UnsetShaderConstants(GL gl, int nShaderProgram)
	{				
		// Unbind texture unit 0 and disable texture units 1 and 2
		gl.glActiveTexture(GL.GL_TEXTURE0);
		// Unit 0 is only unbound, not disabled, while units 1 and 2 are disabled; the final active
		// unit is left at 0.
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		gl.glActiveTexture(GL.GL_TEXTURE1);
		gl.glDisable(GL.GL_TEXTURE_2D); 
		gl.glActiveTexture(GL.GL_TEXTURE2);
 		gl.glDisable(GL.GL_TEXTURE_2D); 
		gl.glActiveTexture(GL.GL_TEXTURE0);
	}

	/**
	 * Saves the enable states, disables 3D texturing and enables alpha testing.
	 */
	@Override
	public void PushAttribute(GL gl){

		// Saves the enable state so that PopAttribute can undo the texture and alpha-test changes
		// below.
		gl.glPushAttrib(GL.GL_ENABLE_BIT);
		gl.glDisable(GL.GL_TEXTURE_3D);
		gl.glEnable(GL.GL_ALPHA_TEST);
		// Discards fully transparent fragments, such as unlabeled areas whose color has zero
		// alpha.
		gl.glAlphaFunc(GL.GL_GREATER, 0f);
	}

	/**
	 * Restores the saved enable states.
	 */
	@Override
	public void PopAttribute(GL gl){

		gl.glPopAttrib();
	}
}

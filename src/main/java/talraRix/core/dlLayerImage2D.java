package talraRix.core;

import com.sun.opengl.util.texture.TextureData;

import talraRix.util.dlGLUShaderProgramManager;
import talraRix.util.dlUtils;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.IndexColorModel;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;

public class dlLayerImage2D extends dlLayer
{
    public class TextureSlice
    {
        private dlGLTexture2D                   m_Texture2D;                  // Stores the data for a texture.
        private float                           m_fContrastScale;             // Contrast scale applied to the texture data.
        private float                           m_fBrightnessBias;            // Brightness bias applied to the texture data.
        private dlGLTransferFunction            m_TransferFunction; 	      // Transfer function.
        private int                             m_nShaderProgram   = -1;      // Custom shader program to use when rendering this image slice only.
        private int                             m_nPixelFormat;               // The pixel format of the texture data.
        private int                             m_nPixelType;                 // The pixel type of the texture data.

        public TextureSlice(dlGLTexture2D texture)
        {
            setTexture2D(texture);
            setContrastScale(1.0f);
            setBrightnessBias(0.0f);
        }

        public void dispose(GL gl)
        {
            // A slice without a texture skips disposal entirely, including its transfer function.
            if(m_Texture2D == null) return;

            m_Texture2D.dispose();
            if(m_TransferFunction != null)
                m_TransferFunction.dispose(gl);
        }

        public void setTexture2D(dlGLTexture2D texture)
        {
            m_Texture2D = texture;
        }

        public void setContrastScale(float fContrastScale) { m_fContrastScale = fContrastScale; }
        public void setBrightnessBias(float fBrightnessBias) { m_fBrightnessBias = fBrightnessBias; }

        public void setTransferFunction(dlGLTransferFunction transferFunction) { m_TransferFunction = transferFunction; }
        public void setShaderProgram(int nShaderProgram) { m_nShaderProgram = nShaderProgram; }
        public void setPixelFormat(int pixelFormat) { m_nPixelFormat = pixelFormat; }
        public void setPixelType(int pixelType) { m_nPixelType = pixelType; }

        public dlGLTexture2D getTexture2D() { return m_Texture2D; }
        public float getContrastScale()     { return m_fContrastScale; }
        public float getBrightnessBias()    { return m_fBrightnessBias; }

        public dlGLTransferFunction getTransferFunction() { return m_TransferFunction; }
        public int getShaderProgram() { return m_nShaderProgram; }
        public int getPixelFormat() { return m_nPixelFormat; }
        public int getPixelType() { return m_nPixelType; }

        public BufferedImage getBufferedImageData(GL gl)
        {
            int width  = m_Texture2D.getWidth();
            int height = m_Texture2D.getHeight();

            dlCObjectPickingFBO m_objectPickingFBO = new dlCObjectPickingFBO();
            m_objectPickingFBO.setDimensions(width, height);
            m_objectPickingFBO.genFrameBuffers(gl);

            m_objectPickingFBO.begin(gl);
            m_objectPickingFBO.clear(gl, GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

             gl.glPushAttrib(GL.GL_TRANSFORM_BIT);
             gl.glMatrixMode(GL.GL_PROJECTION);
             gl.glPushMatrix();
                gl.glLoadIdentity();
                // The orthographic extent is width-1 by height-1, so one texel maps to slightly
                // more than one framebuffer pixel.
                gl.glOrtho(0, width - 1, 0, height - 1, -1.0f, 1.0f);

                // Save the rendering and transformation properties for this layer.
                Point2D.Float originalTranslation = m_ptTranslation;
                Point2D.Float originalScaling = m_ptScale;
                float         originalRotation = m_fRotation;
                boolean       originalFlipValue = m_bFlip[AXIS_SAGITTAL];
                boolean       originalShowBorderValue = getDisplayTextureBorder();
                Point2D.Float originalScaleImageToPixel = getScaleImageToPixel();

                // Disable transformation properties for this layer.
                m_ptTranslation = new Point2D.Float(0, 0);
                m_ptScale = new Point2D.Float(1.0f, 1.0f);
                m_fRotation = 0.0f;
                // The sagittal flip is inverted for readback, to match the row order that getData
                // returns for BufferedImage.setRGB.
                m_bFlip[AXIS_SAGITTAL] = !originalFlipValue;
                setDisplaTextureBorder(false);
                setScaleImageToPixel(1.0f, 1.0f);

                // Render the layer.
                display(gl, width, height);

                // Restore the rendering and transformation properties for this layer.
                m_ptTranslation = originalTranslation;
                m_ptScale       = originalScaling;
                m_fRotation     = originalRotation;
                m_bFlip[AXIS_SAGITTAL] = originalFlipValue;
                setDisplaTextureBorder(originalShowBorderValue);
                setScaleImageToPixel(originalScaleImageToPixel.x, originalScaleImageToPixel.y);

             gl.glMatrixMode(GL.GL_PROJECTION);
             gl.glPopMatrix();
             gl.glPopAttrib();

            // Pixels are read while the framebuffer is still bound; end() comes only after the
            // data is taken. The projection pushed above is popped before the read.
            int processedPixelValues[] = m_objectPickingFBO.getData(gl, width, height);
            m_objectPickingFBO.end(gl);

            BufferedImage bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            bufferedImage.setRGB(0, 0, width, height, processedPixelValues, 0, width);

            return bufferedImage;
        }

        public int[] getRegionPixelValues(GL gl, int originX, int originY, int regionWidth, int regionHeight)
        {
            dlCObjectPickingFBO m_objectPickingFBO = new dlCObjectPickingFBO();
            m_objectPickingFBO.setDimensions(regionWidth, regionHeight);
            m_objectPickingFBO.genFrameBuffers(gl);

            m_objectPickingFBO.begin(gl, regionWidth, regionHeight);
            m_objectPickingFBO.clear(gl, GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);

                gl.glPushAttrib(GL.GL_TRANSFORM_BIT);
                gl.glMatrixMode(GL.GL_PROJECTION);
                gl.glPushMatrix();
                    gl.glLoadIdentity();
                    // The ortho window spans exactly the region, so a region of 1024 maps to 1024
                    // pixels with no off-by-one shrink.
                    gl.glOrtho(originX, originX + regionWidth, originY, originY + regionHeight, -1.0f, 1.0f);

                    // Save the rendering and transformation properties of this image.
                    Point2D.Float originalTranslation = m_ptTranslation;
                    Point2D.Float originalScaling = m_ptScale;
                    float         originalRotation = m_fRotation;
                    boolean       originalFlipValue = m_bFlip[AXIS_SAGITTAL];
                    boolean       originalShowBorderValue = getDisplayTextureBorder();
                    Point2D.Float originalScaleImageToPixel = getScaleImageToPixel();

                    // Disable all transformation properties for this image.
                    m_ptTranslation = new Point2D.Float(0, 0);
                    m_ptScale = new Point2D.Float(1.0f, 1.0f);
                    m_fRotation = 0.0f;
                    m_bFlip[AXIS_SAGITTAL] = !originalFlipValue;
                    setDisplaTextureBorder(false);
                    setScaleImageToPixel(1.0f, 1.0f);

                    // Render the image.
                    display(gl, m_Texture2D.getWidth(), m_Texture2D.getHeight());

                    // Restore the properties of this image.
                    m_ptTranslation = originalTranslation;
                    m_ptScale       = originalScaling;
                    m_fRotation     = originalRotation;
                    m_bFlip[AXIS_SAGITTAL] = originalFlipValue;
                    setDisplaTextureBorder(originalShowBorderValue);
                    setScaleImageToPixel(originalScaleImageToPixel.x, originalScaleImageToPixel.y);

                gl.glMatrixMode(GL.GL_PROJECTION);
                gl.glPopMatrix();
                gl.glPopAttrib();

                int processedPixelValues[] = m_objectPickingFBO.getData(gl, regionWidth, regionHeight);
                m_objectPickingFBO.end(gl);

                return processedPixelValues;
        }
    };


    public static final int AXIS_CORONAL = 0;               // The coronal axis.
    public static final int AXIS_SAGITTAL = 1;              // The sagittal axis.
    public static final int AXIS_TRANSVERSE = 2;            // The transverse axis.
    public static final int AXIS_OBLIQUE = 3;               // An oblique axis.
    public static final int AXIS_COUNT = 4;                 // The number of axes.

    public static final Color ACTIVE_BORDER_COLOR = new Color(1.0f, 1.0f, 0.0f, 1.0f);           // The color used to represent the border around the
                                                                                                 // currently active layer.
    public static final Color INACTIVE_BORDER_COLOR = new Color(0.5f, 0.5f, 0.5f, 1.0f);         // The color used to represent the border around all
                                                                                                 // inactive layers.
    public static final Color SELECTED_BORDER_COLOR = new Color(0.75f, 0.75f, 0.0f, 1.0f);       // The color used to represent the border around
                                                                                                 // selected layers.
    public static final Color LINK_BORDER_COLOR = new Color(0x007aff);                           // The color used to represent the border around layers
                                                                                                 // that are "linked".
    public static final int BLOCK_SIZE = 1024;
    
    protected Vector<Vector<TextureSlice>> m_vTextures;               // Contains a vector of texture slices for each axis.
    private int m_pActiveTextureIndex[] = new int[AXIS_COUNT];                 // The real texture indices for each axis in layer space.
    private int m_pVirtualActiveTextureIndex[] = new int[AXIS_COUNT];          // The virtual texture indices for each axis in layer space.
    private boolean m_pIsDirty[] = new boolean[AXIS_COUNT];                    // Whether or not each axis has been modified.

    private int                    m_nActiveAxis;                  // The axis currently being rendered by this layer in layer space.
    private boolean                m_bDisplayTextureBorder;        // A flag stating whether the borders of the internal textures
                                                                   // should be displayed.
    private Color                  m_colorActiveBorder;            // The color used to represent the border around the
                                                                   // currently active layer.
    private Color                  m_colorInactiveBorder;          // The color used to represent the border around inactive layers.
	private Color                  m_colorLinkBorder;              // The color used to represent the border around layers that are
                                                                   // "linked".
	private Color                  m_colorSelectedBorder;
	
    private int m_pVirtualSliceCount[];           // The number of slices that this layer acts as if it has.

    private boolean                m_bHasPhysicalDimensions;       // A flag stating whether or not we have dimensions in physical space.
    private Point2D.Float          m_ptScaleImageToPixel;          // The scaling of the image data to pixels.
    private Point2D.Float          m_ptTranslation;                // The translation of the texture.
    private Point2D.Float          m_ptScale;                      // The scaling of the texture.
    private float                  m_fRotation;                    // The rotation of the texture in degrees.
    private boolean[]              m_bFlip;                        // Whether the coronal, sagittal, or transverse slices are flipped.
    private Point                  m_ptCenter;                     // The center of the texture data in world space.
    private int                    m_nShaderProgram;               // The shader program used to render the texture array.
    private int                    m_nBitsPerVoxel;                // The number of bits per voxel in the texture data.
    private boolean                m_bIsSigned;                    // A flag stating whether or not the data is signed.
    private float                  m_fPixelTransferScale;          // The pixel transfer function scale factor.
    private float                  m_fPixelTransferBias;           // The pixel transfer function bias value.
    private boolean                m_bMIPEnabled;                  // A flag stating whether or not maximum intensity projection
                                                                   // is enabled in this layer.
    private dlGLTransferFunction         m_TransferFunction;             // The transfer function for pixel mapping.
    private float[]                m_pMatrixInverseModelView;      // The inverse of the model view matrix.
    private boolean                m_bIsInverseModelViewDirty;     // Whether the inverse model view matrix is dirty.
    private boolean                m_bAutoRescaleImage;
    
    public dlLayerImage2D()
    {
        super();

        m_vTextures = new Vector<Vector<TextureSlice>>(AXIS_COUNT);                 // m_vTextures.get(AXIS_CORONAL) will return a vector of texture slices.

        m_ptScaleImageToPixel = new Point2D.Float(1.0f, 1.0f);
        m_ptTranslation = new Point2D.Float(0.0f, 0.0f);
        m_ptScale = new Point2D.Float(1.0f, 1.0f);
        m_fRotation = 0.0f;
        // One flip flag exists per axis, so every axis accepted by isValidAxis has a flag.
        m_bFlip = new boolean[AXIS_COUNT];
        m_ptCenter = new Point(0, 0);
        m_nShaderProgram = 0;
        m_nBitsPerVoxel = 8;
        m_bIsSigned = false;
        m_fPixelTransferScale = 1.0f;
        m_fPixelTransferBias = 0.0f;
        m_pMatrixInverseModelView = new float[16];
        m_bIsInverseModelViewDirty = true;
        m_bHasPhysicalDimensions = false;
	    m_fRotation = 0.0f;
        m_nActiveAxis = AXIS_CORONAL;
	    // A value of -1 means no virtual count is set, and the real number of slices on the axis
	    // is used.
	    m_pVirtualSliceCount = new int[] {-1, -1, -1, -1};
        m_bDisplayTextureBorder = true;

        for(int i = 0; i < AXIS_COUNT; ++i)
        {
            m_vTextures.add(new Vector<TextureSlice>());                // m_vTextures.get(AXIS_CORONAL) will return a vector of texture slices.
            m_pActiveTextureIndex[i] = 0;
            m_pVirtualActiveTextureIndex[i] = 0;
            m_pIsDirty[i] = true;
        }

        setObjectID(getObjectIDNext());

		m_colorActiveBorder = ACTIVE_BORDER_COLOR;
		m_colorInactiveBorder = INACTIVE_BORDER_COLOR;
		m_colorLinkBorder = LINK_BORDER_COLOR;
        m_colorSelectedBorder = SELECTED_BORDER_COLOR;

        m_bAutoRescaleImage = true;
        GL gl = GLContext.getCurrent().getGL();
        // The constructor needs a current GL context; GLContext.getCurrent() returns null outside
        // one and this line would throw.
        setShaderProgram(getShaderDefault(gl));
    }


    @Override
    public void dispose(GL gl)
    {
        if(m_TransferFunction != null)
            m_TransferFunction.dispose(gl);

        for(Vector<TextureSlice> vTextures : m_vTextures)
        {
            for(TextureSlice texture : vTextures)
                texture.dispose(gl);
        }
    }


    public boolean CheckOpenGLExtensions(GL gl)
    {
        boolean bSuccess = true;

        // Detect GLSL hardware support.
        if(!gl.isExtensionAvailable("GL_ARB_vertex_shader"))
        {
            System.err.println("dlLayerImage2DLabeled: error: GL_ARB_vertex_shader is not supported.");
            bSuccess = false;
        }

        if(!gl.isExtensionAvailable("GL_ARB_fragment_shader"))
        {
            System.err.println("dlLayerImage2DLabeled: error: GL_ARB_fragment_shader is not supported.");
            bSuccess = false;
        }

        return bSuccess;
    }


    public int getShaderProgram() { return m_nShaderProgram; }
    public void setShaderProgram(int nShaderProgram)
    {
        m_nShaderProgram = nShaderProgram;
    }

    public float getPixelTransferScale() { return m_fPixelTransferScale; }
    public void setPixelTransferScale(float fPixelTransferScale)
    {
        m_fPixelTransferScale = fPixelTransferScale;
    }

    public float getPixelTransferBias() { return m_fPixelTransferBias; }
    public void setPixelTransferBias(float fPixelTransferBias)
    {
        m_fPixelTransferBias = fPixelTransferBias;
    }

    public boolean getAutoScaleImage() { return m_bAutoRescaleImage; }
    public void setAutoScaleImage(boolean bAutoRescaleImage)
    {
        m_bAutoRescaleImage = bAutoRescaleImage;
    }

    public void setMIPEnabled(boolean bVal) { m_bMIPEnabled = bVal; }
    public boolean getMIPEnabled() { return m_bMIPEnabled; }
    public Point getCenter() { return m_ptCenter; }
    public void setCenter(int x, int y)
    {
        m_ptCenter.x = x;
        m_ptCenter.y = y;
    }

    public boolean getDisplayTextureBorder()
    {
        return m_bDisplayTextureBorder;
    }

    public void setDisplaTextureBorder(boolean bDisplayTextureBorder)
    {
        m_bDisplayTextureBorder = bDisplayTextureBorder;
    }

    public void setActiveBorderColor(Color color)
    {
        m_colorActiveBorder = color;
    }

    public Color getActiveBorderColor()
    {
        return m_colorActiveBorder;
    }

	public void setInactiveBorderColor(Color color)
    {
        m_colorInactiveBorder = color;
    }

    public Color getInactiveBorderColor()
    {
        return m_colorInactiveBorder;
    }

	public void setLinkBorderColor(Color color)
    {
        m_colorLinkBorder = color;
    }

	public Color getLinkBorderColor()
	{
		return m_colorLinkBorder;
	}

    public void setSelectedBorderColor(Color color)
    {
        m_colorSelectedBorder = color;
    }

    public Color getSelectedBorderColor()
    {
        return m_colorSelectedBorder;
    }

	public int getVirtualSliceCount(int nAxis)
	{
		if(!isValidAxis(nAxis)) return -1;

		return m_pVirtualSliceCount[nAxis];
	}

    public void setVirtualSliceCount(int nAxis, int nNumSlices)
    {
        if(isValidAxis(nAxis))
            m_pVirtualSliceCount[nAxis] = nNumSlices;
    }
	
	public Color getCurrentBorderColor()
	{
		if(getIsActive())
			return m_colorActiveBorder;

		if(getIsSelected())
			return m_colorSelectedBorder;

		if(getIsLinked())
			return m_colorLinkBorder;

		return m_colorInactiveBorder;
	}

    public boolean setIsDirty(int nAxis, boolean bIsDirty)
    {
        if(!isValidAxis(nAxis)) return false;

        m_pIsDirty[nAxis] = bIsDirty;

        return true;
    }

    public boolean getIsDirty(int nAxis)
    {
        if(!isValidAxis(nAxis)) return false;

        return m_pIsDirty[nAxis];
    }

    public void setIsInverseModelViewMatrixDirty(boolean bIsDirty) { m_bIsInverseModelViewDirty = bIsDirty; }
    public boolean getIsInverseModelViewMatrixDirty() { return m_bIsInverseModelViewDirty; }

    public boolean setActiveTextureBrightness(float fBrightness)
    {
        TextureSlice textureSlice = getActiveTextureSlice();
        if(textureSlice == null) return false;

        textureSlice.setBrightnessBias(fBrightness);

        return true;
    }

    public float getActiveTextureBrightness()
    {
        TextureSlice textureSlice = getActiveTextureSlice();
        if(textureSlice == null) return 0.0f;

        return textureSlice.getBrightnessBias();
    }

    public float[] getMatrixInverseModelView() { return m_pMatrixInverseModelView; }

    public boolean setActiveTextureContrast(float fContrast)
    {
        TextureSlice textureSlice = getActiveTextureSlice();
        if(textureSlice == null) return false;

        textureSlice.setContrastScale(fContrast);

        return true;
    }

    public float getActiveTextureContrast()
    {
        TextureSlice textureSlice = getActiveTextureSlice();
        if(textureSlice == null) return 0.0f;

        return textureSlice.getContrastScale();
    }

    public float autoScaleImage(int w, int h, int nWidth, int nHeight, float fScaleImageToPixelX, float fScaleImageToPixelY)
    {
        // This is the image size in screen pixels before the user scale. Example: a 2000x1000
        // image in an 800x600 window gives a scale of 600/1000*0.85 = 0.51.
        float pixelsX = nWidth  * fScaleImageToPixelX;
        float pixelsY = nHeight * fScaleImageToPixelY;
        float fScale = 1.0f;
        float fAspectRatio = (float)w / (float)h;

        // Check if the scale amount is too big or too small.
        if(pixelsX > w || pixelsY > h)
        {
            // Scale it so its reasonably displayable.
            if(fAspectRatio < 1.0f)
                fScale = ((float)w / pixelsX) * 0.85f;
            else
                fScale = ((float)h / pixelsY) * 0.85f;
        }
        else
        if(pixelsX < 0.5 * w || pixelsY < 0.5 * h)
        {
            // Scale it so its a bit more reasonably displayable.
            if(fAspectRatio < 1.0f)
                fScale = ((float)(0.85f * w) / (float)pixelsX);
            else
                fScale = ((float)(0.85f * h) / (float)pixelsY);
        }

        return fScale;
    }

    public float computeScaleFactorToResizeByPixels(int nDeltaPixels)
    {
        if(getActiveTexture() == null)
            return 1.0f;

        float fWidth = getTextureScale().x * getScaleImageToPixel().x * getActiveTexture().getWidth();        // The width in local space.
        // This is the factor that grows the on-screen width by nDeltaPixels. Example: a width of
        // 400 with delta 40 gives 1.1. A zero-width texture divides by zero.
        float fScale = 1.0f + ((float)nDeltaPixels / fWidth);                                               // Scale the width to the desired value.

        return fScale;
    }

    @Override
    public void display(GL gl, int w, int h)
    {
        // Check if we're even set to be visible or not.
        if(!getIsVisible()) return;

        // Return immediately if there are no textures.
        if(m_vTextures.get(m_nActiveAxis).size() == 0) return;
        if(getActiveTextureIndex() >= getTextureNum()) return;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return;

        // Auto scale runs once, on the first draw with a texture, and then clears its own flag, so
        // later window resizes do not rescale.
        if(getAutoScaleImage())
        {
            float fScale = 1.0f;
            if(getActiveTexture() != null)
                fScale = autoScaleImage(w, h, getActiveTexture().getWidth(), getActiveTexture().getHeight(), getScaleImageToPixel().x, getScaleImageToPixel().y);

            setTextureScale(fScale, fScale);
            setAutoScaleImage(false);
        }

        int nShaderProgram = m_nShaderProgram;
       // A slice-level program other than -1 overrides the layer program for this draw only. Since
       // the constructor default is -1, the layer program is used otherwise.
       if(getActiveTextureSlice().getShaderProgram() != -1)
           nShaderProgram = getActiveTextureSlice().getShaderProgram();

		gl.glUseProgramObjectARB(nShaderProgram);
        // This push is undone by the glPopAttrib at the end. The glBlendEquation(GL_MAX) set for
        // MIP lives in the color buffer group, so it is restored there too.
        gl.glPushAttrib(GL.GL_COLOR_BUFFER_BIT | GL.GL_TRANSFORM_BIT | GL.GL_POLYGON_BIT | GL.GL_LINE_BIT);

        if(getMIPEnabled())
            gl.glBlendEquation(GL.GL_MAX);

        PushAttribute(gl);                              // Give derived classes a chance to set attribute values.
		SetShaderConstants(gl, nShaderProgram);         // Common shader value between all textures.

	    gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPushMatrix();

            int w_half = (int)((float)texture.getWidth()  * 0.5);
		    int h_half = (int)((float)texture.getHeight() * 0.5);

            // The center is recomputed on every draw from the window size, so getCenter() reflects
            // the last call to display().
            m_ptCenter.x = (int)(w / 2 + m_ptTranslation.x);
            m_ptCenter.y = (int)(h / 2 + m_ptTranslation.y);

            // Translate/rotation/flip image into position assuming image space dimensions are based on physical space dimensions.
            gl.glTranslatef(w / 2, h / 2, 0.0f);                    // Translate to the center of the screen.
            gl.glTranslatef(m_ptTranslation.x, m_ptTranslation.y, 0.0f);
            gl.glRotatef(m_fRotation, 0.0f, 0.0f, 1.0f);

            // Flips are applied after rotation and before scaling. The inverse in
            // convertWorldToLocalSpace undoes them in reverse order.
            if(m_bFlip[AXIS_CORONAL])
                gl.glRotatef(180.0f, 0, 1, 0);
            if(m_bFlip[AXIS_SAGITTAL])
                gl.glRotatef(180.0f, 1, 0, 0);

		    gl.glScalef(m_ptScaleImageToPixel.x * m_ptScale.x, m_ptScaleImageToPixel.y * m_ptScale.y, 1.0f);

		    // This moves the texture origin so the scale and rotation above pivot about the image
		    // center. Integer halves lose half a pixel on odd sizes, for example width 513 gives
		    // 256.
		    gl.glTranslatef(-w_half, -h_half, 0.0f);

		    // A single flip reverses the winding order of the polygons.
            if(m_bFlip[AXIS_CORONAL] ^ m_bFlip[AXIS_SAGITTAL])
                gl.glFrontFace(GL.GL_CW);

            gl.glColor4f(1.0f, 1.0f, 1.0f, getOpacity());
            renderSubImageQuads(gl, nShaderProgram, texture);

			// Shader texture bindings are reset before the border is drawn, so the border lines
			// are not textured by the slice.
			UnsetShaderConstants(gl, nShaderProgram);

            gl.glUseProgramObjectARB(0);

            if(getDisplayTextureBorder())
            {
                // Display a border around the texture to show where it is located.
                gl.glLineWidth(2.5f);
                Color colorBorder = getCurrentBorderColor();
                // Color components are 0..255 and are cast to byte. Values above 127 wrap to
                // negative bytes, which glColor3ub reads back as unsigned.
                gl.glColor3ub((byte)colorBorder.getRed(), (byte)colorBorder.getGreen(), (byte)colorBorder.getBlue());
                gl.glBegin(GL.GL_LINES);
                gl.glVertex2i(0, 0);
                gl.glVertex2i(0, texture.getHeight());

                gl.glVertex2i(0, 0);
                gl.glVertex2i(texture.getWidth(), 0);
                gl.glVertex2i(texture.getWidth(), 0);
                gl.glVertex2i(texture.getWidth(), texture.getHeight());

                gl.glVertex2i(texture.getWidth(), texture.getHeight());
                gl.glVertex2i(0, texture.getHeight());
                gl.glEnd();
            }

            drawAnnotationInImageSpace(gl);
	    gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPopMatrix();
        // Derived classes are unwound after the matrix pop and before the attribute pop, so they
        // see the layer's attribute state while restoring their own.
        PopAttribute(gl);                               // Give derived classes a chance to reset attribute values.
        gl.glPopAttrib();

        gl.glUseProgramObjectARB(0);
    }


    @Override
    public void drawObjectID(GL gl, int w, int h)
    {
        // Check if we're even set to be visible or not.
        if(!getIsVisible()) return;

        // Return immediately if there are no textures.
        if(m_vTextures.get(m_nActiveAxis).size() == 0) return;
        if(getActiveTextureIndex() >= getTextureNum()) return;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return;

        // Textures shouldn't be rendered when picking.
        gl.glUseProgramObjectARB(0);
        gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_TRANSFORM_BIT | GL.GL_LINE_BIT);

        // Disable any lighting.
        gl.glDisable(GL.GL_LIGHTING);
        gl.glDisable(GL.GL_BLEND);

        // The object ID is packed into four bytes and written as RGBA. The framebuffer must keep
        // all four channels exact for the ID to be read back.
        byte[] pColor = dlUtils.intToByteArray(getObjectID());
        gl.glColor4ub(pColor[0], pColor[1], pColor[2], pColor[3]);

        // Draw the slice for this texture.
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glPushMatrix();

            // Translate/rotation/flip image into position assuming image space dimensions are based on physical space dimensions.
            gl.glLoadIdentity();
            int w_half = (int)((float)texture.getWidth()  * 0.5);
            int h_half = (int)((float)texture.getHeight() * 0.5);
            gl.glTranslatef(w / 2, h / 2, 0.0f);
            gl.glTranslatef(m_ptTranslation.x, m_ptTranslation.y, 0.0f);
            gl.glRotatef(m_fRotation, 0.0f, 0.0f, 1.0f);
            gl.glScalef(m_ptScaleImageToPixel.x * m_ptScale.x, m_ptScaleImageToPixel.y * m_ptScale.y, 1.0f);
            gl.glTranslatef(-w_half, -h_half, 0.0f);

            // Draw the image.
            gl.glDisable(GL.GL_TEXTURE_2D);
            renderSubImageQuads(gl, 0, texture);

            gl.glLineWidth(2.5f);
            gl.glBegin(GL.GL_LINES);
                gl.glVertex2i(0, 0);
                gl.glVertex2i(0, texture.getHeight());

                gl.glVertex2i(0, 0);
                gl.glVertex2i(texture.getWidth(), 0);
                gl.glVertex2i(texture.getWidth(), 0);
                gl.glVertex2i(texture.getWidth(), texture.getHeight());

                gl.glVertex2i(texture.getWidth(), texture.getHeight());
                gl.glVertex2i(0, texture.getHeight());
            gl.glEnd();

        gl.glPopMatrix();
        gl.glPopAttrib();
    }


    @Override
    public void drawOverlay(GL gl, int w, int h)
    {
    }


    @Override
    public void drawStatusBar(GL gl, int w, int h)
    {
    }
    
    
    public void drawAnnotationInImageSpace(GL gl)
    {
    }

  
    public Point convertWorldToLocalSpace(GL gl, Point pt, int w, int h)
    {
        if(getTextureNum() == 0) return null;
        if(getActiveTextureIndex() >= getTextureNum()) return null;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return null;

        // Get the inverse modelview matrix.
        if(getIsInverseModelViewMatrixDirty())
        {
            gl.glMatrixMode(GL.GL_MODELVIEW);
            gl.glPushMatrix();
                // Translate/rotation/flip image into position assuming image space dimensions are based on physical space dimensions.
                gl.glLoadIdentity();

                // Compute the center of the image.
                int w_half = (int)((float)texture.getWidth()  * 0.5);
                int h_half = (int)((float)texture.getHeight() * 0.5);

                // Manipulate the center of the image to be at the center of the window.
                gl.glTranslatef((float)w_half, (float)h_half, 0.0f);

                // Scale and rotate the image about the center.  These scale and rotation operations
                // change the scene.
                gl.glScalef(1.0f / (m_ptScaleImageToPixel.x * m_ptScale.x), 1.0f / (m_ptScaleImageToPixel.y * m_ptScale.y), 1.0f);
                if(m_bFlip[AXIS_SAGITTAL])
                    gl.glRotatef(-180.0f, 1, 0, 0);
                if(m_bFlip[AXIS_CORONAL])
                    gl.glRotatef(-180.0f, 0, 1, 0);
                gl.glRotatef(m_fRotation, 0.0f, 0.0f, -1.0f);

                // Translate so the image is off to one side of the window.  This translation changes the scene.
                gl.glTranslatef(-m_ptTranslation.x, -m_ptTranslation.y, 0.0f);

                // Shift the image by half the width and height of the window effectively moving the
                // center of the image to the center of the window.
                gl.glTranslatef(-w / 2, -h / 2, 0.0f);

                // Grab the modified model view matrix.
                gl.glGetFloatv(GL.GL_MODELVIEW_MATRIX, getMatrixInverseModelView(), 0);

            // Restore the model view to undo any of the changes above.
            gl.glPopMatrix();

            // Update the inverse modelview matrix for future iterations.
            setIsInverseModelViewMatrixDirty(false);
        }

        // Transform the point by the inverse model view matrix.
        Point ptXform = new Point(0, 0);
        // Only the 2D affine part of the column-major matrix is used: x' = m0*x + m4*y + m12 and
        // y' = m1*x + m5*y + m13, rounded to whole pixels.
        ptXform.x = Math.round((pt.x * m_pMatrixInverseModelView[0]) + (pt.y * m_pMatrixInverseModelView[4]) + m_pMatrixInverseModelView[12]);
        ptXform.y = Math.round((pt.x * m_pMatrixInverseModelView[1]) + (pt.y * m_pMatrixInverseModelView[5]) + m_pMatrixInverseModelView[13]);

        // Return the translated point.
        return ptXform;
    }


    /**
     * Binds the texture of a single sub-image of the active slice for the GLSL shader.
     * @param gl the OpenGL interface.
     * @param nShaderProgram the shader program.
     * @param nSubImageNum the index of the sub-image.
     */
	protected void SetShaderConstantsPerTexture(GL gl, int nShaderProgram, int nSubImageNum)
	{
		// Program 0 means fixed-function rendering, so no shader sampler needs binding.
		if(nShaderProgram == 0) return;

		TextureSlice textureSlice = getActiveTextureSlice();
        dlGLTexture2D texture2D = textureSlice.getTexture2D();
		if(texture2D == null) return;

        // Each sub-image has its own GL texture. It is bound to unit 0, and the sampler
        // "texture_src" is pointed at that unit.
        int nTextureID = texture2D.getSubImage(nSubImageNum).getTexture().getTextureObject();

		// The 2D input image data texture id.
		gl.glActiveTexture(GL.GL_TEXTURE0);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, nTextureID);
		int nLocation = gl.glGetUniformLocationARB(nShaderProgram, "texture_src");
		gl.glUniform1iARB(nLocation, 0);
	}

    /**
     * Sets the GLSL shader constants that will be applied to all textures.
     * @param gl the OpenGL interface.
     * @param nShaderProgram the shader program.
     */
	protected void SetShaderConstants(GL gl, int nShaderProgram)
	{
		// Grab the transfer function texture if one exists.
		TextureSlice textureSlice = getActiveTextureSlice();
        dlGLTexture2D texture = textureSlice.getTexture2D();
		if(texture == null) return;

		int nLocation = 0;

		// The color lookup table for mapping pixel values to color values.
		if(textureSlice.getTransferFunction() != null)
		{
			gl.glActiveTexture(GL.GL_TEXTURE1);
			gl.glEnable(GL.GL_TEXTURE_1D);
			gl.glBindTexture(GL.GL_TEXTURE_1D, textureSlice.getTransferFunction() != null ? textureSlice.getTransferFunction().GetTextureID() : 0);
			nLocation = gl.glGetUniformLocationARB(nShaderProgram, "texture_xfer");
			gl.glUniform1iARB(nLocation, 1);
		}
        else
		if(m_TransferFunction != null)
		{
			gl.glActiveTexture(GL.GL_TEXTURE1);
			gl.glEnable(GL.GL_TEXTURE_1D);
			gl.glBindTexture(GL.GL_TEXTURE_1D, m_TransferFunction != null ? m_TransferFunction.GetTextureID() : 0);
			nLocation = gl.glGetUniformLocationARB(nShaderProgram, "texture_xfer");
			gl.glUniform1iARB(nLocation, 1);
		}

		//send the updated contrast adn brightness values
        nLocation = gl.glGetUniformLocation(nShaderProgram, "fContrastScale");
        gl.glUniform1f(nLocation, textureSlice.getContrastScale());
        nLocation = gl.glGetUniformLocation(nShaderProgram, "fBrightnessBias");
        gl.glUniform1f(nLocation, textureSlice.getBrightnessBias());

        // Unit 0 is left active so per-sub-image binding and later calls start from the default
        // unit.
        gl.glActiveTexture(GL.GL_TEXTURE0);
	}


    /**
     * Unsets the GLSL shader constants that were applied to all textures.
     * @param gl the OpenGL interface.
     * @param nShaderProgram the shader program.
     */
	protected void UnsetShaderConstants(GL gl, int nShaderProgram)
	{
		// Reset the active texture units.
		gl.glActiveTexture(GL.GL_TEXTURE0);
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		gl.glActiveTexture(GL.GL_TEXTURE1);
		gl.glBindTexture(GL.GL_TEXTURE_1D, 0);
		gl.glActiveTexture(GL.GL_TEXTURE0);
	}


    /**
     * Sets the OpenGL attribute values.  Child classes can override this function in order to set more attribute values
     * as needed.  Make sure to reset any values set here in child classess by overriding the PopAttribute() function.
     * @param gl the OpenGL interface.
     */
    protected void PushAttribute(GL gl)
    {
    }


    /**
     * Resets the OpenGL attribute values back to their original state.  Child classes can override this function and clear
     * their attributes in order to keep things clean.
     * @param gl the OpenGL interface.
     */
    protected void PopAttribute(GL gl)
    {
    }

	
	public dlGLTransferFunction getTransferFunction1D() { return m_TransferFunction; }
	public void setTransferFunction1D(dlGLTransferFunction transferFunction)
    {
        m_TransferFunction = transferFunction;
    }


    public boolean addTexture(int nAxis, TextureSlice textureSlice)
    {
        if(!isValidAxis(nAxis))
            return false;

        // Check that we were passed a valid texture.
        if(textureSlice == null)
            return false;

        // Get a vector of TextureSliceSet objects along the desired axis.
        m_vTextures.get(nAxis).add(textureSlice);

        return true;
    }


    public TextureSlice addTexture(int nAxis, TextureData texData, dlGLTexture3DParameters texture3DParameters)
    {
        if(!isValidAxis(nAxis))
            return null;

        // Check that we were passed a valid texture.
        if(texData == null)
            return null;

        dlGLTexture2D texture2D = new dlGLTexture2D(texData, texture3DParameters);
        if(texture2D == null)
            return null;
        else
            return addTexture(nAxis, texture2D, texData.getPixelFormat(), texData.getPixelType());
    }


    public TextureSlice addTexture(int nAxis, dlGLTexture2D texture2D, int pixelFormat, int pixelType)
	{
        if(!isValidAxis(nAxis))
            return null;

        TextureSlice textureSlice = new TextureSlice(texture2D);
		textureSlice.setPixelFormat(pixelFormat);
		textureSlice.setPixelType(pixelType);

		// Get a vector of TextureSliceSet objects along the desired axis.
		m_vTextures.get(nAxis).add(textureSlice);

        return textureSlice;
	}


    public TextureSlice setTexture(int nAxis, int nTextureNum, TextureSlice textureSlice)
    {
        if(!isValidAxis(nAxis))
            return null;

        if(textureSlice == null)
            return null;

        // Check that the slice number is valid.
        if(nTextureNum < 0 || nTextureNum >= m_vTextures.get(nAxis).size())
            return null;

        // Get a vector of TextureSliceSet objects along the desired axis.
        TextureSlice textureSliceReplaced = m_vTextures.get(nAxis).set(nTextureNum, textureSlice);

        return textureSliceReplaced;
    }


    public TextureSlice setTexture(int nAxis, int nTextureNum, TextureData texData, dlGLTexture3DParameters texture3DParameters)
    {
        if(!isValidAxis(nAxis))
            return null;

        // Check that the slice number is valid.
        if(nTextureNum < 0 || nTextureNum >= m_vTextures.get(nAxis).size())
            return null;

        // Check that we were passed a valid texture.
        if(texData == null)
            return null;

        dlGLTexture2D texture2D = new dlGLTexture2D(texData, texture3DParameters);
        if(texture2D == null)
            return null;
        else
            return setTexture(nAxis, nTextureNum, texture2D, texData.getPixelFormat(), texData.getPixelType());
    }


    public TextureSlice setTexture(int nAxis, int nTextureNum, dlGLTexture2D texture2D, int pixelFormat, int pixelType)
    {
        if(!isValidAxis(nAxis))
            return null;

        // Check that the slice number is valid.
        if(nTextureNum < 0 || nTextureNum >= m_vTextures.get(nAxis).size())
            return null;

        TextureSlice textureSlice = new TextureSlice(texture2D);
        textureSlice.setPixelFormat(pixelFormat);
        textureSlice.setPixelType(pixelType);

        // Get a vector of TextureSliceSet objects along the desired axis.
        TextureSlice textureSliceReplaced = m_vTextures.get(nAxis).set(nTextureNum, textureSlice);

        return textureSliceReplaced;
    }


    public void setActiveAxis(int nAxis)
    {
        if(isValidAxis(nAxis))
            m_nActiveAxis = nAxis;
    }


    public int getActiveAxis()
    {
        return m_nActiveAxis;
    }

    public boolean isValidAxis(int nAxis)
    {
        if(nAxis < 0 || nAxis >= AXIS_COUNT)
            return false;
        else
            return true;
    }

    public void setTextureIndex(int nAxis, int nIndex)
    {
        if(!isValidAxis(nAxis))
            return;

        // No change, so don't update it.
        if(nIndex == m_pActiveTextureIndex[nAxis])
            return;

        if (m_pVirtualSliceCount[nAxis] != -1)
        {
	        if(nIndex < 0)
            {
	            nIndex = 0;
            }
	        else
	        if(nIndex >= m_pVirtualSliceCount[nAxis])
            {
	            // The clamp allows nIndex equal to the count, one past the last slice. display()
	            // and convertWorldToLocalSpace() then return early because the index is not below
	            // getTextureNum().
	            nIndex = m_pVirtualSliceCount[nAxis];
            }
        }
        else
        if(m_pVirtualSliceCount[nAxis] == -1)
        {
            if(nIndex < 0)
            {
                nIndex = 0;
            }
            else
            if(nIndex >= m_vTextures.get(nAxis).size())
            {
                nIndex = Math.max(0, m_vTextures.get(nAxis).size() - 1);
            }
        }

        m_pActiveTextureIndex[nAxis] = nIndex;

        setIsDirty(nAxis, true);
    }


    public int getActiveTextureIndex() { return getTextureIndex(m_nActiveAxis); }
    public int getTextureIndex(int nAxis)
    {
        if(!isValidAxis(nAxis))
            return -1;

        return m_pActiveTextureIndex[nAxis];
    }

    public void setActiveTextureIndex(int nIndex) { setTextureIndex(m_nActiveAxis, nIndex); }

    public int getVirtualActiveTextureIndex() { return getVirtualTextureIndex(m_nActiveAxis); }
    public int getVirtualTextureIndex(int nAxis)
    {
        if(!isValidAxis(nAxis))
            return -1;

        return m_pVirtualActiveTextureIndex[nAxis];
    }

    public void setVirtualActiveTextureIndex(int nIndex) { setVirtualTextureIndex(m_nActiveAxis, nIndex); }
    public void setVirtualTextureIndex(int nAxis, int nIndex)
    {
        if(!isValidAxis(nAxis))
            return;

        // No change, so don't update it.
        if(nIndex == m_pVirtualActiveTextureIndex[nAxis])
            return;

		if(nIndex < 0)
        {
			nIndex = 0;
        }
		else
        if(nIndex >= m_vTextures.get(nAxis).size())
        {
			// The virtual index is clamped to the real slice count, not to the virtual count, and
			// may equal it.
			nIndex = m_vTextures.get(nAxis).size();
        }

        m_pVirtualActiveTextureIndex[nAxis] = nIndex;

        setIsDirty(nAxis, true);
    }


    public dlGLTexture2D getActiveTexture()
    {
        TextureSlice textureSlice = getActiveTextureSlice();
        if(textureSlice == null)
            return null;

        return textureSlice.getTexture2D();
    }

    public TextureSlice getActiveTextureSlice()
    {
		// When a virtual slice count is set, the slice comes from the virtual index, while
		// getTextureNum() and the display bounds use the virtual count. The virtual index must
		// stay below the real number of stored slices, or Vector.get throws.
		if(m_pVirtualSliceCount[m_nActiveAxis] != -1)
		{
			// This is what we're actually loading the data from, not necessarily what we
	        // generating the display metadata from.
	        return m_vTextures.get(m_nActiveAxis).get(getVirtualActiveTextureIndex());
		}
		else
		{
	        Vector<TextureSlice> vTextureSlices = getTextures();
	        if(vTextureSlices.size() == 0)
	            return null;

	        // setTextureIndex clamps the active index to the last slice. Callers such as display()
	        // check the index against getTextureNum() before this is reached.
	        return vTextureSlices.get(getActiveTextureIndex());
		}
    }


    public Vector<TextureSlice> getTextures()
    {
        return m_vTextures.get(m_nActiveAxis);
    }


    public Vector<TextureSlice> getTextures(int nAxis)
    {
        if(!isValidAxis(nAxis))
            return new Vector<TextureSlice>();

        return m_vTextures.get(nAxis);
    }

	
    public TextureSlice getTexture(int nAxis, int nNumTexture)
    {
        Vector<TextureSlice> vTextures = getTextures(nAxis);
        if(nNumTexture < vTextures.size())
		    return vTextures.get(nNumTexture);
        else
            return null;
    }

    public void nextTexture()
    {
        int nActiveTextureIndex = getActiveTextureIndex() + 1;

        // On an axis with no slices this yields -1, which setTextureIndex then clamps up to 0.
        if(nActiveTextureIndex >= getTextureNum()) nActiveTextureIndex = getTextureNum() - 1;

        setActiveTextureIndex(nActiveTextureIndex);
    }

    public void previousTexture()
    {
        int nActiveTextureIndex = getActiveTextureIndex() - 1;

        if(nActiveTextureIndex < 0) nActiveTextureIndex = 0;

        setActiveTextureIndex(nActiveTextureIndex);
    }

    public int getTextureNum()
    {
        return getTextureNum(m_nActiveAxis);
    }


    public int getTextureNum(int nAxis)
    {
        if(!isValidAxis(nAxis))
            return -1;

		if(m_pVirtualSliceCount[nAxis] != -1)
			return m_pVirtualSliceCount[nAxis];
		else
        	return getTextures(nAxis).size();
    }

    public void setFlip(boolean bFlipCoronal, boolean bFlipSagittal, boolean bFlipTransverse)
    {
        m_bFlip[AXIS_CORONAL] = bFlipCoronal;
        m_bFlip[AXIS_SAGITTAL] = bFlipSagittal;
        m_bFlip[AXIS_TRANSVERSE] = bFlipTransverse;

        setIsInverseModelViewMatrixDirty(true);
    }

	public boolean[] getFlip()
    {
        return m_bFlip;
    }

	public void setFlip(int nAxis, boolean bFlip)
    {
        if(!isValidAxis(nAxis))
            return;

        m_bFlip[nAxis] = bFlip;

        setIsInverseModelViewMatrixDirty(true);
    }

    public boolean getFlip(int nAxis)
    {
        if(!isValidAxis(nAxis))
            return false;

        return m_bFlip[nAxis];
    }

    public void setBitsPerVoxel(int nBitsPerVoxel)
    {
        m_nBitsPerVoxel = nBitsPerVoxel;
    }

    public int getBitsPerVoxel()
    {
        return m_nBitsPerVoxel;
    }

    public void setIsSigned(boolean bIsSigned)
    {
        m_bIsSigned = bIsSigned;
    }

    public boolean getIsSigned()
    {
        return m_bIsSigned;
    }

    public boolean getHasPhysicalDimensions() { return m_bHasPhysicalDimensions; }

    public void setHasPhysicalDimensions(boolean bHasPhysicalDimensions)
    {
        m_bHasPhysicalDimensions = bHasPhysicalDimensions;
    }

    public Point2D.Float getScaleImageToPixel() { return m_ptScaleImageToPixel; }
    public void setScaleImageToPixel(float x, float y)
    {
        if(x <= 0.0f || y <= 0.0f)
            return;

        m_ptScaleImageToPixel.x = x;
        m_ptScaleImageToPixel.y = y;

        setIsInverseModelViewMatrixDirty(true);
    }

    public Point2D.Float getTextureTranslation()
    {
        return m_ptTranslation;
    }


    public Point2D.Float getTextureScale()
    {
        return m_ptScale;
    }


    public float getTextureRotation()
    {
        return m_fRotation;
    }

    public void setTextureTranslation(float dx, float dy)
    {
        if(m_vTextures.get(m_nActiveAxis).size() == 0)
            return;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return;

        m_ptTranslation.x = dx;
        m_ptTranslation.y = dy;

        setIsInverseModelViewMatrixDirty(true);
    }

	public void setTextureTranslationRel(float dx, float dy)
    {
        if(m_vTextures.get(m_nActiveAxis).size() == 0)
            return;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return;

        m_ptTranslation.x += dx;
        m_ptTranslation.y += dy;

        setIsInverseModelViewMatrixDirty(true);
    }
	
    public void setTextureScale(float x, float y)
    {
        if(m_vTextures.get(m_nActiveAxis).size() == 0)
            return;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return;

        if(x <= 0.0f || y <= 0.0f)
            return;

        m_ptScale.x = x;
        m_ptScale.y = y;

        setIsInverseModelViewMatrixDirty(true);
    }


	public void setTextureScaleRel(float x, float y)
    {
        if(m_vTextures.get(m_nActiveAxis).size() == 0)
            return;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return;

        if(m_ptScale.x + x <= 0.0f || m_ptScale.y + y <= 0.0f)
            return;

        m_ptScale.x += x;
        m_ptScale.y += y;

        setIsInverseModelViewMatrixDirty(true);
    }

    public void setTextureRotation(float fAngle)
    {
        if(Float.isNaN(fAngle)) return;
        if(m_vTextures.get(m_nActiveAxis).size() == 0)
            return;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return;

        m_fRotation = fAngle;

        // Only one wrap is applied, so the range stays 0..360 only for inputs within one turn
        // outside it. For example, 800 becomes 440.
        if(m_fRotation > 360.0f)
            m_fRotation -= 360.0f;
        else
        if(m_fRotation < 0.0f)
            m_fRotation += 360.0f;

        setIsInverseModelViewMatrixDirty(true);
    }

	public void setTextureRotationRel(float fAngle)
    {
        if(Float.isNaN(fAngle)) return;
        if(m_vTextures.get(m_nActiveAxis).size() == 0)
            return;

        dlGLTexture2D texture = getActiveTexture();
        if(texture == null) return;

        m_fRotation += fAngle;

        if(m_fRotation > 360.0f)
            m_fRotation -= 360.0f;
        else
        if(m_fRotation < 0.0f)
            m_fRotation += 360.0f;

        setIsInverseModelViewMatrixDirty(true);
    }
	
    public void resetTextureTransformation()
    {
        m_ptTranslation.x = m_ptTranslation.y = 0.0f;
        m_ptScale.x = m_ptScale.y = 1.0f;
        m_fRotation = 0.0f;

        setIsInverseModelViewMatrixDirty(true);
    }

    public dlGLTransferFunction createTransferFunctionFromColorModel(GL gl, ColorModel cm)
    {
        if(cm instanceof IndexColorModel)
        {
            IndexColorModel icm = (IndexColorModel)cm;

            // One transfer-function level is made per palette entry, and it replaces the
            // layer-wide function without disposing the previous one.
            m_TransferFunction = new dlGLTransferFunction(icm.getMapSize());

            dlGLTexture3DParameters glTextureParams = new dlGLTexture3DParameters();
            glTextureParams.eMagFilter = GL.GL_NEAREST;
            glTextureParams.eMinFilter = GL.GL_NEAREST;

            // Store the data in a 1D texture.
            m_TransferFunction.LoadTransferFuncTexture(gl, glTextureParams);

            // Set the pixel values.
            for(int i = 0; i < icm.getMapSize(); ++i)
            {
            	byte[] bBGRA = dlUtils.intToByteArray(icm.getRGB(i));
            	// The bytes from intToByteArray are reordered into R, G, B, A arguments for the
            	// level; the ARGB int from getRGB is split with alpha first.
            	m_TransferFunction.SetLevelColorAlpha(gl, i, bBGRA[1], bBGRA[2], bBGRA[3], bBGRA[0]);
            }
        }

        return m_TransferFunction;
    }

    public int getShaderLUT(GL gl)
    {
        int nShaderLUT = dlGLUShaderProgramManager.getInstance().GetProgram("image2d_LUT_contrast_brightness");
        // Programs are cached by name in the manager, so each shader is compiled once per manager.
        // A result of 0 means it is not loaded yet.
        if(nShaderLUT != 0) return nShaderLUT;

        // Let's try and load the shader.
        Vector<Integer> vShaders = new Vector<Integer>();

        // If the shader extensions are missing, 0 is returned and rendering uses fixed-function.
        if(CheckOpenGLExtensions(gl))
        {
            String sFileName = "image2d_LUT_contrast_brightness.vert";
            String sResource = "/talraRix/resources/shaders/" + sFileName;
            int nShaderVert = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl, GL.GL_VERTEX_SHADER, sResource, 0);
            vShaders.add(nShaderVert);

            sFileName = "image2d_LUT_contrast_brightness.frag";
            sResource = "/talraRix/resources/shaders/" + sFileName;
            nShaderVert = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl, GL.GL_FRAGMENT_SHADER, sResource, 0);
            vShaders.add(nShaderVert);

            return dlGLUShaderProgramManager.getInstance().CreateProgram(gl, "image2d_LUT_contrast_brightness", vShaders);
        }
        else
        {
            return 0;
        }
    }

    public int getShaderDefault(GL gl)
    {
        int nShaderLUT = dlGLUShaderProgramManager.getInstance().GetProgram("image2d_contrast_brightness");
        if(nShaderLUT != 0) return nShaderLUT;

        // Let's try and load the shader.
        Vector<Integer> vShaders = new Vector<Integer>();

        if(CheckOpenGLExtensions(gl))
        {
            String sFileName = "image2d_contrast_brightness.vert";
            String sResource = "/talraRix/resources/shaders/" + sFileName;
            int nShaderVert = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl, GL.GL_VERTEX_SHADER, sResource, 0);
            vShaders.add(nShaderVert);

            sFileName = "image2d_contrast_brightness.frag";
            sResource = "/talraRix/resources/shaders/" + sFileName;
            nShaderVert = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl, GL.GL_FRAGMENT_SHADER, sResource, 0);
            vShaders.add(nShaderVert);

            return dlGLUShaderProgramManager.getInstance().CreateProgram(gl, "image2d_contrast_brightness", vShaders);
        }
        else
        {
            return 0;
        }
    }

    protected void renderSubImageQuads(GL gl, int nShaderProgram, dlGLTexture2D texture2D)
    {
        for(int i = 0; i < texture2D.getNumSubImages(); ++i)
        {
            dlGLTexture2DSubImage texture2DSubImage = texture2D.getSubImage(i);
            if(texture2DSubImage == null)
                continue;

		    // Branch and set per texture slice shader constants.
            if(nShaderProgram != 0)
            {
                // Current image subsection to operate on.
                SetShaderConstantsPerTexture(gl, nShaderProgram, i);
            }

            Point ptOrigin = texture2DSubImage.getOrigin();
            Point ptDimensions = texture2DSubImage.getDimensions();
            
            // Each sub-image is drawn as two triangles covering its rectangle. The v coordinate
            // runs from 1 at the origin to 0 at the far edge, which flips the texture vertically.
            gl.glBegin(GL.GL_TRIANGLES);
                gl.glTexCoord2f(0.0f, 1.0f); gl.glVertex2i(ptOrigin.x, ptOrigin.y);
                gl.glTexCoord2f(1.0f, 0.0f); gl.glVertex2i(ptOrigin.x + ptDimensions.x, ptOrigin.y + ptDimensions.y);
                gl.glTexCoord2f(0.0f, 0.0f); gl.glVertex2i(ptOrigin.x, ptOrigin.y + ptDimensions.y);

                gl.glTexCoord2f(0.0f, 1.0f); gl.glVertex2i(ptOrigin.x, ptOrigin.y);
                gl.glTexCoord2f(1.0f, 1.0f); gl.glVertex2i(ptOrigin.x + ptDimensions.x, ptOrigin.y);
                gl.glTexCoord2f(1.0f, 0.0f); gl.glVertex2i(ptOrigin.x + ptDimensions.x, ptOrigin.y + ptDimensions.y);
            gl.glEnd();
        }
    }


    @Override
    public void serialize(dlLayerFeatures layerFeatures)
    {
        ((dlLayerImage2DFeatures)layerFeatures).setRotation(getTextureRotation());
        ((dlLayerImage2DFeatures)layerFeatures).setScale(getTextureScale());
        ((dlLayerImage2DFeatures)layerFeatures).setTranslation(getTextureTranslation());
        ((dlLayerImage2DFeatures)layerFeatures).setAutoScaleFlag(getAutoScaleImage());

        Vector<Vector<Float>> textureBrightnessValues = new Vector<Vector<Float>>();
        Vector<Vector<Float>> textureContrastValues = new Vector<Vector<Float>>();

        for(int axisNumber = 0; axisNumber < AXIS_COUNT; axisNumber++)
        {
            Vector<Float> axisBrightnessValues = new Vector<Float>();
            Vector<Float> axisContrastValues = new Vector<Float>();
            
            for(TextureSlice axisTextureSlice : m_vTextures.get(axisNumber))
            {
                axisBrightnessValues.add(axisTextureSlice.getBrightnessBias());
                axisContrastValues.add(axisTextureSlice.getContrastScale());
            }

            textureBrightnessValues.add(axisBrightnessValues);
            textureContrastValues.add(axisContrastValues);
        }

        ((dlLayerImage2DFeatures)layerFeatures).setTextureBrightnessValues(textureBrightnessValues);
        ((dlLayerImage2DFeatures)layerFeatures).setTextureContrastValues(textureContrastValues);
        ((dlLayerImage2DFeatures)layerFeatures).setActiveAxisIndex(getActiveAxis());
        ((dlLayerImage2DFeatures)layerFeatures).setAxisFlipValues(m_bFlip[AXIS_CORONAL], m_bFlip[AXIS_SAGITTAL], m_bFlip[AXIS_TRANSVERSE]);
        ((dlLayerImage2DFeatures)layerFeatures).setActiveTextureIndices(m_pActiveTextureIndex);
        
        super.serialize(layerFeatures);
    }

    public void deserialize(dlLayerImage2DFeatures layerFeatures)
    {
        Point2D.Float translation = layerFeatures.getTranslation();
        Point2D.Float scale = layerFeatures.getScale();
        Float rotation = layerFeatures.getRotation();

        setTextureTranslation(translation.x, translation.y);
        setTextureScale(scale.x, scale.y);
        // The rotation is applied relative to the current rotation, so it matches the saved value
        // only if rotation was 0 before deserialize.
        setTextureRotationRel(rotation.floatValue());
        setAutoScaleImage(layerFeatures.getAutoScaleFlag());

        Vector<Vector<Float>> textureBrightnessValues = layerFeatures.getTextureBrightnessValues();
        Vector<Vector<Float>> textureContrastValues = layerFeatures.getTextureContrastValues();

        for(int axisNumber = 0; axisNumber < AXIS_COUNT; axisNumber++)
        {
            // This walks the slices currently loaded and indexes the saved vectors by position.
            // Each saved axis needs at least as many entries as the loaded slices.
            for(int sliceIndex = 0; sliceIndex < m_vTextures.get(axisNumber).size(); sliceIndex++)
            {
                Float sliceBrightness = textureBrightnessValues.get(axisNumber).get(sliceIndex);
                Float sliceContrast = textureContrastValues.get(axisNumber).get(sliceIndex);

                m_vTextures.get(axisNumber).get(sliceIndex).setBrightnessBias(sliceBrightness.floatValue());
                m_vTextures.get(axisNumber).get(sliceIndex).setContrastScale(sliceContrast.floatValue());
            }
        }

        boolean[] flipValues = layerFeatures.getAxisFlipValues();
        setFlip(flipValues[AXIS_CORONAL], flipValues[AXIS_SAGITTAL], flipValues[AXIS_TRANSVERSE]);

        int[] textureIndex = layerFeatures.getActiveTextureIndices();
        // The saved indices go through setTextureIndex, so they are clamped against the slice
        // counts in place at load time.
        for(int count = 0; count < AXIS_COUNT; count++)
            setTextureIndex(count, textureIndex[count]);

        setActiveAxis(layerFeatures.getActiveAxisIndex());
        
        super.deserialize(layerFeatures);
    }

    public BufferedImage getLargeImageBufferedData(GL gl)
    {
        // Return immediately if there are no textures.
        BufferedImage imageBuffer = null;
        
        // An empty active axis yields null rather than an empty image.
        if(m_vTextures.get(m_nActiveAxis).size() == 0) return imageBuffer;
        TextureSlice activeSlice = getActiveTextureSlice();

        int totalHeight = activeSlice.getTexture2D().getHeight();
        int totalWidth  = activeSlice.getTexture2D().getWidth();

        imageBuffer = new BufferedImage(totalWidth, totalHeight, BufferedImage.TYPE_INT_ARGB);

        // Integer division counts full blocks only; a partial trailing block is added below.
        // Example: width 2500 gives 2 full columns plus one of 452 pixels.
        int totalRows = totalHeight / BLOCK_SIZE;
        int totalColumns = totalWidth / BLOCK_SIZE;

        int lastRowHeight = BLOCK_SIZE;
        int lastColumnWidth = BLOCK_SIZE;

        if(totalHeight % BLOCK_SIZE != 0)
        {
            totalRows++;
            lastRowHeight = totalHeight % BLOCK_SIZE;
        }

        if(totalWidth % BLOCK_SIZE != 0)
        {
            totalColumns++;
            lastColumnWidth = totalWidth % BLOCK_SIZE;
        }

        for(int currentRow = 0; currentRow < totalRows; currentRow++)
        {
            for(int currentColumn = 0; currentColumn < totalColumns; currentColumn++)
            {
                int originX = currentColumn * BLOCK_SIZE;
                // Block rows are read bottom-up: row 0 is the top band of the image, so its GL
                // origin is highest. With height 2500: totalRows 3, lastRowHeight 452, row 0 gets
                // originY 1476, row 1 gets 452, and the last row is forced to 0 below.
                int originY = (totalRows - 2 - currentRow) * BLOCK_SIZE + lastRowHeight;

                int blockWidth = BLOCK_SIZE;
                int blockHeight = BLOCK_SIZE;

                if(currentColumn == totalColumns - 1)
                    blockWidth = lastColumnWidth;
                if(currentRow == totalRows - 1)
                {
                    blockHeight = lastRowHeight;
                    originY = 0;
                }
                int[] subImage = activeSlice.getRegionPixelValues(gl, originX, originY, blockWidth, blockHeight);

                // The same originY is used as the BufferedImage row offset, so the block lands at
                // a row counted from the top while it was read at a row counted from the bottom of
                // the GL region.
                imageBuffer.setRGB(originX, originY, blockWidth, blockHeight, subImage, 0, blockWidth);
            }
        }
            
        return imageBuffer;
    }
    
    @Override
    public BufferedImage getBufferedData(GL gl)
    {
    	// Return immediately if there are no textures.
        BufferedImage imageBuffer = null;
        if(m_vTextures.get(m_nActiveAxis).size() == 0) return imageBuffer;
         
        TextureSlice activeSlice = getActiveTextureSlice();
         
        boolean largeTexture = false;
        int textureWidth  = activeSlice.getTexture2D().getWidth();
        int textureHeight = activeSlice.getTexture2D().getHeight();
        
        // Textures wider or taller than 3381 pixels are read back in BLOCK_SIZE tiles instead of
        // through one framebuffer of the full size.
        if(textureWidth > 3381)
        	largeTexture = true;
        if(textureHeight > 3381)
        	largeTexture = true;
        
        if(largeTexture)
            imageBuffer = getLargeImageBufferedData(gl);
        else
    	 imageBuffer = activeSlice.getBufferedImageData(gl);
            
        return imageBuffer;   
    }
}

package net.belvetor.mbat.plugins.viewer;

import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.TextureData;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlGLTexture2D;
import talraRix.core.dlGLTexture3DParameters;
import talraRix.core.dlLayerFeatures;
import talraRix.core.dlLayerImage2D;
import talraRix.core.dlLayerImage2DFeatures;
import talraRix.util.dlGLUManagerTextRenderer;
import talraRix.util.dlUtils;

import zenlaLix.JLayer;
import zenlaLix.JLayerGUI;
import zenlaLix.JViewportManager;

import ij.ImagePlus;
import ij.ImageStack;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLException;
import javax.swing.JPopupMenu;

import net.belvetor.io.mbDownloadManager;
import net.belvetor.io.mbManagerIO;
import net.belvetor.io.mbProgressBarEvent;
import net.belvetor.io.util.ImagePlusHelper;
import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.BufferedImageObject;
import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;

public class JLayerImage2D
	extends dlLayerImage2D
	implements JLayer
{

	public static final int ZOOM_SCREEN_PIXELS = 10;
	
	private Point			m_ptAbsMousePressed		= new Point(0,0);// abs mouse-press position in window coords.
	private Transformation	m_xformLast				= new Transformation();
	protected List<List<ImagePlus>> m_listImagePlusObjects;	// virtual method: indexed first by axis, image slices are indexed sequentially in a list
	private boolean 		m_bRescaleImageData 	= true; // re-set all data if display range, etc., changes

	private Point2D.Float m_ptCrossHairRel = new Point2D.Float(0.5f, 0.5f); 
	protected Vector<Annotation>	m_vMetaData;			// whole image meta data
	protected Vector<Annotation>	m_vAnnotations;			// any annotations associated with the object
	protected mbObject		m_mbObject;				// keep track of the underlying mbObject used to load object
	
	private Point 			m_ptStatusBarDim		= new Point(0,0);	// status bar dimension
	private Point			m_ptStatusBarPosition	= new Point(0,0);	// status bar position
	private Color			m_colorStatusBarBG		= new Color(0x778399); // status bar default background
	private Color			m_colorStatusBarBGDark	= new Color(0x171A1E); // status bar default background (dark)
	
	private Vector<Point> m_vEventCrossHair = new Vector<Point>();
	/**
	 * GL pixel formats
	 */
	public static class GLPixelFormat
	{
		public int nInternalFormat	= GL.GL_RGB;
		public int nPixelFormat	= GL.GL_RGB;
		public int nBorder			= 0;
		public int nPixelType		= GL.GL_UNSIGNED_BYTE;
		public boolean bMipMap		= false;
		public boolean bDataIsCompressed = false;
		public boolean bMustFlipVertically = false;
		public boolean bIsLuminanceFormat = false; 
	}
	
	private TextureData m_TextureData = new TextureData(0, 0, 0, 0, 0, 0, false, false, false, null, null);
	private ImagePlus	m_imagePlus;								// template image for crafting overlay
		
	/**
	 * Release resources.
	 */
	@Override
	public void dispose(GL gl)
	{
		// The base class releases its resources first; the references below are then dropped so
		// loaded images can be collected.
		super.dispose(gl);
		
		m_imagePlus = null;
		m_listImagePlusObjects = null;
		m_TextureData = null;
		m_vEventCrossHair = null;
		m_vMetaData = null;
		m_vAnnotations = null;
		m_mbObject = null;
	}
	
	public ImagePlus getImagePlus()
	{
		// An explicitly set template image takes priority over the loaded images.
		if (m_imagePlus != null)
			return m_imagePlus;
			
		if (m_listImagePlusObjects == null)
			return null;
		
		int nActiveAxis = getActiveAxis();
		// A virtual count of −1 means slices are mapped to images through cumulative stack sizes.
		// Otherwise the virtual index selects the list entry directly.
		if (getVirtualSliceCount(nActiveAxis) == -1) {
			return getImagePlusFromIndex(nActiveAxis, getActiveTextureIndex());				
		}
		else
			return m_listImagePlusObjects.get(nActiveAxis).get(getVirtualActiveTextureIndex());
		

	}
	
	public void setImagePlus(ImagePlus imagePlus)
	{
		m_imagePlus = imagePlus;
	}
	
	/**
	 * @param absMousePressed
	 * 		abs position in window coords. at time of mouse press.
	 */
	public void setAbsMousePressed (Point absMousePressed)
	{
		setAbsMousePressed(absMousePressed.x, absMousePressed.y);
	}
	
	public void setAbsMousePressed (int x, int y)
	{
		m_ptAbsMousePressed.x = x;
		m_ptAbsMousePressed.y = y;
	}
	public Point getAbsMousePressed ()
	{
		return m_ptAbsMousePressed;
	}
	

	/**
	 * Get texture parameters from ImagePlus template object.
	 * @param imagePlus
	 * 		template
	 * @return
	 * 		texture parameters
	 */
	public dlGLTexture3DParameters getGLTexture3DParameters(ImagePlus imagePlus) 
	{ 
		if (imagePlus == null)
			return null;
		
		return (dlGLTexture3DParameters)imagePlus.getProperty("GLTexture3DParameters"); 
	}
	
	/**
	 * Store texture parameters in ImagePlus template object.
	 * @param imagePlus
	 * 		template
	 * @param texture3DParameters
	 * 		texture parameters
	 */
	public void	setGLTexture3DParameters(ImagePlus imagePlus, dlGLTexture3DParameters texture3DParameters) 
	{ 
		if (imagePlus == null)
			return;
			
		imagePlus.setProperty("GLTexture3DParameters", texture3DParameters); 
	}
	
	/**
	 * @return the rescaleImageData
	 */
	public boolean getRescaleImageData() {
		return m_bRescaleImageData;
	}
	
	/**
	 * @param rescaleImageData the rescaleImageData to set
	 */
	public void setRescaleImageData(boolean bRescaleImageData) {
		m_bRescaleImageData = bRescaleImageData;
	}
	
	public mbObject getLayerObject() {
		return (m_mbObject);
	}
	
	public void setStatusBarDimension(int w, int h) {
		m_ptStatusBarDim.x = w; m_ptStatusBarDim.y = h;	    			
	}
    public Point getStatusBarDimension() {
    	return m_ptStatusBarDim;
    }
	public void setStatusBarPosition(int x, int y) {
		m_ptStatusBarPosition.x = x;
		m_ptStatusBarPosition.y = y;
	}
	public Point getStatusBarPosition() {
		return m_ptStatusBarPosition;
	}

	protected void setStatusBarDimensionPosition(int w, int h)
	{
	    // The bar leaves a 9-pixel margin on each side, is 50 pixels tall, and sits 10 pixels up
	    // from the bottom. Example: w = 400 gives width 382 at x = 9.
	    setStatusBarDimension(w - 18, 50);
	    setStatusBarPosition((w - getStatusBarDimension().x)/2, 10);
	}

	public Color getColorStatusBarBG() {
		return m_colorStatusBarBG;
	}
	public Color getColorStatusBarBGDark() {
		return m_colorStatusBarBGDark;
	}
	public void setColorStatusBarBG(Color color) {
		m_colorStatusBarBG = color;
	}
	public void setColorStatusBarBGDark(Color color) {
		m_colorStatusBarBGDark = color;
	}

	/**
	 * Get GL pixel formats from ImagePlus template object.
	 * @param imagePlus
	 * 		template
	 * @return
	 * 		pixel format parameters
	 */
	public GLPixelFormat getGLPixelFormat(ImagePlus imagePlus)
	{
		if (imagePlus == null)
			return null;

		return (GLPixelFormat)imagePlus.getProperty("GLPixelFormat");
	}
	
	/**
	 * Store pixel format parameters in ImagePlus template object.
	 * @param imagePlus
	 * 		template
	 * @param glPixelFormat
	 * 		pixel format parameters
	 */
	public void	setGLPixelFormat(ImagePlus imagePlus, GLPixelFormat glPixelFormat)
	{
		if (imagePlus == null)
			return;
			
		imagePlus.setProperty("GLPixelFormat", glPixelFormat);
	}
	
	//TODO: save crosshair event
	public void setCrossHairRel(float dx, float dy)
	{
		// Positions outside [0,1] are ignored, which keeps the crosshair on the image; clicks
		// outside it leave the last position.
		if (dx < 0 || dx > 1|| dy < 0 || dy > 1)
			return;
		
		m_ptCrossHairRel.x = dx;
		m_ptCrossHairRel.y = dy;
	}
	public Point2D.Float getCrossHairRel() { return m_ptCrossHairRel; }
	
	/* (non-Javadoc)
	 * @see zenlaLix.JLayer#getMetaData()
	 */
	public Vector<Annotation>	getMetaData()
	{
		ImagePlus imagePlus = getImagePlus();
		if (imagePlus == null)
			return null;
		
		// Built once from the image current at the first call; later changes to the active image
		// are not reflected.
		if (m_vMetaData == null) {
  			m_vMetaData = new Vector<Annotation>();
  			
  			// create some annotations on-the-fly
  			m_vMetaData.add(new Annotation("Name", imagePlus.getTitle()));
  			m_vMetaData.add(new Annotation("Image size", imagePlus.getWidth() + "x" + imagePlus.getHeight()));
  			m_vMetaData.add(new Annotation("Bytes per pixel", Integer.toString(imagePlus.getBytesPerPixel())));
		}
		
		return m_vMetaData;
	}

	/* (non-Javadoc)
	 * @see zenlaLix.JLayer#getAnnotations()
	 */
	public Vector<Annotation>	getAnnotations()
	{
		// lazily create the annotations
		if ( (m_mbObject instanceof mbAnnotatedObject) == false )
			return null;
		
		if (m_vAnnotations == null) {
			Collection<Annotation> vAnnotations = ((mbAnnotatedObject)m_mbObject).getAnnotations();
			// Copies the annotations into a Vector once. Later changes to the object's annotations
			// are not seen.
			m_vAnnotations = new Vector<Annotation>(Arrays.asList(vAnnotations.toArray(new Annotation[]{})));
		}
		
		return m_vAnnotations;
	}

	
	/**
	 * Load and convert input object into a format to be rendered. Note, this method calls setName() on the object for
	 * labeling the layer.
	 * @param gl
	 * 		GL state
	 * @param obj
	 * 		abstract object to load
	 * @throws Exception
	 */
	public void load(GL gl, mbObject obj)
		throws
			java.net.MalformedURLException, 
			java.io.FileNotFoundException,
			java.net.UnknownHostException,
			java.io.IOException,
			java.util.zip.DataFormatException,
			mbObjectException,
			GLException,
			Exception
	{
		// Dispatches on the concrete object type. Each loader records the object and sets the
		// layer name; an unsupported type throws.
		if (obj instanceof FileObject)
			loadFromFile(gl, (FileObject)obj);
		else if (obj instanceof Image2D)
			loadFromImage2D(gl, (Image2D)obj);
		else if (obj instanceof Image2DSeries)
			loadFromImage2DSeries(gl, (Image2DSeries)obj);
		else if (obj instanceof BufferedImageObject)
			loadFromBufferedImageObject(gl, (BufferedImageObject)obj);
		else
			throw new mbObjectException("Unsupported mbObject type " + obj.getTypeDescription());
	}

	/* (non-Javadoc)
	 * @see zenlaLix.JLayer#loadPostGL()
	 */
	public boolean loadPostGL() { return false; }
	
	@Override
	public void display(GL gl, int w, int h)
	{
		// Order matters: dirty textures are uploaded first, queued crosshair events are resolved
		// next, the layer is then drawn, and the crosshair goes on top.
		updateTextureData(gl);
		displayHandleCrossHairEvents(gl, w, h); 
		super.display(gl, w, h);
		drawCrossHair(gl, w, h);
	}
	
	/**
	 * Render the crosshair and its callout text.
	 */
	public void drawCrossHair(GL gl, int w, int h)
	{
		// Bail if not visible
		if (getIsVisible() == false || getIsCrosshairEnabled() == false)
			return;
		
		// Get font
		String sFont = "SansSerif-Bold-12";
		TextRenderer textRenderer = dlGLUManagerTextRenderer.getInstance().getTextRenderer(sFont);
		if (textRenderer == null) {
			System.err.println("JLayerImage3D::drawStatusBar(): could not find font " + sFont);
			return;
		}		
		
		textRenderer.beginRendering(w, h);
		textRenderer.flush();
				
		dlGLTexture2D texture2D = getActiveTexture();
		// Rendering must be ended on this early exit, because it was already begun.
		if (texture2D == null) {
			textRenderer.endRendering();
			return;
		}
		
		// convert to image-centric coords.
	    int w_half = (int) (texture2D.getWidth() * 0.5);
	    int h_half = (int) (texture2D.getHeight() * 0.5);
	    
		// mimick GL matrix transformation and draw at transformed coords. crosshair position,
	    // which is specified in image-coordinates
	    gl.glMatrixMode(GL.GL_MODELVIEW);
	    gl.glPushMatrix();
	    
	    // Rebuilds the layer's own transform (center, translation, rotation, flips, scale) so the
	    // crosshair lands on the same image pixel as the texture.
	    gl.glTranslatef(w/2, h/2, 0);
	    		    		
	    // Add relative translation to the texture display
	    gl.glTranslatef(getTextureTranslation().x, getTextureTranslation().y, 0);
	    
	    // Rotate texture
	    gl.glRotatef(getTextureRotation(), 0, 0, 1);

	    // flip matrix, if needed
	    if (getFlip(0))
	    	gl.glRotatef(180, 0, 1, 0);

	    if (getFlip(1))
	    	gl.glRotatef(180, 1, 0, 0);    
	   
	    // Scale to absolute pixel size and then scale relative to window pixels coords.
	    gl.glScalef(getScaleImageToPixel().x * getTextureScale().x, getScaleImageToPixel().y * getTextureScale().y, 1.0f);

	    // convert to image-centric coords (i.e., [0, width] [0, height])
	    gl.glTranslatef(-w_half, -h_half, 0);
	    
	    // convert from relative image coords. [0, 1] to absolute coords. [0, width] [0, height]
	    int dx = (int)(getCrossHairRel().x*texture2D.getWidth());
	    int dy = (int)(getCrossHairRel().y*texture2D.getHeight());
	    gl.glTranslatef(dx, dy, 0.0f);
	   
	    // undo scaling
	    gl.glScalef(1.0f/(getScaleImageToPixel().x * getTextureScale().x), 1.0f/(getScaleImageToPixel().y * getTextureScale().y), 1.0f);	    	    

	    // undo rotating of texture
	    gl.glRotatef(getTextureRotation(), 0, 0, -1);

		drawCrosshair(gl, 10, 10, 0.5f);
	    
        // Get the image coords. 
		Point ptImageCoordsCrossHair = new Point((int) (texture2D.getWidth()*getCrossHairRel().x), 
				                 (int)(texture2D.getHeight()*getCrossHairRel().y));
		String sCalloutText = getCalloutText(gl, w, h, ptImageCoordsCrossHair);

	    drawCalloutText(gl, 0, 0, sCalloutText, textRenderer, Color.BLUE, Color.WHITE, (byte)150, (byte)50);
		// The matrix is popped before endRendering so the TextRenderer restores its own state in
		// the order it was set up.
		gl.glPopMatrix();
		textRenderer.endRendering();
		
	}

	
	/**
	 * Render the text overlay.
	 */
	public void drawStatusBar(GL gl, int w, int h)
	{
		// Bail if not visible
		if (getIsVisible() == false)
			return;

		// bail if no textures are loaded or the active texture index is somehow not valid		
		if (getTextureNum() == 0)
			return;
		
		if (getActiveTextureIndex() >= getTextureNum())
			return;
		
		// compute the dimension and position based on the window parameters; note, you can over-ride
		// this method, if needed, e.g., for special positioning of the status bar in the viewport 
		setStatusBarDimensionPosition(w,h);
		
		drawStatusBarBackground(gl, w, h);
		
		drawStatusBarText(gl, w, h);
		
	}
	
	/**
	 * Render status bar background.
	 * @param gl
	 * 		GL state
	 * @param w
	 * 		window coord. width
	 * @param h
	 * 		window coord. height
	 */
	protected void drawStatusBarBackground(GL gl, int w, int h)
	{
		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(getStatusBarPosition().x, getStatusBarPosition().y, 0);
		dlUtils.dluDrawRectangleGradient(gl, getStatusBarDimension().x, getStatusBarDimension().y, getColorStatusBarBG(), getColorStatusBarBGDark(), (byte)255, (byte)255);
		gl.glPopMatrix();
	}
	
	/**
	 * Render status bar text.
	 * @param gl
	 * 		GL graphics context
	 * @param w
	 * 		window coord. width
	 * @param h
	 * 		window coord. height
	 */
	protected void drawStatusBarText(GL gl, int w, int h)
	{
		// Get font
		String sFont = "SansSerif-Bold-12";
		TextRenderer textRenderer = dlGLUManagerTextRenderer.getInstance().getTextRenderer(sFont);
		if (textRenderer == null) {
			System.err.println("JLayerImage3D::drawStatusBar(): could not find font " + sFont);
			return;
		}		
				
		dlGLTexture2D texture2D = getActiveTexture();
		if (texture2D == null)
			return;
		
		// Setup the display local variable, including the string font
		Color color = Color.YELLOW;
        textRenderer.beginRendering(w, h);
		textRenderer.setColor(color);

		// The first line sits 20 pixels below the top of the bar; each following line is 18 pixels
		// lower.
		int yy = getStatusBarPosition().y + getStatusBarDimension().y  - 20;
		int nLineHeight = 18;
		
		// Draw the name of the layer at bottom left of status bar
		String sText = getName();
		textRenderer.draw(sText, getStatusBarPosition().x + 10, yy);
		
		// Draw the dimensions of the layer at right component of the status bar
		sText = "Size: " + texture2D.getWidth() + "x" + texture2D.getHeight();

		Rectangle2D rect2D = textRenderer.getBounds(sText);
		textRenderer.draw(sText, getStatusBarPosition().x + getStatusBarDimension().x - 10 - (int)rect2D.getWidth(), yy);

		yy -= nLineHeight;
		
		// Compute the image coords with respect to the active image
        Point ptImageCoords = convertWorldToLocalSpace(gl, getAbsMousePressed(), w, h);
        sText = getStatusBarTextImageCoords(ptImageCoords, texture2D.getWidth(), texture2D.getHeight());
        
		// Draw the RGBA computation on the status bar
        textRenderer.draw(sText, getStatusBarPosition().x + 10, yy);
		yy -= nLineHeight;

		textRenderer.flush();
        textRenderer.endRendering();
	}
	
	/**
	 * Prepare status bar text for the given image coords.
	 * @param ptImageCoords
	 * 		image coords.
	 * @param nWidth
	 * 		image width
	 * @param nHeight
	 * 		image height
	 * @return
	 * 		image coord. status string
	 */
	protected String getStatusBarTextImageCoords(Point ptImageCoords, int nWidth, int nHeight)
	{
		String sText = "";
        // The <= comparisons accept x == width and y == height; getPixel returns 0 at those
        // coordinates.
        if (ptImageCoords.x <= nWidth && ptImageCoords.y <= nHeight && 
        		ptImageCoords.x >= 0 && ptImageCoords.y >= 0) {
		    int nColor = 0; // 0xAARRGGBB default value (black)
		    ImagePlus imagePlus = getImagePlus();
		    if (imagePlus != null)
		        nColor = getPixel(imagePlus, ptImageCoords.x, ptImageCoords.y);	
		    
		    // The int is split into bytes in ARGB order and then printed as unsigned values.
		    byte[] colorArray = dlUtils.intToByteArray(nColor);
		    	    	  
		    // todo: support N-dimensional display of data if the ImagePlus layer contains additional
			sText = "Image Coord: " + ptImageCoords.x + "," + ptImageCoords.y;
	        sText += " ARGB (" + dlUtils.byteSignedToUnsigned(colorArray[0]) + " " + dlUtils.byteSignedToUnsigned(colorArray[1]) + " " + dlUtils.byteSignedToUnsigned(colorArray[2]) + " " + dlUtils.byteSignedToUnsigned(colorArray[3]) + ")";
		} else {
		    // todo: support N-dimensional display of data if the ImagePlus layer contains additional
			sText = "Image Coord: -- ";					                        
		}
		
		return sText;
	}
	
	public String getCalloutText(GL gl, int w, int h, Point ptImageCoords)
	{			
		String sText = null;

	    int nColor = 0; // 0xAARRGGBB default value (black)
	    ImagePlus imagePlus = getImagePlus();
	    if (imagePlus != null) {
	        nColor = getPixel(imagePlus, ptImageCoords.x, ptImageCoords.y);	
		    byte[] colorArray = dlUtils.intToByteArray(nColor);
		    sText = " ARGB (" + dlUtils.byteSignedToUnsigned(colorArray[0]) + 
		    					 " " + dlUtils.byteSignedToUnsigned(colorArray[1]) + 
		    					 " " + dlUtils.byteSignedToUnsigned(colorArray[2]) + 
		    					 " " + dlUtils.byteSignedToUnsigned(colorArray[3]) + ")";
	    }
	    
	    return sText;
	}

	/**
	 * Draw image plane crosshairs.
	 * @param gl
	 * 		graphics context
	 * @param w
	 * 		frustum half width
	 * @param h
	 * 		frustum half height
	 * @param fIndent
	 * 		(0, 1]
	 */
	public void drawCrosshair(GL gl, int w, int h, float fIndent)
	{
		// Enable, color and line state are saved and restored so the green crosshair leaves
		// texture and blend settings as they were.
		gl.glPushAttrib(GL.GL_ENABLE_BIT | GL.GL_CURRENT_BIT | GL.GL_LINE_BIT);
		gl.glDisable(GL.GL_TEXTURE_2D);
   	 	gl.glEnable(GL.GL_BLEND);
		gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
		gl.glLineWidth(2.5f);
		gl.glColor3ub((byte)0x0, (byte)0xFF, (byte)0x0);

		gl.glBegin(GL.GL_LINES);
		
		// Draws two bracket shapes at x = ±w, each with arms reaching inward to w·fIndent, plus a
		// center point.
		gl.glVertex2i(-w, -h);
		gl.glVertex2i(-w, h);
		
		gl.glVertex2i(-w, h);
		gl.glVertex2i((int)(-w*fIndent), h);

		gl.glVertex2i(-w, -h);
		gl.glVertex2i((int)(-w*fIndent), -h);

		gl.glVertex2i(w, -h);
		gl.glVertex2i(w, h);
		
		gl.glVertex2i(w, h);
		gl.glVertex2i((int)(w*fIndent), h);

		gl.glVertex2i(w, -h);
		gl.glVertex2i((int)(w*fIndent), -h);
		
		gl.glEnd();

		gl.glBegin(GL.GL_POINTS);
		gl.glVertex2i(0, 0);
		gl.glEnd();
		
		gl.glPopAttrib();		
	}

	
	// Note, an image coords. x is not the same as the ImagePlus's imagecoords.x. These
	// are texture coords.
	protected int getPixel(ImagePlus imagePlus, int x, int y) { 		
		// Reads a raw pixel from the first stack slice only. It returns 0 for a null image or
		// stack, an out-of-range point, or an unsupported pixel size.
		if (imagePlus == null)
			return 0;
		
		ImageStack imageStack = imagePlus.getImageStack();
		if (imageStack == null)
			return 0;
		
		// Image with Y-axis pointing downwards
		y = imageStack.getHeight() - 1 - y;
		
        int nPixel = 0;
		
        // make sure x and y are in bounds
        if (x >= 0 && x < imageStack.getWidth() && y < imageStack.getHeight() && y >= 0) {
		
    		// pixels are read from the first slice only
    		if (imageStack.getSize() >= 1) {
    			Object pPixels = imageStack.getPixels(1);
    			switch (imagePlus.getBytesPerPixel()) {
    			case 1:
    				// Masks convert signed Java bytes and shorts to unsigned values. Example: byte
    				// −1 becomes 255.
    				nPixel = ((byte[])pPixels)[x + (imageStack.getWidth()*y)] & 0xFF;
    				break;
				case 2:
					nPixel = ((short[])pPixels)[x + (imageStack.getWidth()*y)] & 0xFFFF;
					break;					
				case 4:
					nPixel = (pPixels instanceof float[]) ? (int)((float[])pPixels)[x + (imageStack.getWidth()*y)] : ((int[])pPixels)[x + (imageStack.getWidth()*y)];
					break;
				}
    		}
        }
		
		return nPixel;
	}
	
	/* (non-Javadoc)
	 * @see zenlaLix.JLayer#convertToDataFormat(zenlaLix.JLayer.DATAFORMAT)
	 */
	public Object convertToDataFormat(DATAFORMAT dataFormat)
	{
		switch (dataFormat) {
			case IMAGEPLUS:
				return getImagePlus();
		  	default:
		  		;
	  	}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see zenlaLix.JLayer#createLayerGUIFactory()
	 */
	public JLayerGUI createLayerGUIFactory()
	{
		return new JLayerGUI2D(this);
	}
	
	public Transformation getLastTransformation() { return m_xformLast; }

	protected void applyTransformToLinkedObjects(Transformation xform, Vector<dlCLinkedObject> vLinkedObjects)
	{
		for (dlCLinkedObject linkedObject : vLinkedObjects) {
	    	if (linkedObject != this && linkedObject instanceof JLayerImage2D) {
				dlLayerImage2D layerImage2D = (dlLayerImage2D)linkedObject;						
				
				// set the rotation, translation, etc., of the linked object to be like any linked transformation on this one
				layerImage2D.setTextureRotationRel(xform.getRotationDegrees());
				layerImage2D.setTextureTranslationRel(xform.getTranslation().x, xform.getTranslation().y);
				layerImage2D.setTextureScaleRel(xform.getScale().x, xform.getScale().y);
				// Zoom is propagated only when both absolute scale components differ from 1. It is
				// re-derived as a fixed step of ZOOM_SCREEN_PIXELS on each linked layer, rather
				// than copying the factor, because the linked layers differ in size.
				if (xform.getScaleAbs().x != 1.0f && xform.getScaleAbs().y != 1.0f)
				{
					// Only the direction of the zoom is carried over: +1 for zoom in, −1 for zoom
					// out.
					int nNotches = xform.getScaleAbs().x >= 1.0f ? 1 : -1;
					float fScale = layerImage2D.computeScaleFactorToResizeByPixels(nNotches*ZOOM_SCREEN_PIXELS);
					layerImage2D.setTextureScale(layerImage2D.getTextureScale().x * fScale, layerImage2D.getTextureScale().y * fScale);
				}
	    	}
		}
	}
	
	public boolean keyPressed(KeyEvent e) 
	{
	  int key = e.getKeyCode();
	  boolean bRepaint = false;
	
	  // The index and opacity are captured before the change so a beep can signal when the limit
	  // is reached and nothing changed.
	  int nCurrentTexture = getActiveTextureIndex();
	  float fCurrentOpacity = getOpacity();
		if (key == KeyEvent.VK_LEFT) {
			previousTexture();
			bRepaint = true;	  
			if (nCurrentTexture == getActiveTextureIndex())
			  Toolkit.getDefaultToolkit().beep();	  
		}
		
		else if (key == KeyEvent.VK_RIGHT) {
			nextTexture();
			bRepaint = true;
			if (nCurrentTexture == getActiveTextureIndex())
			  Toolkit.getDefaultToolkit().beep();
		}
		
		else if (key == KeyEvent.VK_UP) {
			float fAlpha = getOpacity();
			// Each arrow press steps opacity by 0.01. When the setter clamps the value, it stays
			// unchanged and the beep sounds.
			fAlpha += 0.01f;
			setOpacity(fAlpha);
			bRepaint = true;
			if (fCurrentOpacity == getOpacity())
			  Toolkit.getDefaultToolkit().beep();
		}
		else if (key == KeyEvent.VK_DOWN) {
			float fAlpha = getOpacity();
			fAlpha -= 0.01f;
			setOpacity(fAlpha);
			bRepaint = true;
			if (fCurrentOpacity == getOpacity())
			  Toolkit.getDefaultToolkit().beep();
		}
		else if (key == KeyEvent.VK_H) {
			resetTextureTransformation();
			bRepaint = true;
		}
		
		// Note, you don't want to propagate the event if the current object is not in active state
		// (if the current object is part of a linked viewport set); this is the case when a current object
		// is selected and rendered on top of a group of objects; scaling and translations are applied to the
		// top-level object; when that object is deselected, it returns to the background, where it is in the set
		// of linked viewports; but must deliberately propagate events when objects are linked in a linked viewport
		// set.
		if (getIsActive()) {
	        // Propagate translation, etc., to any dlCLinkedObjects in the object cluster; 
			// do it here, rather than the Renderer, 
			// which is only designed for pure dlGLLayers, otherwise, dlCLinkedObject tangles with dlGLLayer, e.g.,
			// because a dlGLLayer does not contain a dlCLinkedObject Collection. 

			for (dlCLinkedObject linkedObject : getLinkedObjectList()) {
		    	if (linkedObject != this && linkedObject instanceof JLayerImage2D) {
		    		((JLayerImage2D)linkedObject).keyPressed(e);
		    	}
			}
	    
		}

		return bRepaint;
	}
	
	/**
	 * 	Translate, scale or rotate the given layer.

	 * @param e
	 * 		mouse event
	 * @param nMouseMode
	 * 		mode for scale, rotate or translation action
	 * @param dx
 	 * 		delta x in abs. of user
	 * @param dy
	 * 		delta y in abs. of user
	 * @param viewportx
	 * 		viewport width in screen pixel coords.
	 * @param viewporty
	 * 		viewport height in pixel coords.
	 * @return
	 * 		true if the event should cause a redraw, otherwise, false
	 */
	public boolean mouseDragged(MouseEvent e, MOUSEMODE nMouseMode,
							    int dx, int dy,
							    int winx, int winy,
							    int viewportx, int viewporty)
	{
		boolean bRepaint = false;
		
		// A selected layer that is linked but not active ignores drags; it is moved through its
		// active partner instead.
		if (getIsActive() == false && getIsSelected() && getIsLinked() == true)
			return bRepaint;
		
		if (getIsSelected()) {
		
			// The last transformation is reset so that only this drag step's delta reaches the
			// linked layers.
			m_xformLast.clear();
			
			if (nMouseMode == MOUSEMODE.MOVE) {
				
				// don't want dragging to move a linked image that is not active; must select first and then use keypress 
				// to linked move/scale/rotate together
		    	m_xformLast.setTranslation(-dx, dy);
		    	setTextureTranslationRel(-dx, dy);
		    	setAbsMousePressed(winx, winy);
		    	bRepaint = true;
			}
			else if (nMouseMode == MOUSEMODE.CROSS) {
				setAbsMousePressed(winx, winy);
				setIsCrosshairEnabled(true);
				
				// queue the drag position as a crosshair event; not propagated to linked objects here
				addEventCrossHair(new Point(winx, winy));
	    		return true;
			} 
			else if (nMouseMode == MOUSEMODE.SCALE || nMouseMode == MOUSEMODE.SCALE_UNIFORM) {
			    // scale tentatively given in relative viewport coords.
	    		Point ptCenter = getCenter(); // center of viewport in view coords.			    			

	    		// convert from window coords to relative viewport coords.
	    		Point ptRelStart = new Point(m_ptAbsMousePressed.x - ptCenter.x, m_ptAbsMousePressed.y - ptCenter.y); 					    		
	    		Point ptRelEnd = new Point(winx - ptCenter.x, winy - ptCenter.y);
			
	    		// scale returned in relative viewport coords; size of viewport controls on-wall size for now the object
	    		// really has no absolute size based only on texture information (of course, that could eventually be applied)
	    		float[] pScaleXY = computeScale(ptRelStart, ptRelEnd, (float)Math.toRadians(getTextureRotation()));
	    		if (nMouseMode == MOUSEMODE.SCALE)
	    			m_xformLast.setScale(pScaleXY[0]/(float)viewportx, pScaleXY[1]/(float)viewporty);
	    		else { // SCALE_UNIFORM
	    			float fMaxScale = 0;	    			
  				    // Uniform scaling uses whichever axis has the larger magnitude of pixel delta.
  				    if (Math.abs(pScaleXY[0]) > Math.abs(pScaleXY[1]))
  				    	fMaxScale = pScaleXY[0]/(float)viewportx;  // scale by max relative value 
  				    else
  				    	fMaxScale = pScaleXY[1]/(float)viewporty;
				    if (pScaleXY[1] > 0) {
				    System.err.println("fMaxScale= " + fMaxScale + " pScaleX= " + pScaleXY[0]/(float)viewportx + " pScaleY= " + pScaleXY[1]/(float)viewporty);
				    System.err.println("ptRelStart= " + ptRelStart + " ptRelEnd= " + ptRelEnd);
				    System.err.println("ptCenter= " + ptCenter);
				    }			    				    			
	    			m_xformLast.setScale(fMaxScale, fMaxScale);
	    		}

	    	    // Set display relative to center of viewport
	    		setTextureScaleRel(m_xformLast.getScale().x, m_xformLast.getScale().y);
		    				    		
		    	// remember current position of mouse press  
		    	setAbsMousePressed(winx, winy);		    		    	
		    	bRepaint = true;
			} 
			else if (nMouseMode == MOUSEMODE.ROTATE) {
				
				// note, rotate is relative to texture, not viewport
				Point ptCenter = getCenter();
				float fAngleDegrees = computeRotationAngle(m_ptAbsMousePressed, ptCenter, winx, winy);					
				m_xformLast.setRotationDegrees(fAngleDegrees);
		    	setTextureRotationRel(m_xformLast.getRotationDegrees());						    		    	
		    	setAbsMousePressed(winx, winy);
		    	bRepaint = true;
			}
			

		    if (getIsActive()) {
		        // Propagate translation, etc., to any dlCLinkedObjects in the object cluster; 
				// do it here, rather than the Renderer, 
				// which is only designed for pure dlGLLayers, otherwise, dlCLinkedObject tangles with dlGLLayer, e.g.,
				// because a dlGLLayer does not contain a dlCLinkedObject Collection. 
		    	applyTransformToLinkedObjects(m_xformLast, getLinkedObjectList());
				for (dlCLinkedObject linkedObject : getLinkedObjectList()) {
			    	if (linkedObject != this && linkedObject instanceof JLayerImage2D) {
			    		((JLayerImage2D)linkedObject).mouseDragged(e, nMouseMode, dx, dy, winx, winy, viewportx, viewporty);
			    	}
				}
		    
		    }
		} // end if selected

		return bRepaint;
	}
	
    public boolean mousePressed(MouseEvent e, MOUSEMODE nMouseMode, int winx, int winy)
    {
		boolean bRepaint = false;
		// The press point is the reference for the scale and rotate deltas of the drag that
		// follows.
		m_ptAbsMousePressed.x = winx;
		m_ptAbsMousePressed.y = winy;
		
		m_xformLast.clear();
				
		if (nMouseMode == MOUSEMODE.CROSS) {
			setAbsMousePressed(winx, winy);
			setIsCrosshairEnabled(true);
			addEventCrossHair(new Point(winx, winy));
    		bRepaint = true;
		} 
				
	    if (getIsActive()) {
	        // Propagate translation, etc., to any dlCLinkedObjects in the object cluster; 
			// do it here, rather than the Renderer, 
			// which is only designed for pure dlGLLayers, otherwise, dlCLinkedObject tangles with dlGLLayer, e.g.,
			// because a dlGLLayer does not contain a dlCLinkedObject Collection. 
			for (dlCLinkedObject linkedObject : getLinkedObjectList()) {
		    	if (linkedObject != this && linkedObject instanceof JLayerImage2D) {
		    		((JLayerImage2D)linkedObject).mousePressed(e, nMouseMode, winx, winy);
		    	}
			}
	    
	    }
		
		return bRepaint;
    }

    public boolean mouseClicked(MouseEvent e, MOUSEMODE nMouseMode, int winx, int winy)
    {
		if (getIsActive()) {
	        // Perform common mouse event propagation
			for (dlCLinkedObject linkedObject : getLinkedObjectList()) {
		    	if (linkedObject != this && linkedObject instanceof JLayerImage2D) {
		    		((JLayerImage2D)linkedObject).mouseClicked(e, nMouseMode, winx, winy);
		    	}
			}
		}

		return false;
	}
    
	/**
	 *	Zoom in or out of the given layer. Note, this method only supports zoom for linked objects if the
	 *  object being zoomed is active first. If it is in linked state, rather than active, the zoom event
	 *  operates only on the active object.  This behavior inherently provides for control a zoom level
	 *  among linked objects which are brought into an active state.
 
	 * @param e
	 * 		mouse event
	 */
	public boolean mouseWheelMoved(MouseWheelEvent e) 
	{
		boolean bRepaint = false;
		
		if (getIsActive() == false && getIsSelected() && getIsLinked() == true)
			return bRepaint;
		
		if (getIsSelected()) {
		
			if (e.isAltDown()) {
				
				// Alt plus the wheel steps through the textures. Wheel up, a negative rotation,
				// goes to the next texture.
				if (e.getWheelRotation() < 0)
					nextTexture();
				else
					previousTexture();
				
				bRepaint = true;
			}
		    else {
			
			    m_xformLast.clear();
				// Rotation is negated so that wheel up zooms in, by ZOOM_SCREEN_PIXELS screen
				// pixels per notch.
				int nNotches = -e.getWheelRotation();
				float fScale = computeScaleFactorToResizeByPixels(nNotches*ZOOM_SCREEN_PIXELS);
				m_xformLast.setScaleAbs(fScale, fScale);
			
		    	// Set display scale
		    	setTextureScale(getTextureScale().x * m_xformLast.getScaleAbs().x, getTextureScale().y * m_xformLast.getScaleAbs().y);							    	
		    	bRepaint = true;		    	
		    	
			    if (getIsActive()) {
			    	
		    	    applyTransformToLinkedObjects(m_xformLast, getLinkedObjectList());
				}
			
			}// end if wheel scroll
	
	        if (getIsActive()) {
		        // Perform common mouse event propagation
				for (dlCLinkedObject linkedObject : getLinkedObjectList()) {
			    	if (linkedObject != this && linkedObject instanceof JLayerImage2D) {
			    		((JLayerImage2D)linkedObject).mouseWheelMoved(e);
			    	}
				}
		    }
    	}// end if selected
		
    	return bRepaint;
	}
		
	public boolean mouseMoved(MouseEvent e, int winx, int winy)
	{
		// treat all mouse motion events as if mouse were pressed to get coords.
    	if (getIsSelected()) {
    		// Hover updates the status bar position only while the layer is selected.
    		m_ptAbsMousePressed.x = winx;
    		m_ptAbsMousePressed.y = winy;
    	}
		
		// Always asks for a repaint so the status text follows the mouse.
		return true;
    }


    public boolean popupTriggered(JPopupMenu popupMenu) { return false; }
		
	/**
	 * 
	 * return true to abort the default  setMouseMode() for the user mode selected by the user
	 */
	public boolean getMouseMode(UserMode userMode, MouseEvent e, int winx, int winy)
	{

		return false;
	}
	
	private float computeRotationAngle(Point ptAbsMousePressed, Point ptCenter, int winx, int winy)
	{
			// get angle between pressed and drag vectors (from center of viewport)		
			int x1 = ptAbsMousePressed.x - ptCenter.x;
			int y1 = ptAbsMousePressed.y - ptCenter.y;
			double fNorm1 = Math.sqrt(x1*x1 + y1*y1); 
			int x2 = winx - ptCenter.x;
			int y2 = winy - ptCenter.y;
			double fNorm2 = Math.sqrt(x2*x2 + y2*y2);
			if (fNorm1 == 0 || fNorm2 == 0)
				return 0;
			// Rounding can push the cosine slightly past ±1, so it is clamped before acos.
			double fCos = Math.max(-1.0, Math.min(1.0, (x1*x2 + y1*y2)/(fNorm1*fNorm2)));
			float fAngle = (float)Math.toDegrees(Math.acos(fCos));
			// The sign of the 2D cross product gives the direction. Example: from (1,0) to (0,1)
			// the cross product is 1, so the result is +90.
			if ((x1*y2 - x2*y1) > 0)
				return fAngle;
			else
				return -fAngle;
	}
	
	/**
	 * Compute the scale between two mouse positions relative to the viewport center.
	 * @param ptRelStart
	 * 		start position relative to the viewport center
	 * @param ptRelEnd
	 * 		end position relative to the viewport center
	 * @param fRotationRadians
	 *		texture rotation in radians
	 */
	private float[] computeScale(Point ptRelStart, Point ptRelEnd,
								 float fRotationRadians)
	{
        // get difference of mouse positions
    	// distance from mouse press, relative to center, computed in window pixel coords.
        float[] pScaleXY = new float[2];		    	

        // apply any rotation to the texture already applied here, too
        float sin = (float)Math.sin(fRotationRadians);
        float cos = (float)Math.cos(fRotationRadians);
        // Start and end points are projected onto the texture's rotated x axis, then onto its y
        // axis below, so the scale follows the texture's own axes.
        float x = cos*ptRelStart.x + sin*ptRelStart.y;
        float y = cos*ptRelEnd.x   + sin*ptRelEnd.y;
        // The result is the signed growth along the axis. When both projections are negative, x −
        // y is used so that moving away from the center still grows the texture. Example: start
        // −10, end −30 gives 20.
        pScaleXY[0] = (x < 0) && (y < 0) ? x - y : y - x; 
        			
        x = -sin*ptRelStart.x + cos*ptRelStart.y;
        y = -sin*ptRelEnd.x   + cos*ptRelEnd.y;
        pScaleXY[1] = (x < 0) && (y < 0) ? x - y : y - x;
        
        return pScaleXY;
	}
	
	/**
	 * Get equivalent GL pixel formats for the corresponding ImagePlus object type.
	 * @param nImagePlusType
	 * 		ImagePlus format
	 * @return
	 * 		glPixelFormat
	 * 		container for GL pixel format parameters
	 */
	public static GLPixelFormat getGLPixelFormatFromImagePlus(int nImagePlusType, int nImagePlusBytesPerPixel)
	{
		GLPixelFormat glPixelFormat = null; 
		   
	    switch (nImagePlusType) {
	        
	    // Each ImageJ type maps to a GL upload format. Unknown types return null, which
	    // createTextureDataFromImagePlus turns into a GLException.
	    case ImagePlus.GRAY8:// unsigned byte luminance texture map	        	
	    	glPixelFormat = new GLPixelFormat();
	    	glPixelFormat.nInternalFormat = GL.GL_LUMINANCE8;
	       glPixelFormat.nPixelFormat = GL.GL_LUMINANCE;
	       glPixelFormat.nPixelType = GL.GL_UNSIGNED_BYTE;
	       glPixelFormat.bIsLuminanceFormat = true;
	       break;
	    
	    case ImagePlus.GRAY16:// unsigned short luminance texture map	        	
	    	glPixelFormat = new GLPixelFormat();
	        glPixelFormat.nInternalFormat = GL.GL_LUMINANCE16;
	        glPixelFormat.nPixelFormat = GL.GL_LUMINANCE;
	        glPixelFormat.nPixelType = GL.GL_UNSIGNED_SHORT;
	        glPixelFormat.bIsLuminanceFormat = true;
	        break;

	    // GRAY32 is given the same 16-bit unsigned luminance format as GRAY16.
	    case ImagePlus.GRAY32:
	    	glPixelFormat = new GLPixelFormat();
	        glPixelFormat.nInternalFormat = GL.GL_LUMINANCE16;
	        glPixelFormat.nPixelFormat = GL.GL_LUMINANCE;
	        glPixelFormat.nPixelType = GL.GL_UNSIGNED_SHORT;
	        glPixelFormat.bIsLuminanceFormat = true;
	        
	        if (System.getProperty("DEBUG_MBAT") != null)
	        	System.err.println("JLayerImage2D::getGLPixelFormatFromImagePlus(): nImagePlusType= GRAY32");
	        break;

	    // COLOR_256 is uploaded as 8-bit luminance indices. The palette is applied through the LUT
	    // transfer function when the slice has a color LUT.
	    case ImagePlus.COLOR_256:
	    	glPixelFormat = new GLPixelFormat();
	        glPixelFormat.nInternalFormat = GL.GL_LUMINANCE8;
	        glPixelFormat.nPixelFormat = GL.GL_LUMINANCE;
	        glPixelFormat.nPixelType = GL.GL_UNSIGNED_BYTE;
			break;
			
	    case ImagePlus.COLOR_RGB:
	    	glPixelFormat = new GLPixelFormat();
	        glPixelFormat.nInternalFormat = GL.GL_RGB8;
	        // ImageJ packs RGB pixels as ints in ARGB order; BGRA with the 8_8_8_8_REV type reads
	        // those ints correctly on little-endian and big-endian hosts alike.
	        glPixelFormat.nPixelFormat = GL.GL_BGRA;
	        
	        // pixel types are given by number of bytes per pixel
	        if (nImagePlusBytesPerPixel == 4)
	        	glPixelFormat.nPixelType = GL.GL_UNSIGNED_INT_8_8_8_8_REV;
	        else if (nImagePlusBytesPerPixel == 2)
	        	glPixelFormat.nPixelType = GL.GL_UNSIGNED_SHORT_4_4_4_4_REV;
	        else
	        	glPixelFormat.nPixelType = GL.GL_UNSIGNED_BYTE;
	        break;
	        
	    default:
		    ;
	    }
	    
	    return glPixelFormat;
	}
	
	/**
	 * Set scale and bias transfer properties. Note, this can be used for inverting LUTs a matrix
	 * is used for more sophisticated mappings, e.g., as for using alphas, etc., with the R-, G-, B-planes.
	 * @param gl
	 * 		gl state
	 * @param fScale
	 * 		scale to apply
	 * @param fBias
	 * 		bias to apply
	 */
	static public void setGLPixelTransferScaleBias(GL gl, float fScale, float fBias)
	{
    	// Scale and bias are written to the GL pixel transfer state. Callers push
    	// GL_PIXEL_MODE_BIT around this so the state does not persist.
    	gl.glPixelTransferf(GL.GL_RED_SCALE, fScale);
    	gl.glPixelTransferf(GL.GL_GREEN_SCALE, fScale);
    	gl.glPixelTransferf(GL.GL_BLUE_SCALE, fScale);

    	// TODO: not sure if bias should be included as well (shouldn't be needed
    	// if the correct internal format is specified as input to glpixelmap)
    	gl.glPixelTransferf(GL.GL_RED_BIAS, fBias);
    	gl.glPixelTransferf(GL.GL_GREEN_BIAS, fBias);
    	gl.glPixelTransferf(GL.GL_BLUE_BIAS, fBias);
	}

	/**
	 * If this method fails or throws any exception, the calling method should relinquish the
	 * object such that its resources are available for garbage-collection.
	 * @param gl
	 * @param fileObject
	 * @throws GLException
	 */
	protected void loadFromFile(GL gl, FileObject fileObject)
		throws 
			java.net.MalformedURLException, 
			java.io.FileNotFoundException,
			java.net.UnknownHostException,
			java.io.IOException,
			java.util.zip.DataFormatException,
			GLException,
			Exception
	{
		String sFile = fileObject.getFullPathFileName();
		int nAxis = getActiveAxis(); // todo: support loading all axes
		
	    ImagePlus imagePlus = mbManagerIO.getInstance().open(sFile);
	    loadFromImagePlus(gl, nAxis, imagePlus, m_bRescaleImageData);

		// The active texture is the last one added, which is the last slice of the image just
		// loaded.
		setActiveTextureIndex(getTextures().size()-1);// set active texture index to newly created texture
		setName(new File(sFile).getName());
		m_mbObject = fileObject;
	}
	
	/**
	 * Load an Image2D object. 
	 * @param gl
	 * 		GL state
	 * @param image2D
	 * 		2D image to load
	 * @throws java.net.MalformedURLException
	 * @throws java.io.FileNotFoundException
	 * @throws java.net.UnknownHostException
	 * @throws java.io.IOException
	 * @throws java.util.zip.DataFormatException
	 * @throws GLException
	 */
	public void loadFromImage2D(GL gl, Image2D image2D)
		throws 
			java.net.MalformedURLException, 
			java.io.FileNotFoundException,
			java.net.UnknownHostException,
			java.io.IOException,
			java.util.zip.DataFormatException,
			GLException
	{ 
		String sURL = image2D.getDefaultURLString();
		// A cached local copy, if the download manager has one, is opened instead of the URL.
		String cachedImage = mbDownloadManager.getInstance().get(sURL);
		ImagePlus imagePlus = null;
		if (cachedImage != null)
			imagePlus = mbManagerIO.getInstance().open(cachedImage);
		else		
			imagePlus = mbManagerIO.getInstance().open(sURL);

		int nAxis = getActiveAxis(); // todo: support loading all axes
	    loadFromImagePlus(gl, nAxis, imagePlus, m_bRescaleImageData);

		setActiveTextureIndex(getTextures().size()-1);// set active texture index to newly created texture
		String sName = image2D.getName() + " (" + image2D.getSourceDescription() + ")";
		setName(sName);
		m_mbObject = image2D;

	}

	/**
	 * Load the abstract Image2DSeries object. This method loads all image 2D objects
	 * given in the series.
	 * @param gl
	 * 		GL state
	 * @param image2DSeries
	 * 		2D image series to load
	 * @throws java.net.MalformedURLException
	 * @throws java.io.FileNotFoundException
	 * @throws java.net.UnknownHostException
	 * @throws java.io.IOException
	 * @throws java.util.zip.DataFormatException
	 */
	protected void loadFromImage2DSeries(GL gl, Image2DSeries image2DSeries)
		throws 
			java.net.MalformedURLException, 
			java.io.FileNotFoundException,
			java.net.UnknownHostException,
			java.io.IOException,
			java.util.zip.DataFormatException
	{ 
		// Only the CELL entry of each map is loaded. A map without one adds null, which then fails
		// in loadFromImage2D and is caught below.
		Vector<HashMap<Image2DSeries.IMAGE_TYPE, Image2D> > vImage2DMaps = image2DSeries.getImg2DTypeMap();
		Vector<Image2D> vImages = new Vector<Image2D>();
		for (HashMap<Image2DSeries.IMAGE_TYPE, Image2D> hashMap : vImage2DMaps)
		   vImages.add( hashMap.get(Image2DSeries.IMAGE_TYPE.CELL) ); // cell image
		
		// The plane maps to an axis as follows: coronal is 0, sagittal is 1, transverse is 2. Any
		// other plane falls back to 0.
		int nAxis = 0; // todo: support N-planarity of the image planes
    	switch (image2DSeries.getPlane()) {
    		case SAGITTAL:
    			nAxis = 1;
    			break;
    		case CORONAL:
    			nAxis = 0;
    			break;
    		case TRANSVERSE:
    			nAxis = 2;
    			break;
    		default:
    			;    		
    	}
    	
    	// todo: support loading of axes:
    	setActiveAxis(nAxis);

		// fire plot series progress
		mbProgressBarEvent progressBarEvent = new mbProgressBarEvent(this, mbProgressBarEvent.EVENT_TYPE.SETDETERMINANT);
		JViewportManager.fireProgressBarEvent(progressBarEvent);  // note, using JGraphics API

		// set start and end position of bar growth
		progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETBOUNDS);
		progressBarEvent.setBounds(0, vImages.size());
		JViewportManager.fireProgressBarEvent(progressBarEvent);
		
		int nNumImages = 0;
		boolean bLoaded = false;
		for (Image2D image2D : vImages) {
			
			// load the image via ImageJ
			progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETTEXT);
			progressBarEvent.setText(image2DSeries.getName() + ": Loading image " + nNumImages + " of " + vImages.size());
			JViewportManager.fireProgressBarEvent(progressBarEvent);			

			progressBarEvent.setEventType(mbProgressBarEvent.EVENT_TYPE.SETVALUE);
			// The value is incremented before it is fired, so the bar reaches vImages.size() after
			// the last image, while the text shows the zero-based count.
			progressBarEvent.setValue(++nNumImages);
			JViewportManager.fireProgressBarEvent(progressBarEvent);

			boolean bImageLoaded = false;
			// One bad image does not abort the series; the error is logged and loading goes on.
			try {
				loadFromImage2D(gl, image2D);
				bImageLoaded = true;
			} catch (Exception e) {
				System.err.println("JLayerImage2D::loadFromImage2DSeries: " + e.getMessage());
				bImageLoaded = false;
			}
			
			if (bImageLoaded) {
				String sName = image2DSeries.getName() + " (" + image2DSeries.getSourceDescription() + ")";
				setName(sName);				
			} 
						
			// todo: allow display of some images if only a few are loaded
			bLoaded = bImageLoaded || bLoaded;
		}
		
		// The series becomes the layer object if at least one image loaded, even if others failed.
		if (bLoaded)
			m_mbObject = image2DSeries;
	}


	/**
	 * 
	 * @param gl
	 * @param bufferedImage
	 * @throws java.io.IOException
	 */
	protected void loadFromBufferedImageObject(GL gl, BufferedImageObject bufferedImage)
		throws 
			java.io.IOException,
			GLException
	{ 
		int nAxis = getActiveAxis(); // todo: support loading all axes
			
		// The ImagePlus constructor returns an object, never null, so the check below never
		// throws.
		ImagePlus imagePlus = new ImagePlus("", bufferedImage.getBufferedImage() );
		if (imagePlus == null) 
			throw new java.io.IOException("Error opening BufferedImage " + bufferedImage.getName() + ".");
    	
	    loadFromImagePlus(gl, nAxis, imagePlus, m_bRescaleImageData);

		setActiveTextureIndex(getTextures().size()-1);// set active texture index to newly created texture
		String sName = bufferedImage.getName() + " (" + bufferedImage.getSourceDescription() + ")";
		setName(sName);		
		m_mbObject = bufferedImage;
					
	}


	/**
	 * 
	 * @param nAxis
	 * 		axis to which the textures are added
	 * @param imagePlus
	 * 		image to load
	 * @param bRescaleImageData
	 * 		<code>true</code> to rescale entire image, as when display range changes
	 * @throws GLException
	 */
	protected void loadFromImagePlus(GL gl, int nAxis, ImagePlus imagePlus, boolean bRescaleImageData)
		throws
			GLException
	{
	    // Slices are added before the ImagePlus is registered;
	    // getTextureStartIndexForImagePlusObject depends on that pairing.
	    Vector<TextureSlice> vTextureSlices = createTextureDataFromImagePlus(gl, imagePlus, bRescaleImageData);
	    
	    // Note: Do not throw on first problem slice, because we want
	    // to place as much of the valid slices as possible in the texture map, e.g., for 
	    // previewing / loading data early. 
	    for (TextureSlice textureSlice : vTextureSlices) {
		    addTexture(nAxis, textureSlice);
		}
	
		addImagePlusObject(nAxis, imagePlus);
	}
	
	/**
	 * 
	 * @param gl
	 * @param imagePlus
	 * @param bRescaleImageData
	 */
	protected Vector<TextureSlice> createTextureDataFromImagePlus(GL gl, ImagePlus imagePlus, boolean bRescaleImageData)
	{
		Vector<TextureSlice> vTextureSlices = new Vector<TextureSlice>();
		TextureData texData			  	= null;
		dlGLTexture3DParameters texture3DParameters  	= new dlGLTexture3DParameters();
		
		// Get the ImagePlus pixel format type
		GLPixelFormat glPixelFormat = getGLPixelFormatFromImagePlus(imagePlus.getType(), imagePlus.getBytesPerPixel());
		if (glPixelFormat == null)
			throw new GLException("Unknown/unhandled pixel format for " + imagePlus.getTitle());
		
		// Use pre-computed pixel transfer scale and bias, computed for entire ImagePlus; this stuff is
		// particularly applicable to integer data types, which have been cast to floats for conversions with
		// float-type LUTs
		//Note: slices may have different color in ImagePlus
		ImagePlusHelper.calcPixelTransferScaleBias(imagePlus);
		// The scale and bias must be computed for the whole ImagePlus first so that every slice
		// shares one normalization. The casts fail with a ClassCastException if the properties are
		// not Floats.
		setPixelTransferScale( (Float)imagePlus.getProperty("integer_type_pixel_scale_normalized") );
		setPixelTransferBias( (Float)imagePlus.getProperty("integer_type_pixel_bias_normalized") );
		   
		ImageStack imageStack = imagePlus.getImageStack();

		// Create the 2D OpenGL textures for each slice in ImagePlus
		for (int i=1; i<=imagePlus.getImageStackSize(); i++) {
			// Pixel transfer state is pushed per slice so the scale and bias apply only to this
			// slice's upload and are restored after the slice is created.
			gl.glPushAttrib(GL.GL_PIXEL_MODE_BIT);
			setGLPixelTransferScaleBias(gl, getPixelTransferScale(), getPixelTransferBias());
	
			Object pPixels = imageStack.getPixels(i);   	    		    	    	
	    	// Bytes per pixel picks the Java array type ImageJ uses: 1 is byte[], 2 is short[], 4
	    	// is int[] (RGB) or float[] (GRAY32). Any other value leaves texData from the previous slice, or null on the
	    	// first slice.
	    	switch (imagePlus.getBytesPerPixel()) {
				case 1:
			        texData = new TextureData(glPixelFormat.nInternalFormat, imagePlus.getWidth(), imagePlus.getHeight(),
					        				  glPixelFormat.nBorder, glPixelFormat.nPixelFormat, glPixelFormat.nPixelType,
					        				  glPixelFormat.bMipMap, glPixelFormat.bDataIsCompressed, 
									          glPixelFormat.bMustFlipVertically, ByteBuffer.wrap((byte[])pPixels), null);
					break;
				case 2:
			        texData = new TextureData(glPixelFormat.nInternalFormat, imagePlus.getWidth(), imagePlus.getHeight(),
	        								  glPixelFormat.nBorder, glPixelFormat.nPixelFormat, glPixelFormat.nPixelType,
	        								  glPixelFormat.bMipMap, glPixelFormat.bDataIsCompressed, 
	        								  glPixelFormat.bMustFlipVertically, ShortBuffer.wrap((short[])pPixels), null);
					break;
				case 4:
					texData = new TextureData(glPixelFormat.nInternalFormat, imagePlus.getWidth(), imagePlus.getHeight(),
											  glPixelFormat.nBorder, glPixelFormat.nPixelFormat, glPixelFormat.nPixelType, 
											  glPixelFormat.bMipMap, glPixelFormat.bDataIsCompressed, 
											  glPixelFormat.bMustFlipVertically, getSliceBuffer4(imagePlus, pPixels, i), null);
					break;
			} // end switch  
			
			// Specify the appropriate filter to easily recognize the color LUT (i.e.,
			// on display, each slice could potentially use its own default color LUT
			if (imageStack.getProcessor(i).isColorLut()) {
				texture3DParameters.eMagFilter = GL.GL_NEAREST;
				texture3DParameters.eMinFilter = GL.GL_NEAREST;
			}
			
	        TextureSlice textureSlice = createTextureSlice(texData, texture3DParameters, glPixelFormat);
			gl.glPopAttrib();            
	        
	        // Failed slices are dropped rather than thrown. This shortens the returned vector
	        // relative to the stack size.
	        if (textureSlice == null)
	        {		
	        	System.err.println("JLayerImage2D::createTextureDataFromImagePlus(): could not create texture slice for i= " + i);
	        } else {	        	
		        
		        // If there is a LUT defined for the texture slice created above, then not only assign the appropriate
		        // transfer function object but also the shader program; assigning the shader program to the texture
		        // allows each texture slice to potentially use a distinct LUT and shader program; assigning the 
		        // same program to each mimics the single texture case
		        if (textureSlice != null && imageStack.getProcessor(i).isColorLut()) {
		        	textureSlice.setTransferFunction(createTransferFunctionFromColorModel(gl, imageStack.getProcessor(i).getColorModel()));
		        	textureSlice.setShaderProgram(getShaderLUT(gl));
		        }
		        
		        vTextureSlices.add(textureSlice);
	        }
        
		} // end for all slices
		
		// The chosen format and parameters are stored on the ImagePlus itself so that
		// streamTextureData can compare against them later.
		setGLPixelFormat(imagePlus, glPixelFormat);
		setGLTexture3DParameters(imagePlus, texture3DParameters);
	
	    return vTextureSlices;
	}
	
	/**
	 * The pixels of a 4-byte slice (numbered from 1): ImageJ keeps GRAY32 as float[], which is
	 * uploaded scaled into 16 bits as its GL format says; RGB is int[].
	 */
	protected Buffer getSliceBuffer4(ImagePlus imagePlus, Object pPixels, int nSlice)
	{
		if (pPixels instanceof float[])
			return ShortBuffer.wrap((short[])ImagePlusHelper.getOrthogonalSliceNative(new short[imagePlus.getWidth()*imagePlus.getHeight()], imagePlus, 2, 1, -2, nSlice-1));
		return IntBuffer.wrap((int[])pPixels);
	}

	public TextureSlice createTextureSlice(TextureData texData, dlGLTexture3DParameters texture3DParameters, GLPixelFormat pixelFormat)
	{
		if (texData == null)
			return null;
		
        // use the interface to isolate texture attributes from the JOGL interface, which is exposed for the free function
        // details
		dlGLTexture2D texture2D = new dlGLTexture2D(texData, texture3DParameters);
		// A constructor never returns null, so this check never triggers.
		if (texture2D == null)
			return null;
    	
        TextureSlice textureSlice = new TextureSlice(texture2D);
        textureSlice.setPixelFormat(pixelFormat.nPixelFormat);
        textureSlice.setPixelType(pixelFormat.nPixelType);
        
        return textureSlice;
	}
	
	/**
	 * 
	 * @param imagePlus
	 * @return
	 */
	protected boolean addImagePlusObject(int nAxis, ImagePlus imagePlus)
	{
		if (isValidAxis(nAxis) == false) 
			return false;
		
		if (m_listImagePlusObjects == null) {
			// Four axis lists are allocated up front so any axis accepted by isValidAxis can be
			// indexed directly.
			m_listImagePlusObjects = new ArrayList<List<ImagePlus>>(4);
			for (int i=0; i<4; i++) 
				m_listImagePlusObjects.add(new ArrayList<ImagePlus>());			
		} 
		
		// Images are appended in load order, which must match the order their slices were added to
		// the texture table for the index sums above to hold.
		m_listImagePlusObjects.get(nAxis).add(imagePlus);
		return true;
	}

	
	/**
	 * Remove an imagePlus object, given its texture index. Not supported; always returns false.
	 * @param nAxis
	 * @param nIndex
	 * @return
	 */
	protected boolean removeImagePlusObject(int nAxis, int nIndex)
	{
		return false;
	}
	
	/**
	 * Get texture index at which the given imagePlus object is placed.
	 * @param imagePlus
	 * @return
	 * 		index into texture2D vector table, or -1 on error case
	 */
	protected int getTextureStartIndexForImagePlusObject(int nAxis, ImagePlus imagePlus)
	{
		if (isValidAxis(nAxis) == false) 
			return -1;
		
		if (m_listImagePlusObjects == null)
			return -1;
		
		int i =0;
		
		// Sums the stack sizes of the images placed before the match. Example: stacks of 3 and 5
		// slices give a start index of 3 for the second image. If there is no match, the total
		// slice count is returned.
		for (ImagePlus ip : m_listImagePlusObjects.get(nAxis)) {
			if (ip == imagePlus) 
				break;
			
			i += ip.getImageStackSize();
		}	
			
		return i;
	}
	
	protected ImagePlus getImagePlusFromIndex(int nAxis, int nTextureIndex)
	{
		if (isValidAxis(nAxis) == false) 
			return null;
		
		if (m_listImagePlusObjects == null)
			return null;
		
		int nIndex =0;
		// Walks cumulative slice counts. Example: stacks of 3 and 5 slices make indices 0 to 2 map
		// to the first image and 3 to 7 to the second. An index at or beyond the total returns
		// null.
		for (ImagePlus imagePlus : m_listImagePlusObjects.get(nAxis)) {	    
			nIndex += imagePlus.getStackSize();
			if (nTextureIndex < nIndex)
				return imagePlus;
		}	
			
		return null;
	}
		
	protected void updateTextureData(GL gl)
	{
		int nAxis = getActiveAxis();
		if (getIsDirty(nAxis)) {
			streamTextureData(gl, this, nAxis, getRescaleImageData());
			setIsDirty(nAxis, false);
		}
	}
	
	/**
	 * Use dirty flag in each imagePlus object maintained in this class. By keeping a set of
	 * imagePlus objects here, we have a simple means for monitoring any that have changed.
	 * @param gl
	 * @param layerImage2D
	 * @param bRescale
	 */
	protected void streamTextureData(GL gl, dlLayerImage2D layerImage2D, int nAxis, boolean bRescale)
	{
		if (isValidAxis(nAxis) == false) 
			return;
		
		if (m_listImagePlusObjects == null)
			return;

		// Use dirty flag in each imagePlus object maintained in this class. By keeping a set of
		// imagePlus objects here, we have a simple means for monitoring any that have changed.			
		for (ImagePlus imagePlus : m_listImagePlusObjects.get(nAxis)) {
			// The dirty marker is a string property keyed by the base layer's class name. Any code
			// that changes pixels must set it to "dirty" and then mark the axis dirty for this
			// loop to run.
			String sDirty = (String)imagePlus.getProperty(dlLayerImage2D.class.getName());
			
			// the image data has changed
			if (sDirty != null && sDirty.equals("dirty")) {

				// mark as not dirty
				imagePlus.setProperty(dlLayerImage2D.class.getName(), null);
			
				GLPixelFormat glPixelFormat = getGLPixelFormat(imagePlus); // glPixelFormat parameters specific to the given image object
				dlGLTexture3DParameters texture3DParameters = getGLTexture3DParameters(imagePlus); // texture parameters specific to the given image object
				// Uses the active axis rather than nAxis. The two agree only when called from
				// updateTextureData.
				int nTextureStartIndex = getTextureStartIndexForImagePlusObject(getActiveAxis(), imagePlus); // get the starting texture index in the texture table for the given object
				
				// If the pixel format has changed, then the base texture table needs to be
				// recreated.
				GLPixelFormat glPixelFormatNew = JLayerImage2D.getGLPixelFormatFromImagePlus(imagePlus.getType(), imagePlus.getBytesPerPixel());
				// Only pixel type and pixel format are compared; a change in internal format alone
				// keeps the in-place update path. The stored format must be non-null here, which
				// holds for any image loaded through createTextureDataFromImagePlus.
				boolean bRecreateTexture = (glPixelFormat.nPixelType != glPixelFormatNew.nPixelType || glPixelFormat.nPixelFormat != glPixelFormatNew.nPixelFormat) ? true: false;
				
				// In-place path: each stack slice overwrites the texture at consecutive indices
				// starting at the image's start index, so slice i of this image maps to texture
				// index start + (i - 1).
				if (bRecreateTexture == false) {
					ImageStack imageStack = imagePlus.getImageStack();
					// Returning here, rather than continuing, also skips every later image in the
					// list for this pass.
					if (imageStack == null)
						return;
					
					// update the 2D OpenGL texture for each slice in ImagePlus
					Object pPixels = null;
					int nWidth  = 0;
					int nHeight = 0;
					
					for (int i=1; i<=imageStack.getSize(); i++) {
						pPixels = imagePlus.getImageStack().getPixels(i);
						
						if (pPixels == null) {
							System.err.println("JLayerImage2D::streamTextureData(): nAxis= " + nAxis + " pPixels = null");
							// A null slice aborts the whole stream pass. The property was already
							// cleared above, so this image is not retried until it is marked dirty
							// again.
							return;
						}
						
						nWidth  = imagePlus.getWidth();
						nHeight = imagePlus.getHeight();
						
						// Set unpack alignment to one byte to assure that any texture width can be used (OpenGL uses four bytes
						// internally by default); the client pixel store state is restored below.
						gl.glPushClientAttrib(GL.GL_CLIENT_PIXEL_STORE_BIT);
						gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
						gl.glPushAttrib(GL.GL_PIXEL_MODE_BIT);
					
						// Set pixel transfer properties for unsigned data
						setGLPixelTransferScaleBias(gl, layerImage2D.getPixelTransferScale(), layerImage2D.getPixelTransferBias());
								
						TextureData texData = null;
						switch (imagePlus.getBytesPerPixel()) {
						case 1:
							texData = getTextureDataFromPixelFormat(glPixelFormat, nWidth, nHeight, ByteBuffer.wrap((byte[])pPixels), null);
							break;
						case 2:
							texData = getTextureDataFromPixelFormat(glPixelFormat, nWidth, nHeight, ShortBuffer.wrap((short[])pPixels), null);
							break;
						case 4:
							texData = getTextureDataFromPixelFormat(glPixelFormat, nWidth, nHeight, getSliceBuffer4(imagePlus, pPixels, i), null);
							break;				
						}
						
						// use texture data to write to GL via the TextureSlice wrapperclass					
						if (texData != null) {
			    	    	TextureSlice textureSlice = layerImage2D.getTexture(nAxis, nTextureStartIndex);
			    	    	try {
			    	    		textureSlice.getTexture2D().updateImage(texData, texture3DParameters); // write updated slice to GL							    	    	
			    	    	} catch (GLException e) {
			    	    		System.err.println(e.getStackTrace());
			    	    	}
						} else {
							System.err.println("JlayerImage2D::display(): texData == null!");
						}
	    	    	    																		    	
						gl.glPopAttrib();
						gl.glPopClientAttrib();
	    	    	
			    	    // Flushing the shared TextureData drops its buffer reference so the
			    	    // slice's pixel array is not held between frames.
			    	    texData.flush();
			    	    texData = null;
					
						// Advances to the texture index of the next slice of this same image.
						nTextureStartIndex++;
					} // next slice in stack
				} else {	    		    	   

					// recreate the texture
					if (nTextureStartIndex != -1) {
			    		Vector<TextureSlice> vTextureSlices = createTextureDataFromImagePlus(gl, imagePlus, bRescale);

			    		int n = 0;// start at zero for each imagePlus object
			    		// Each freshly built slice replaces the texture at the same position. This
			    		// relies on every slice having been created; a skipped null slice would
			    		// shift the slices or make get(n) fail.
			    		for (n=0; n<imagePlus.getStackSize(); n++, nTextureStartIndex++) {
			    			setTexture(getActiveAxis(), nTextureStartIndex, vTextureSlices.get(n)); // substitute texture	    			
						}
					} 				
					// After a rebuild the pass ends, so other dirty images on this axis are
					// handled on a later display call.
					return;
				}			
			} 
		} // end for all ImagePlus objects in the set
	}
	
	/**
	 * 
	 * @param glPixelFormat
	 * @param nWidth
	 * @param nHeight
	 * @param buffer
	 * @param flusher
	 * @return
	 */
	protected TextureData getTextureDataFromPixelFormat(GLPixelFormat glPixelFormat, int nWidth, int nHeight, Buffer buffer, TextureData.Flusher flusher)
	{
		// Set parameters to re-build the texture-- update the persistent data structure-- ideally, this 
		// data structure must also support the notion of an origin, so that re-sized textures may use the 
		// image scale field for scaling instead of interpolating from a base static image
		m_TextureData.setHaveGL12(true);
		m_TextureData.setInternalFormat(glPixelFormat.nInternalFormat);
		m_TextureData.setWidth(nWidth);
		m_TextureData.setHeight(nHeight);
		m_TextureData.setBorder(glPixelFormat.nBorder);    	
		m_TextureData.setPixelFormat(glPixelFormat.nPixelFormat);
		m_TextureData.setPixelType(glPixelFormat.nPixelType);
		m_TextureData.setMipmap(glPixelFormat.bMipMap);
		m_TextureData.setIsDataCompressed(glPixelFormat.bDataIsCompressed);
		m_TextureData.setMustFlipVertically(glPixelFormat.bMustFlipVertically);
		m_TextureData.setBuffer(buffer);
		// The row length equals the width, because ImageJ stores rows with no padding.
		m_TextureData.setRowLength(nWidth);
		
		return m_TextureData;
	}
	
	/* (non-Javadoc)
	 * @see dlCSerializable#deserialize(java.lang.Object)
	 */
	public void deserialize(Object layerFeatures) {
		super.deserialize((dlLayerImage2DFeatures)layerFeatures);
	}
	
	/* (non-Javadoc)
	 * @see dlCSerializable#serialize()
	 */
	@Override
	public void serialize(dlLayerFeatures layerFeatures) {
		super.serialize(layerFeatures);
	}
	
	/* (non-Javadoc)
	 * @see dlCSerializable#createLayerFeaturesObject()
	 */   
	public dlLayerFeatures createLayerFeaturesObject() {
		
		// Return a super class pointer for convenience to the deserialize and serialize methods
		dlLayerImage2DFeatures layerFeatures = new dlLayerImage2DFeatures();
		return layerFeatures;
	}
	
	/**
	 * Draw a horizontally centered label in a viewport <code>w</code> pixels wide.
	 * @param gl
	 * 			gl state
	 * @param w
 * 				width of the viewport in pixels
	 * @param sLabel
	 * 			rectangle label
	 * @param textRenderer
	 * 			text renderer for the label
	 * @param colorBG
	 * 			background of callout string
	 * @param nBorderThickness
	 * 			border thickness of rectangle
	 * @param nAlphaTop
	 * 			alpha value of the background of the text box (top)
	 * @param nAlphaBottom
	 * 			alpha value of the background of the text box (bottom)
	 * @returns
	 * 			width and height of the returned rectangle
	 */
	protected Point drawLabelHorizontallyCentered(GL gl, int w, String sLabel, TextRenderer textRenderer, Color colorBG,
			   											int nBorderThickness, byte nAlphaTop, byte nAlphaBottom)
	{
		Point ptDim = new Point(0,0);// to return dimensions
		Rectangle2D rect2D = textRenderer.getBounds(sLabel);
		int nMinLength = (int) (w * .75f);
		int nTextLength = (int)rect2D.getWidth();
		ptDim.x = (nTextLength > nMinLength) ? nTextLength + 40 : nMinLength;
		
	    // Create the constrained callout bubble
	    gl.glMatrixMode(GL.GL_MODELVIEW);
	    gl.glPushMatrix();
	    
	    // Centers the box horizontally. Its width is at least 75% of the viewport, or the text
	    // width plus 40 pixels when the text is wider.
	    gl.glTranslatef((int)((w - ptDim.x)/2), 0, 0);
		ptDim = dlUtils.dluDrawLabelRectangleWithBorder(gl, sLabel, ptDim.x, rect2D, textRenderer, colorBG, nBorderThickness, nAlphaTop, nAlphaBottom);

		gl.glPopMatrix();
		
		return ptDim;
	}


	/**
	 * Render a callout to the screen at the local position <code>(x,y)</code>, offset
	 * vertically by -15 pixels, relative to the current modelview transform.
	 * @param gl
	 * 			gl state to which all attributes are written
	 * @param x
	 * 			x,y callout position
	 * @param y
	 * @param sLabel
	 * @param textRenderer
	 * @param colorBG
	 * @param colorBorder
	 * @param nAlphaTop
	 * @param nAlphaBottom
	 */
	protected void drawCalloutText(GL gl, int x, int y, String sLabel, 
								   TextRenderer textRenderer, Color colorBG, Color colorBorder, byte nAlphaTop, byte nAlphaBottom)
	{
		Rectangle2D rect2D = textRenderer.getBounds(sLabel);
	    int nCalloutWidth    = 5;
	    int nCalloutHeight   = 20;
	    float fCalloutPosNormalized = 0.15f;
	    int nPadX            = 10, nPadY = 20;

	    // Create the constrained callout bubble
	    gl.glMatrixMode(GL.GL_MODELVIEW);
	    gl.glPushMatrix();
	    gl.glTranslatef(x, y - 15, 0);
	    
	    dlUtils.dluDrawCalloutText(gl, sLabel, rect2D,
	    						   textRenderer, colorBG, colorBorder, 
	    						   nAlphaTop, nAlphaBottom, 
					   			   nCalloutWidth, nCalloutHeight, fCalloutPosNormalized, 
					   			   nPadX, nPadY);
	    
		gl.glPopMatrix();
	}


  public void addEventCrossHair(Point ptAbsMousePos)
  {
	  m_vEventCrossHair.add(ptAbsMousePos);
  } 
  
  public Vector<Point> getEventCrossHair() { return m_vEventCrossHair; }
  
  public void displayHandleCrossHairEvents(GL gl, int w, int h)
  {
	  dlGLTexture2D texture2D = getActiveTexture();
	  if (texture2D == null)
		  return;
	  
	  for (Point pt : m_vEventCrossHair) {
		  
        Point ptImageCoords = convertWorldToLocalSpace(gl, pt, w, h);
        
        // Create normalized crosshair position
        float dx = (float)ptImageCoords.x/(float)texture2D.getWidth();
        float dy = (float)ptImageCoords.y/(float)texture2D.getHeight();

        // apply to current object
        setCrossHairRel(dx, dy);
				  
		// and to any linked viewports, if needed
		for (dlCLinkedObject linkedObject : getLinkedObjectList()) {
	    	if (linkedObject != this && linkedObject instanceof JLayerImage2D) {
	    		JLayerImage2D layerImage2D = (JLayerImage2D)linkedObject;
	    		layerImage2D.setCrossHairRel(dx, dy);
	    		layerImage2D.setIsCrosshairEnabled(true);
	    	}						    
		}
		
	  }

	  // The queue is cleared after every display, so each event is handled once.
	  m_vEventCrossHair.clear();
  }
}

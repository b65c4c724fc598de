package net.belvetor.mbat.plugins.viewer;

import Jama.Matrix;

import com.sun.opengl.util.j2d.TextRenderer;
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureData;

import talraRix.core.dlCLinkedObject;
import talraRix.core.dlGLTexture2D;
import talraRix.core.dlGLTexture3DParameters;
import talraRix.core.dlGLTransferFunction;
import talraRix.core.dlLayer;
import talraRix.core.dlLayerFeatures;
import talraRix.core.dlLayerImage2D;
import talraRix.core.dlLayerImage2DFeatures;
import talraRix.util.dlGLU;
import talraRix.util.dlGLUManagerTextRenderer;
import talraRix.util.dlGLUShaderProgramManager;
import talraRix.util.dlUtils;
import talraRix.util.dluVector3f;
import talraRix.util.dluVector3i;

import zenlaLix.JLayer;
import zenlaLix.JLayerGUI;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileInfo;
import ij.measure.Calibration;
import ij.util.Tools;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import java.util.zip.DataFormatException;

import javax.media.opengl.GL;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLException;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.belvetor.io.mbDownloadManager;
import net.belvetor.io.mbManagerIO;
import net.belvetor.io.util.ImagePlusHelper;
import net.belvetor.mbat.core.datatypes.Annotation;
import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.core.datatypes.Volume3D;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;
import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.workspace.mbManagerWorkspace;
import net.belvetor.mbat.workspace.mbWorkspaceEvent;

/**
 * An animated JLayer for a 2-d quadrilateral that can display slices of a 3-d
 * volumetric image dataset.
 */
public class JLayerImage3D extends JLayerImage2D {
	/* BEGIN: JLayerImage3D 'static' fields */
	public static final String ACTIONCOMMAND_IMAGES = "images";
	public static final String ACTIONCOMMAND_STRUCTURES = "structures";
	public static final String ACTIONCOMMAND_GENES = "genes";
	/* END: JLayerImage3D 'static' fields */

	/*
	 * Scale factors converting between the 3 indexed direction images and
	 * millimeters.
	 */
	private dluVector3f m_vScaleImageToPixel = new dluVector3f(1.0f, 1.0f, 1.0f);

	private Color m_colorBorder = new Color(0xc6daff);
	private Color m_colorActive = new Color(0x00aeff);
	/**
	 * The HUD offset is measured from the top-left corner.
	 */
	private Point m_ptHUDOffset = new Point(8, 8); // The offset of thumbnail
													// windows

	private Vector<JHUDThumbnail> m_vHUDThumbnails = new Vector<JHUDThumbnail>();

	/*
	 * The active plane (as a position in <0...1>) along axial, coronal, &
	 * sagittal directions. 3-d camera oriented view is needed to compute other
	 * planes that are not axial, coronal, & sagital.
	 */
	private dluVector3f m_vActivePlaneNormalized = new dluVector3f(0.0f, 0.0f,
			0.0f);

	/*
	 * The image pixels of interest. These pixels are used to retrieve image
	 * slices bypassing a Java Image/BufferedImage object.
	 */
	private Vector<Object> m_vUserPixels = new Vector<Object>();

	/*
	 * A simple contrast/brightness LUT.
	 */
	private dlGLTransferFunction m_TransferFunctionLUT;
	/**
	 * When set, the next display call swaps the LUT and shader.
	 */
	private boolean m_bIsDirtyLUT = false;
	private dlGLTransferFunction.PRESET m_TransferFunctionPreset = dlGLTransferFunction.PRESET.GREYSCALE;

	/*
	 * Coordinate transformation variables
	 */
	private dluVector3i m_vCoordConversion = new dluVector3i(0, 0, 0); // voxel
																		// coordinates
																		// 1..N
	private dluVector3f m_vCoordConversion3f = new dluVector3f(0, 0, 0); // voxel
																			// x
																			// voxel
																			// sizes
																			// +
																			// origin
	private float[] m_pMatrixCoordinateSystem; // Converts voxel coordinates to
												// euclid X,Y,Z coordinate
												// system.
	private float[] m_pMatrixCoordinateSystemInverse;
	private String m_sUnitLabel = ""; // m, mm, um, etc.
	private String m_sCoordinateSystemDescription = null;

	/* Our orientation container */
	private JLayerImage3DOrientation m_orientation;
	private JLayerImage3DOrientation.PlaneAxes m_planeAxes;

	private boolean m_bSupportsReorientation = true;

	/* The image pixel position in Mouse event pressed. */
	private Point m_ptImageCoords;

	private Vector<Annotation> m_vMetaDataImageFormat = new Vector<Annotation>();

	/**
	 * Orientation requests wait here until display consumes them.
	 */
	private LinkedList<JLayerImage3DOrientation.ORIENTATION_EVENT> m_llistOrientation = new LinkedList<JLayerImage3DOrientation.ORIENTATION_EVENT>();

	/*
	 * The first texture needs two passes (calls to display) before it is
	 * correctly redrawn on Mac OpenGL.
	 */
	private boolean m_bImAMac_MyOpenGLIsScrewedUp_FirstRenderHack = true;

	private boolean m_bShowOrigin = false;
	private Vector<JMenuItem> m_vMenuItemPopups = null;

	public JLayerImage3D() {
		super();

		setHasPhysicalDimensions(true);
		m_orientation = new JLayerImage3DOrientation();
		m_planeAxes = m_orientation.new PlaneAxes();
	}

	public void dispose(GL gl) {
		super.dispose(gl);

		// The collections are dropped, so the event and draw methods would fail if the layer were
		// used after dispose.
		m_vHUDThumbnails = null;
		m_vUserPixels = null;

		m_vMenuItemPopups = null;
		m_vMetaDataImageFormat = null;
		m_llistOrientation = null;
	}

	/**
	 * The x,y,z scale factors converting microns into "screen pixels".
	 * 
	 * @return
	 */
	public dluVector3f getScaleImageToPixel3f() {
		return m_vScaleImageToPixel;
	}

	/**
	 * Set the x,y,z scale factor for converting microns into screen coordinates
	 * (sort of).
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setScaleImageToPixel3f(float x, float y, float z) {
		m_vScaleImageToPixel.x = x;
		m_vScaleImageToPixel.y = y;
		m_vScaleImageToPixel.z = z;
	}

	/**
	 * Return the thumbnail views.
	 * 
	 * @return Vector<JHUDThumbnail>
	 */
	public Vector<JHUDThumbnail> getHUDThumbnails() {
		return m_vHUDThumbnails;
	}

	/**
	 * The offset of the HUD to the global container.
	 * 
	 * @return Point
	 */
	public Point getHUDOffset() {
		return m_ptHUDOffset;
	}

	/**
	 * The HUD offset.
	 * 
	 * @param ptHUDOffset
	 */
	public void setHUDOffset(Point ptHUDOffset) {
		m_ptHUDOffset.x = ptHUDOffset.x;
		m_ptHUDOffset.y = ptHUDOffset.y;
	}

	public boolean getIsDirtyLUT() {
		return m_bIsDirtyLUT;
	}

	public void setIsDirtyLUT(boolean bIsDirtyLUT) {
		m_bIsDirtyLUT = bIsDirtyLUT;
	}

	public dlGLTransferFunction.PRESET getPresetTransferFunction() {
		return m_TransferFunctionPreset;
	}

	public void setPresetTransferFunction(dlGLTransferFunction.PRESET preset) {
		m_TransferFunctionPreset = preset;
	}

	/**
	 * Member accessors, etc.
	 */
	public dluVector3i getCoordConversion() {
		return m_vCoordConversion;
	}

	public dluVector3f getCoordConversion3f() {
		return m_vCoordConversion3f;
	}

	public boolean getSupportsReorientation() {
		return m_bSupportsReorientation;
	}

	public void setSupportsReorientation(boolean bSupportsReorientation) {
		m_bSupportsReorientation = bSupportsReorientation;
	}

	public JLayerImage3DOrientation getOrientation() {
		return m_orientation;
	}

	public Point getImageCoords() {
		return m_ptImageCoords;
	}

	/**
	 * Set the 4x4 matrix converting voxel coordinates into the coordinate
	 * system.
	 * 
	 * @param pMatrixCoordinateSystem
	 * @throws Exception
	 *             if the matrix does not have 16 elements.
	 */
	public void setCoordinateSystemTransform(float[] pMatrixCoordinateSystem)
			throws Exception {
		if (pMatrixCoordinateSystem.length != 4 * 4)
			throw new Exception("Matrix must size of 4x4: " + "pMatrixCoordinateSystem.length= "
					+ pMatrixCoordinateSystem.length);
		// The caller's array itself is kept, so later changes to it are visible here.
		m_pMatrixCoordinateSystem = pMatrixCoordinateSystem;
	}

	public float[] getCoordinateSystemTransform() {
		return m_pMatrixCoordinateSystem;
	}

	public void setCoordinateSystemTransformInverse(
			float[] pMatrixCoordinateSystemInverse) throws Exception {
		if (pMatrixCoordinateSystemInverse.length != 4 * 4)
			throw new Exception("Matrix must size of 4x4: " + "pMatrixCoordinateSystem.length= "
					+ pMatrixCoordinateSystemInverse.length);
		m_pMatrixCoordinateSystemInverse = pMatrixCoordinateSystemInverse;
	}

	public float[] getCoordinateSystemTransformInverse() {
		return m_pMatrixCoordinateSystemInverse;
	}

	/**
	 * Return an array object in which image source pixels are stored.
	 * 
	 * @param nIndex
	 *            index to image source.
	 * @return Object, an int[], float[], etc.,
	 */
	public Object getUserPixels(int nIndex) {
		// This throws if nothing has been added at nIndex.
		return m_vUserPixels.get(nIndex);
	}

	/**
	 * Add an object containing image source image pixels.
	 * 
	 * @param pUserPixels
	 *            object of form int[], float[] etc...
	 */
	public void addUserPixels(Object pUserPixels) {
		m_vUserPixels.add(pUserPixels);
	}

	public void setCoordinateSystemDescription(String sCoordinateSystemDescription) {
		m_sCoordinateSystemDescription = sCoordinateSystemDescription;
	}

	public String getCoordinateSystemDescription() {
		return m_sCoordinateSystemDescription;
	}

	public Vector<Annotation> getMetaDataImageFormat() {
		return m_vMetaDataImageFormat;
	}

	public void addMetaDataImageFormat(Annotation annotation) {
		if (annotation == null)
			return;
		m_vMetaDataImageFormat.add(annotation);
	}

	public void setUnitLabel(String sUnitLabel) {
		if (sUnitLabel == null)
			return;
		m_sUnitLabel = sUnitLabel.trim();
	}

	public String getUnitLabel() {
		return m_sUnitLabel;
	}

	public void setShowOrigin(boolean bShowOrigin) {
		m_bShowOrigin = bShowOrigin;
	}

	public boolean getShowOrigin() {
		return m_bShowOrigin;
	}

	public Vector<JMenuItem> getMenuItemPopups() {
		return m_vMenuItemPopups;
	}

	public void addMenuItemPopup(JMenuItem menuItemPopup) {
		if (m_vMenuItemPopups == null)
			m_vMenuItemPopups = new Vector<JMenuItem>();

		m_vMenuItemPopups.add(menuItemPopup);
	}

	public JLayerGUI createLayerGUIFactory() {
		return new JLayerGUI3D(this);
	}

	public Vector<Annotation> getMetaData() {
		ImagePlus imagePlus = getImagePlus();
		if (imagePlus == null)
			return null;

		// The metadata is built once and cached. Later format annotations or image changes do not
		// update it.
		if (m_vMetaData == null) {
			m_vMetaData = new Vector<Annotation>();
			m_vMetaData.add(new Annotation("Name", imagePlus.getTitle()));
			int nSlices = imagePlus.getStackSize();
			Calibration cal = imagePlus.getCalibration();
			if (cal.scaled()) {
				String unit = cal.getUnit();
				String units = cal.getUnits();
				m_vMetaData.add(new Annotation("Dimensions", "" + imagePlus.getWidth() + "x" + imagePlus.getHeight()
						+ "x" + imagePlus.getStackSize()));
				m_vMetaData.add(new Annotation("Physical Dimensions", IJ.d2s(imagePlus.getWidth() * cal.pixelWidth, 2)
						+ "x" + IJ.d2s(imagePlus.getHeight() * cal.pixelHeight, 2) + "x" + IJ.d2s(nSlices * cal.pixelDepth, 2)
						+ " " + units));
				m_vMetaData.add(new Annotation("Voxel size", IJ.d2s(cal.pixelWidth, 3) + "x" + IJ.d2s(cal.pixelHeight, 3) + "x"
						+ IJ.d2s(cal.pixelDepth, 3)));

				// Resolution is the reciprocal of voxel size. For example, 0.5 per pixel gives 2
				// pixels per unit.
				double xResolution = 1.0 / cal.pixelWidth;
				double yResolution = 1.0 / cal.pixelHeight;
				int places = Tools.getDecimalPlaces(xResolution, yResolution);
				if (xResolution == yResolution)
					m_vMetaData.add(new Annotation("Resolution", IJ.d2s(xResolution, places) + " pixels per " + unit));
				else {
					m_vMetaData.add(new Annotation("X Resolution", IJ.d2s(xResolution, places) + " pixels per " + unit));
					m_vMetaData.add(new Annotation("Y Resolution", IJ.d2s(yResolution, places) + " pixels per " + unit));
				}
			} else
				m_vMetaData.add(new Annotation("Dimensions", "" + imagePlus.getWidth() + "x" + imagePlus.getHeight()
						+ "x" + imagePlus.getStackSize()));
			// Bits per pixel is bytes times 8, so a 2-byte image reports 16.
			m_vMetaData.add(new Annotation("Bits per pixel", Integer.toString(imagePlus.getBytesPerPixel() * 8)));

			if (imagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT)
				m_vMetaData.add(new Annotation("Datatype", "float"));
			else
				m_vMetaData.add(new Annotation("Datatype", cal.isSigned16Bit() ? "signed" : "unsigned"));

			m_vMetaData.addAll(getMetaDataImageFormat());
		}

		return m_vMetaData;
	}

	protected void getMetaDataAffineTransformation(Vector<Annotation> vMetaData) {
		try {
			int[] pFormCode = new int[1];
			float[] pMatrix = new float[4 * 4];
			dluVector3f vVoxelScale = new dluVector3f();
			loadAffineTransformationFromNIFTIHeader(pFormCode, pMatrix, vVoxelScale, getImagePlus());

			if (pFormCode[0] > 0) {
				vMetaData.add(new Annotation("sform_code", Integer.toString(pFormCode[0])));
				// Each srow is a row of the column-major matrix: indices 0, 4, 8, 12 for x, and so
				// on.
				vMetaData.add(new Annotation("srow_x", pMatrix[0] + " " + pMatrix[4] + " " + pMatrix[8] + " "
						+ pMatrix[12]));
				vMetaData.add(new Annotation("srow_y", pMatrix[1] + " " + pMatrix[5] + " " + pMatrix[9] + " "
						+ pMatrix[13]));
				vMetaData.add(new Annotation("srow_z", pMatrix[2] + " " + pMatrix[6] + " " + pMatrix[10] + " "
						+ pMatrix[14]));
			}

			pMatrix = null;
			pFormCode = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mouse callback function for the animation.
	 * 
	 * @param e
	 * @param winx
	 * @param winy
	 * @return whether the animation needs to be redisplayed .
	 */
	public boolean mousePressed(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int winx, int winy) {
		boolean bRepaint = false;

		/*
		 * If active, give preference to thumbnails.
		 */
		if (getIsActive()) {
			// Thumbnails get the press only while the layer is active. The first thumbnail that
			// handles it stops the loop and pushes its plane to every linked 3-d layer.
			Iterator iterator = m_vHUDThumbnails.iterator();
			while (iterator.hasNext()) {
				JHUDThumbnail hudThumbnail = (JHUDThumbnail) iterator.next();

				int nAxis = hudThumbnail.getAxis();
				m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
				bRepaint = hudThumbnail.mousePressed(e, nMouseMode, winx, winy, m_planeAxes.getAxisHorizontal(),
						m_planeAxes.getAxisVertical())
						|| bRepaint;
				if (bRepaint) {
					dluVector3f vPlanesNormalized = hudThumbnail.getActivePlaneNormalized();
					setActivePlaneNormalized(vPlanesNormalized.x, vPlanesNormalized.y, vPlanesNormalized.z);

					/*
					 * Update all image planes in link group.
					 */
					Iterator<dlCLinkedObject> iteratorLink = getLinkedObjectList().iterator();
					// The layer itself is skipped, because it has already been updated above.
					while (iteratorLink.hasNext()) {
						dlCLinkedObject linkedObject = iteratorLink.next();

						if (linkedObject == this)
							continue;

						if (linkedObject instanceof JLayerImage3D) {
							JLayerImage3D layer3d = (JLayerImage3D) linkedObject;
							layer3d.setActivePlaneNormalized(vPlanesNormalized.x, vPlanesNormalized.y, vPlanesNormalized.z);
						}
					}

					break;
				}
			}
		}

		/* The base layer always handles the event as well. */
		if (super.mousePressed(e, nMouseMode, winx, winy) || bRepaint)
			bRepaint = true;

		return bRepaint;
	}

	/**
	 * Mouse dragged.
	 * 
	 * @param e
	 * @param winx
	 * @param winy
	 * @return whether the animation needs to be redisplayed.
	 */
	public boolean mouseDragged(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int dx, int dy, int winx, int winy,
			int viewportx, int viewporty) {
		boolean bRepaint = false;

		/* Was drag done inside our HUD? */
		Iterator iterator = m_vHUDThumbnails.iterator();
		while (iterator.hasNext()) {
			JHUDThumbnail hudPlane = (JHUDThumbnail) iterator.next();

			int nAxis = hudPlane.getAxis();
			m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
			bRepaint = hudPlane.mouseDragged(e, nMouseMode, dx, dy, winx, winy, m_planeAxes.getAxisHorizontal(),
					m_planeAxes.getAxisVertical());

			if (bRepaint) {
				// When the HUD handles a drag, the base layer still receives it. Otherwise the
				// base layer gets the drag below.
				bRepaint |= super.mouseDragged(e, nMouseMode, dx, dy, winx, winy, viewportx, viewporty);

				dluVector3f vPlanesNormalized = hudPlane.getActivePlaneNormalized();
				setActivePlaneNormalized(vPlanesNormalized.x, vPlanesNormalized.y, vPlanesNormalized.z);

				break;
			}

		}

		if (!bRepaint)
			bRepaint = super.mouseDragged(e, nMouseMode, dx, dy, winx, winy, viewportx, viewporty);

		return bRepaint;
	}

	/**
	 * Mouse button clicked.
	 * 
	 * @param e
	 * @param winx
	 * @param winy
	 * @return
	 */
	public boolean mouseClicked(MouseEvent e, JLayer.MOUSEMODE nMouseMode, int winx, int winy) {
		boolean bRepaint = false;

		Iterator iterator = m_vHUDThumbnails.iterator();
		while (iterator.hasNext()) {
			JHUDThumbnail hudThumbnail = (JHUDThumbnail) iterator.next();

			bRepaint = hudThumbnail.mouseClicked(e, nMouseMode, winx, winy);
			if (bRepaint) {
				// The base class gets the click, but its return value is ignored once a thumbnail
				// has taken it. The clicked thumbnail's axis becomes active here and in every
				// linked 3-d layer.
				super.mouseClicked(e, nMouseMode, winx, winy);

				setActiveAxis(hudThumbnail.getAxis());

				/*
				 * Update all image planes in link group.
				 */
				Iterator<dlCLinkedObject> iteratorLink = getLinkedObjectList().iterator();
				while (iteratorLink.hasNext()) {
					dlCLinkedObject linkedObject = iteratorLink.next();

					if (linkedObject == this)
						continue;

					if (linkedObject instanceof JLayerImage3D) {
						JLayerImage3D layer3d = (JLayerImage3D) linkedObject;
						layer3d.setActiveAxis(hudThumbnail.getAxis());
					}
				}
				break;
			}
		}

		if (!bRepaint)
			bRepaint = super.mouseClicked(e, nMouseMode, winx, winy);

		return bRepaint;
	}

	public boolean popupTriggered(JPopupMenu popupMenu) {
		// The menu items are created once and reused in every popup.
		if (getMenuItemPopups() == null) {
			JMenuItem menuItem = new JMenuItem("Search for images at this location");
			menuItem.addActionListener(new ActionListenerPopup3D());
			menuItem.setActionCommand(ACTIONCOMMAND_IMAGES);
			addMenuItemPopup(menuItem);

			menuItem = new JMenuItem("Search for structures at this location");
			menuItem.addActionListener(new ActionListenerPopup3D());
			menuItem.setActionCommand(ACTIONCOMMAND_STRUCTURES);
			addMenuItemPopup(menuItem);

			menuItem = new JMenuItem("Search for genes at this location");
			menuItem.addActionListener(new ActionListenerPopup3D());
			menuItem.setActionCommand(ACTIONCOMMAND_GENES);
			addMenuItemPopup(menuItem);
		}

		Iterator<JMenuItem> iterator = getMenuItemPopups().iterator();
		while (iterator.hasNext()) {
			JMenuItem menuItem = iterator.next();
			popupMenu.add(menuItem);
		}

		return true;
	}

	public boolean getMouseMode(JLayer.UserMode userMode, MouseEvent e, int winx, int winy) {
		Iterator iterator = m_vHUDThumbnails.iterator();
		while (iterator.hasNext()) {
			JHUDThumbnail hudThumbnail = (JHUDThumbnail) iterator.next();
			// A point inside any thumbnail switches the mouse to CUSTOM mode, so the HUD handlers
			// above get the events.
			if (hudThumbnail.isInside(winx, winy)) {
				userMode.setMouseModeSub(JLayer.MOUSEMODE.CUSTOM);
				return true;
			}
		}
		return false;
	}

	public void reshape(GL gl, int w, int h) {
		/*
		 * Arrange thumbnails vertically, starting at the top-left corner.
		 */
		int x = m_ptHUDOffset.x;
		// y is measured upward, so thumbnails are stacked down from the top. For example, h = 600
		// with offset 8 and 200-px thumbnails puts their origins at y = 392 and 192.
		int y = h - m_ptHUDOffset.y;

		/* Optional padding */
		int nPadding = 0;
		for (int i = 0; i < m_vHUDThumbnails.size(); i++) {
			JHUDThumbnail hudThumbnail = m_vHUDThumbnails.get(i);
			y -= hudThumbnail.getDimensions().y;
			hudThumbnail.setOrigin(x, y);
			y -= nPadding;
		}
	}

	/**
	 * Open a new image.
	 * 
	 * @param gl
	 * @param object
	 */
	public void load(GL gl, mbObject object) throws MalformedURLException, FileNotFoundException, UnknownHostException,
			IOException, DataFormatException, mbObjectException, GLException, Exception {
		// Only FileObject and Volume3D are supported; any other type throws.
		if (object instanceof FileObject)
			loadFromFile(gl, (FileObject) object);
		else if (object instanceof Volume3D)
			loadFromVolume3D(gl, (Volume3D) object);
		else
			throw new mbObjectException("Unsupported mbObject type " + object.getTypeDescription());
	}

	/*
	 * Fill in the 3 indexed direction image textures.
	 */
	protected void initVirtualTexturesORIG(dlLayerImage2D layerImage2D, ImagePlus imagePlus, GLPixelFormat glPixelFormat) {
		dlGLTexture3DParameters texture3DParameters = new dlGLTexture3DParameters();
		TextureData texData = null;

		/* Axial (X) planes */
		texData = getTextureDataFromPixelFormat(glPixelFormat, imagePlus.getWidth(), imagePlus.getStackSize(), null, null);
		layerImage2D.addTexture(0, texData, texture3DParameters);
		layerImage2D.setVirtualSliceCount(0, imagePlus.getHeight());
		layerImage2D.setTextureIndex(0, imagePlus.getHeight() / 2);

		/* Coronal (Y) planes */
		texData = getTextureDataFromPixelFormat(glPixelFormat, imagePlus.getHeight(), imagePlus.getStackSize(), null, null);
		layerImage2D.addTexture(1, texData, texture3DParameters);
		layerImage2D.setVirtualSliceCount(1, imagePlus.getWidth());
		layerImage2D.setTextureIndex(1, imagePlus.getWidth() / 2);

		/* Sagittal (Z) planes */
		texData = getTextureDataFromPixelFormat(glPixelFormat, imagePlus.getWidth(), imagePlus.getHeight(), null, null);
		layerImage2D.addTexture(2, texData, texture3DParameters);
		layerImage2D.setVirtualSliceCount(2, imagePlus.getStackSize());
		layerImage2D.setTextureIndex(2, imagePlus.getStackSize() / 2);
	}

	protected void initVirtualTextures(dlLayerImage2D layerImage2D, ImagePlus imagePlus, GLPixelFormat glPixelFormat) {
		dlGLTexture3DParameters texture3DParameters = new dlGLTexture3DParameters();

		/* Placeholder textures for all three axes */
		TextureData texData = null;
		// One zero-size placeholder is shared by all three axes. updateVirtualTexturesOrientation
		// replaces each with a correctly sized texture.
		texData = getTextureDataFromPixelFormat(glPixelFormat, 0, 0, null, null);
		layerImage2D.addTexture(0, texData, texture3DParameters);
		layerImage2D.addTexture(1, texData, texture3DParameters);
		layerImage2D.addTexture(2, texData, texture3DParameters);

		m_vActivePlaneNormalized.x = m_vActivePlaneNormalized.y = m_vActivePlaneNormalized.z = 0.5f;

		/* Create the TextureSlices for all three axes. */
		GLContext glContext = GLContext.getCurrent();
		// GL work below needs a context current on this thread.
		if (glContext == null)
			throw new RuntimeException("initVirtualTextures(): no current GL context");
		GL gl = glContext.getGL();
		updateVirtualTexturesOrientation(gl, layerImage2D, imagePlus, glPixelFormat);
	}

	/**
	 * Update the textures of all three axes given a new orientation of the
	 * image. This is expensive (re-creation of the image slice textures).
	 * 
	 * @param gl
	 * @param layerImage2D
	 * @param imagePlus
	 * @param glPixelFormat
	 * @return always false.
	 */
	public boolean updateVirtualTexturesOrientation(GL gl, dlLayerImage2D layerImage2D, ImagePlus imagePlus,
			GLPixelFormat glPixelFormat) {
		int nWidth = 0, nHeight = 0, nTextureSliceCount = 0;
		TextureData texData = null;

		dlGLTexture3DParameters texture3DParameters = new dlGLTexture3DParameters();
		for (int nAxis = 0; nAxis < 3; nAxis++) {
			/*
			 * Convert from orthogonal plane to DICOM plane (e.g., (CS) remapped
			 * to (+I-S+R)).
			 */
			m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);

			/* The other axes to index */
			nWidth = (int) getAxisDimension(Math.abs(m_planeAxes.getAxisHorizontal()), imagePlus, false);
			nHeight = (int) getAxisDimension(Math.abs(m_planeAxes.getAxisVertical()), imagePlus, false);

			/* The current index */
			int nTextureIndex = 0;
			int nAxisNormal = m_orientation.getNormalAxisFromOrthogonalPlane(m_planeAxes.getAxisHorizontal(),
					m_planeAxes.getAxisVertical());
			switch (nAxisNormal) {
			case 1:
				// One slice per plane along the normal; 0..1 spans the first to the last plane, and
				// the index is truncated. For example, width 256 at 0.5 gives 255 × 0.5 = 127.5, so
				// index 127. If the normal is outside 1..3, the count from the previous pass is kept
				// and the index is 0.
				nTextureSliceCount = imagePlus.getWidth();
				nTextureIndex = (int) ((nTextureSliceCount - 1) * m_vActivePlaneNormalized.x);
				break;
			case 2:
				nTextureSliceCount = imagePlus.getHeight();
				nTextureIndex = (int) ((nTextureSliceCount - 1) * m_vActivePlaneNormalized.y);
				break;
			case 3:
				nTextureSliceCount = imagePlus.getStackSize();
				nTextureIndex = (int) ((nTextureSliceCount - 1) * m_vActivePlaneNormalized.z);
				break;
			}

			/*
			 * We only replace curren ImagePlus' main texture, leaving the
			 * dlLayerImage2D virtual textures (the other planes) alone.
			 */
			texData = getTextureDataFromPixelFormat(glPixelFormat, nWidth, nHeight, null, null);
			// setTexture returns the replaced slice. Only then is the old texture freed and the
			// slice count and index updated.
			dlLayerImage2D.TextureSlice textureSlice = layerImage2D.setTexture(nAxis, getVirtualTextureIndex(nAxis),
					texData, texture3DParameters);
			if (textureSlice != null) {
				/* Delete old texture. */
				textureSlice.dispose(gl);

				/* Update slices, remember slice index. */
				layerImage2D.setVirtualSliceCount(nAxis, nTextureSliceCount);
				layerImage2D.setTextureIndex(nAxis, nTextureIndex);
			}
		}

		return false;
	}

	protected float getAxisDimension(int nAxis, ImagePlus imagePlus, boolean bScaleToPixels) {
		float fDim = 0;
		// Axis 1 is width, 2 is height and 3 is stack depth. Any other value yields 0.
		switch (nAxis) {
		case 1:
			fDim = imagePlus.getWidth();
			break;
		case 2:
			fDim = imagePlus.getHeight();
			break;
		case 3:
			fDim = imagePlus.getStackSize();
			break;
		default:
			break;
		}

		if (bScaleToPixels)
			fDim *= getAxisScaleToImagePixel(nAxis);

		return fDim;
	}

	protected float getAxisScaleToImagePixel(int nAxis) {
		switch (nAxis) {
		case 1:
			return m_vScaleImageToPixel.x;
		case 2:
			return m_vScaleImageToPixel.y;
		case 3:
			return m_vScaleImageToPixel.z;
		default:
			break;
		}

		return 0;
	}

	/**
	 * Thumbnails, etc. need update of physical-to-image scaling .
	 */
	protected void updateThumbnails() {
		/*
		 * Redux thumbnail: fit to width of thumb.
		 */
		Iterator iterator = m_vHUDThumbnails.iterator();
		while (iterator.hasNext()) {
			JHUDThumbnail hudThumbnail = (JHUDThumbnail) iterator.next();

			int nAxis = hudThumbnail.getAxis();
			m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
			int nAxisHorizontal = Math.abs(m_planeAxes.getAxisHorizontal());
			int nAxisVertical = Math.abs(m_planeAxes.getAxisVertical());
			float fWidth = getAxisDimension(nAxisHorizontal, getImagePlus(), true);
			float fHeight = getAxisDimension(nAxisVertical, getImagePlus(), true);
			// The aspect ratio is physical width over height. For example, 256 px × 0.5 against
			// 128 px × 1.0 gives 1.0.
			float fAspectRatio = (float) fWidth / fHeight;
			hudThumbnail.setOriginOffset(hudThumbnail.getDimensions().x, hudThumbnail.getDimensions().y, fAspectRatio);
		}
	}

	/**
	 * Orient scale bar to currently active axis.
	 * 
	 * @param nAxis
	 */
	protected void updateScaleImageToPixel(int nAxis) {
		/*
		 * Orient textobject scale factor to orientation index.
		 */
		m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
		int nAxisHorizontal = Math.abs(m_planeAxes.getAxisHorizontal());
		int nAxisVertical = Math.abs(m_planeAxes.getAxisVertical());
		// Only the absolute axis selects a scale, because the sign just mirrors direction.
		float x = getAxisScaleToImagePixel(nAxisHorizontal);
		float y = getAxisScaleToImagePixel(nAxisVertical);
		setScaleImageToPixel(x, y);
	}

	protected void loadFromFile(GL gl, FileObject fileObject) throws MalformedURLException, FileNotFoundException,
			UnknownHostException, IOException, DataFormatException, GLException, Exception {
		String sFile = fileObject.getFullPathFileName();
		ImagePlus imagePlus = mbManagerIO.getInstance().open(sFile);
		// The image is stored even when it fails validation and loading stops.
		setImagePlus(imagePlus);
		if (!isValidImagePlus(imagePlus))
			return;
		loadFromImagePlus(gl, imagePlus);

		setName(new File(sFile).getName());
		m_mbObject = fileObject;

		/* Create color LUT preset "shader" (done once only) */
		if (getTransferFunction1D() == null) {
			// The transfer function and shader are created only once per layer. The shader is
			// built only if the required extensions are present.
			setTransferFunction1D(new dlGLTransferFunction(255));
			dlGLTexture3DParameters glTextureParams = new dlGLTexture3DParameters();
			getTransferFunction1D().LoadTransferFuncTexture(gl, glTextureParams);
			getTransferFunction1D().SetPresetTransferFunc(getPresetTransferFunction());
			getTransferFunction1D().UpdateTransferFuncTexels();
			getTransferFunction1D().UpdateTransferFuncToVideoMemory(gl);

			/* Create contrast/brightness/rescale shader. */
			if (getTransferFunction1D() != null) {
				Vector<Integer> vShaders = new Vector<Integer>();

				if (CheckOpenGLExtensions(gl)) {
					String sFileName = "image2d_LUT_contrast_brightness.vert";
					String sResource = "/talraRix/resources/shaders/" + sFileName;
					int nShaderVert = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl,
							GL.GL_VERTEX_SHADER, sResource, 0);
					vShaders.add(nShaderVert);

					sFileName = "image2d_LUT_contrast_brightness.frag";
					sResource = "/talraRix/resources/shaders/" + sFileName;
					nShaderVert = dlGLUShaderProgramManager.getInstance().CreateShaderFromResource(gl,
							GL.GL_FRAGMENT_SHADER, sResource, 0);
					vShaders.add(nShaderVert);

					setShaderProgram(dlGLUShaderProgramManager.getInstance().CreateProgram(gl,
							"image2d_LUT_contrast_brightness", vShaders));
				}

			}
		}
	}

	/**
	 * Open image from URL.
	 * 
	 * @param gl
	 * @param volume3D
	 *            storing the URL.
	 */
	public void loadFromVolume3D(GL gl, Volume3D volume3D) throws MalformedURLException, FileNotFoundException,
			UnknownHostException, IOException, DataFormatException, GLException {
		HashMap<Volume3D.URL_TYPES, Vector<String>> hmURLs = volume3D.getHashmapURLs();
		Vector<String> vURLs = hmURLs.get(Volume3D.URL_TYPES.VOL3D);
		if (vURLs == null || vURLs.size() == 0)
			throw new MalformedURLException("Volume3D object " + volume3D.getName() + " has no VOL3D URLs.");

		// Only the first VOL3D URL is opened, from the download cache if it has a copy.
		String sURL = vURLs.get(0);
		System.err.println("JLayerImage3D::loadFromVolume3D(): sURL= " + sURL);
		ImagePlus imagePlus = null;

		/*
		 * Check the download cache first, otherwise open the URL directly.
		 */
		String cachedImage = mbDownloadManager.getInstance().get(sURL);
		if (cachedImage != null) {
			imagePlus = mbManagerIO.getInstance().open(cachedImage);
		} else {
			imagePlus = mbManagerIO.getInstance().open(sURL);
		}

		setImagePlus(imagePlus);

		loadFromImagePlus(gl, imagePlus);

		String sName = volume3D.getName() + " (" + volume3D.getSourceDescription() + ")";
		setName(sName);
		m_mbObject = volume3D;
	}

	protected void loadFromImagePlus(GL gl, ImagePlus imagePlus) throws GLException {
		/*
		 * Set integer intensity rescale scale and bias.
		 */
		ImagePlusHelper.calcPixelTransferScaleBias(imagePlus);
		setPixelTransferScale((Float) imagePlus.getProperty("integer_type_pixel_scale_normalized"));
		setPixelTransferBias((Float) imagePlus.getProperty("integer_type_pixel_bias_normalized"));
		// The format is stored here and read back just below.
		setGLPixelFormat(imagePlus, getGLPixelFormatFromImagePlus(imagePlus.getType(), imagePlus.getBytesPerPixel()));

		/* Double-check. */
		GLPixelFormat pixelFormat = getGLPixelFormat(imagePlus);
		if (pixelFormat == null)
			throw new GLException("Unknown/unhandled pixel format for " + imagePlus.getTitle());

		/* Initialize the textures. */
		setGLTexture3DParameters(imagePlus, new dlGLTexture3DParameters());
		// This needs a current GL context (it throws otherwise) and resets the active plane to the
		// middle of the volume.
		initVirtualTextures(this, imagePlus, pixelFormat);

		/* Physical image size. */
		Calibration cal = imagePlus.getCalibration();
		// This is voxel size times pixels per millimeter. For example, 0.5 at 4 gives 2.0. It must
		// be set before setActiveAxis and updateThumbnails, which read these factors.
		m_vScaleImageToPixel.x = (float) (cal.pixelWidth * dlLayer.getPixelsPerMillimeter());
		m_vScaleImageToPixel.y = (float) (cal.pixelHeight * dlLayer.getPixelsPerMillimeter());
		m_vScaleImageToPixel.z = (float) (cal.pixelDepth * dlLayer.getPixelsPerMillimeter());

		/* Thumbnails, animation window etc. working with ortogonal planes. */
		setActiveAxis(getActiveAxis());

		/* Thumbnails HUD */
		if (m_vHUDThumbnails.size() == 0) {
			m_vActivePlaneNormalized.x = m_vActivePlaneNormalized.y = m_vActivePlaneNormalized.z = 0.5f;

			/*
			 * Starting point; dim will be adjusted in resize layout callback.
			 */
			Point dim = new Point(200, 200);
			// Axes 0..3 are tried, and the fourth thumbnail is created only if a texture exists
			// for it.
			for (int nAxis = 0; nAxis < 4; nAxis++) {
				dlLayerImage2D.TextureSlice textureSlice = getTexture(nAxis, 0);
				if (textureSlice != null) {
					float fAspectRatio = 1.0f;
					String sText = "";
					m_vHUDThumbnails.add(new JHUDThumbnail(nAxis, 0, 0, dim.x, dim.y, fAspectRatio,
							m_vActivePlaneNormalized, sText));
				}
			}
			updateThumbnails();
		}

		/*
		 * Reference photo and volume pixel data.
		 */
		addUserPixels(ImagePlusHelper.allocatePixelArray(imagePlus));

		/*
		 * Orientation from the NIFTI header.
		 */
		try {
			int[] pFormCode =
			{
					0, 0
			};
			float[] pMatrix = new float[4 * 4];
			dluVector3f vVoxelScale = new dluVector3f(1, 1, 1);
			loadAffineTransformationFromNIFTIHeader(pFormCode, pMatrix, vVoxelScale, imagePlus);
			if (pFormCode[0] > 0) {
				/*
				 * Handles to P-A coordinate transform
				 */
				setCoordinateSystemTransform(pMatrix);

				/*
				 * Inverse of coordinate P-A transfom into image voxel
				 * coordinates.
				 */
				double pMatrixDouble[] = new double[4 * 4];
				for (int j = 0; j < 4; j++)
					for (int i = 0; i < 4; i++)
						pMatrixDouble[i + j * 4] = (double) pMatrix[i + j * 4];
				// The bottom-right element is forced to 1 so the matrix is a proper homogeneous
				// affine transform before it is inverted.
				pMatrixDouble[3 * 4 + 3] = 1.0;
				// Jama's Matrix(double[], m) reads the array as column-packed, which matches the
				// column-major OpenGL layout of pMatrix, so no reordering is needed before
				// inverting.
				Matrix matrix = new Matrix(pMatrixDouble, 4);
				// Jama's inverse() throws a RuntimeException for a singular matrix. The catch
				// below handles it, after the forward transform has already been stored but before
				// the inverse is set.
				Matrix matrixInverse = matrix.inverse();
				// The row-packed copy of the transpose equals the column-packed inverse, so
				// pMatrixInverse keeps the same column-major layout as pMatrix.
				pMatrixDouble = matrixInverse.transpose().getRowPackedCopy();
				float[] pMatrixInverse = new float[4 * 4];
				for (int i = 0; i < 4 * 4; i++)
					pMatrixInverse[i] = (float) pMatrixDouble[i];
				setCoordinateSystemTransformInverse(pMatrixInverse);

				boolean bDebug = System.getProperty("DEBUG_MBAT") != null;
				if (bDebug) {
					System.err.print("JLayerImage3D::loadFromImagePlus(): pMatrixInverse[0]= ");
					printNiftiRow(pMatrixInverse, 0);

					System.err.print("JLayerImage3D::loadFromImagePlus(): pMatrixInverse[1]= ");
					printNiftiRow(pMatrixInverse, 1);

					System.err.print("JLayerImage3D::loadFromImagePlus(): pMatrixInverse[2]= ");
					printNiftiRow(pMatrixInverse, 2);

					System.err.print("JLayerImage3D::loadFromImagePlus(): pMatrixInverse[3]= ");
					printNiftiRow(pMatrixInverse, 3);
				}

				// The orientation base keeps only the rotation/scale part. Indices 12, 13 and 14
				// (the offset column) are zeroed below, and [15] is set to 1.
				float[] pOrientationBase = new float[4 * 4];
				for (int i = 0; i < 4 * 4; i++)
					pOrientationBase[i] = pMatrix[i];
				pOrientationBase[3 * 4 + 2] = 0.f;
				pOrientationBase[3 * 4 + 1] = 0.f;
				pOrientationBase[3 * 4 + 0] = 0.f;
				pOrientationBase[3 * 4 + 3] = 1.f;
				getOrientation().setMatrixOrientationBase(pOrientationBase);
				getOrientation().orientationReset();

				/*
				 * Set coordinate transformation parameter strings.
				 */
				if (pFormCode[1] == 1 && cal != null && cal.scaled())
					setUnitLabel(cal.getUnits());
			}
		} catch (Exception e) {
			// If any step of header parsing fails, the image is still shown. Whatever transform
			// was set before the failure stays in place, and drawAnnotationInImageSpace skips
			// drawing while the inverse is null.
			System.err.println("JLayerImage3D::loadFromImagePlus(): error loading affine transformation data from header.");
			e.printStackTrace();
		}
	}

	protected boolean isValidImagePlus(ImagePlus imagePlus) {
		return true;
	}

	/**
	 * Extract the affine transformation from the metadata read in from a NIFTI
	 * header structure. The header values found are added to the image format
	 * meta data.
	 * 
	 * @param pFormCode
	 *            the integer array containing [0] > 0 if a valid
	 *            transformation.
	 * @param pMatrix
	 *            4x4 affine transform matrix.
	 * @param vVoxelScale
	 *            the voxel size stored in 'pixdim'.
	 * @param imagePlus
	 *            the image to extract the affine transformation information
	 *            from.
	 * 
	 * @throws NoSuchFieldException
	 *             if missing or differently named 'quatern_b' field.
	 * @throws SecurityException
	 * @throws IllegalAccessException
	 */
	public void loadAffineTransformationFromNIFTIHeader(int[] pFormCode, float[] pMatrix, dluVector3f vVoxelScale,
			ImagePlus imagePlus) throws NoSuchFieldException, SecurityException, IllegalAccessException {
		// This method leaves pMatrix as identity and pFormCode[0] unchanged unless a header is
		// found. The qform takes precedence, and the sform is used only when qform_code is not
		// positive. pFormCode[1] is 1 for the qform path and 0 for the sform path.
		if (pFormCode.length < 1 || pMatrix.length < 16)
			return;

		/* Zero-based voxel coordinates */
		dlUtils.dluSetMatrixIdentity(pMatrix);

		boolean bDebug = System.getProperty("DEBUG_MBAT") != null;

		// The header is read by reflection from the image's "nifti" property. Without that
		// property, pMatrix stays identity and pFormCode is left as the caller passed it.
		Object obj = imagePlus.getProperty("nifti");
		if (obj != null) {
			Class<?> c = obj.getClass();

			Field qFormCode = c.getDeclaredField("qform_code");
			if (qFormCode != null) {
				pFormCode[0] = qFormCode.getShort(obj); // hdr.qform_code;
				if (pFormCode[0] > 0) {
					if (bDebug)
						System.err.println("JLayerImage3D::readNIFTIHeader(): qform_code= " + pFormCode[0]);
					// This marks the qform path. loadFromImagePlus takes the calibration unit
					// label only when this flag is 1.
					pFormCode[1] = 1;

					/*
					 * Get rotation quaternion (+ offset).
					 */
					float q_b = getNiftiFloatData(c, obj, "quatern_b");
					float q_c = getNiftiFloatData(c, obj, "quatern_c");
					float q_d = getNiftiFloatData(c, obj, "quatern_d");
					float qoffset_x = getNiftiFloatData(c, obj, "qoffset_x");
					float qoffset_y = getNiftiFloatData(c, obj, "qoffset_y");
					float qoffset_z = getNiftiFloatData(c, obj, "qoffset_z");
					if (bDebug) {
						System.err.println("JLayerImage3D::readNIFTIHeader(): quaternion= (" + q_b + ", " + q_c + "," + q_d
								+ ")");
						System.err.println("JLayerImage3D::readNIFTIHeader(): qoffset= (" + qoffset_x + ", " + qoffset_y
								+ "," + qoffset_z + ")");
					}

					/*
					 * Add as meta-data strings.
					 */
					addMetaDataImageFormat(new Annotation("qform_code", Integer.toString(pFormCode[0])));
					addMetaDataImageFormat(new Annotation("quatern_b", Float.toString(q_b)));
					addMetaDataImageFormat(new Annotation("quatern_c", Float.toString(q_c)));
					addMetaDataImageFormat(new Annotation("quatern_d", Float.toString(q_d)));
					addMetaDataImageFormat(new Annotation("qoffset_x", Float.toString(qoffset_x)));
					addMetaDataImageFormat(new Annotation("qoffset_y", Float.toString(qoffset_y)));
					addMetaDataImageFormat(new Annotation("qoffset_z", Float.toString(qoffset_z)));

					/*
					 * Get the voxel scale factors from the pixdim array.
					 */
					float qfac = 1.0f;
					Field fPixDim = c.getDeclaredField("pixdim");
					if (fPixDim != null && fPixDim.getType().isArray()) {
						float[] pArray = (float[]) fPixDim.get(obj);
						if (pArray[0] < 0.0f)
							qfac = -1.0f;

						/*
						 * Voxel uniform scaling factor storage location
						 * selectable.
						 */
						if (pArray.length == 4 * 2 && vVoxelScale != null) {
							// Voxel sizes are taken only from an 8-element pixdim array. Otherwise
							// vVoxelScale keeps the caller's value: (1,1,1) in loadFromImagePlus,
							// or a default-constructed vector in getMetaDataAffineTransformation.
							vVoxelScale.x = (float) pArray[1];
							vVoxelScale.y = (float) pArray[2];
							vVoxelScale.z = qfac * (float) pArray[3];

							addMetaDataImageFormat(new Annotation("qfac", Float.toString(qfac)));

							if (bDebug)
								System.err.println("JLayerImage3D::readNIFTIHeader(): vVoxelScale= (" + vVoxelScale.x + ", "
										+ vVoxelScale.y + "," + vVoxelScale.z + ") qfac=" + qfac);
						}
					}

					/*
					 * Calculate rotation scale matrix from quaternion.
					 */
					float q_a = (float) Math.sqrt(1.0f - (q_b * q_b + q_c * q_c + q_d * q_d));

					// Column-major ordering for the OpenGL 4x4 matrix.
					pMatrix[0] = q_a * q_a + q_b * q_b - q_c * q_c - q_d * q_d;
					// Entries are stored as pMatrix[row + col * 4], so column 3 (indices 12, 13,
					// 14) holds the offset. q_a is derived above from the unit-length constraint
					// q_a² + q_b² + q_c² + q_d² = 1. If b² + c² + d² exceeds 1, the square root
					// gives NaN.
					pMatrix[0 + 1 * 4] = 2.0f * q_b * q_c - 2.0f * q_a * q_d;
					pMatrix[0 + 2 * 4] = 2.0f * q_b * q_d + 2.0f * q_a * q_c;
					pMatrix[0 + 3 * 4] = qoffset_x;

					pMatrix[1] = 2.0f * q_b * q_c + 2.0f * q_a * q_d;
					pMatrix[1 + 4] = q_a * q_a + q_c * q_c - q_b * q_b - q_d * q_d;
					pMatrix[1 + 2 * 4] = 2.0f * q_c * q_d - 2.0f * q_a * q_b;
					pMatrix[1 + 3 * 4] = qoffset_y;

					pMatrix[2] = 2.0f * q_b * q_d - 2.0f * q_a * q_c;
					pMatrix[2 + 4] = 2.0f * q_c * q_d + 2.0f * q_a * q_b;
					pMatrix[2 + 2 * 4] = q_a * q_a + q_d * q_d - q_c * q_c - q_b * q_b;
					pMatrix[2 + 3 * 4] = qoffset_z;

					/*
					 * Scale the matrix by the voxel scale factor.
					 */
					for (int i = 0; i < 3; i++) {
						pMatrix[i] *= vVoxelScale.x;
						pMatrix[i + 4] *= vVoxelScale.y;
						pMatrix[i + 2 * 4] *= vVoxelScale.z;
					}

					if (bDebug) {
						System.err.print("JLayerImage3D::readNIFTIHeader(): pMatrix[0]= ");
						printNiftiRow(pMatrix, 0);

						System.err.print("JLayerImage3D::readNIFTIHeader(): pMatrix[1]= ");
						printNiftiRow(pMatrix, 1);

						System.err.print("JLayerImage3D::readNIFTIHeader(): pMatrix[2]= ");
						printNiftiRow(pMatrix, 2);

						System.err.print("JLayerImage3D::readNIFTIHeader(): pMatrix[3]= ");
						printNiftiRow(pMatrix, 3);
					}
				}
			}

			/*
			 * Valid qform found.
			 */
			if (pFormCode[0] > 0)
				return;

			// On the sform path the marker is cleared, so the unit label is not taken from the
			// calibration.
			pFormCode[1] = 0;
			Field fFormCode = c.getDeclaredField("sform_code");
			if (fFormCode != null) {
				pFormCode[0] = fFormCode.getShort(obj); // hdr.sform_code;
				if (bDebug)
					System.err.println("JLayerImage3D::readNIFTIHeader(): sform_code= " + pFormCode[0]);

				if (pFormCode[0] > 0) {
					// Each srow fills row r of the column-major matrix. The annotations below read
					// it back at indices r, r+4, r+8 and r+12.
					getNiftiRowData(c, obj, "srow_x", pMatrix, 0);
					getNiftiRowData(c, obj, "srow_y", pMatrix, 1);
					getNiftiRowData(c, obj, "srow_z", pMatrix, 2);
					// Here the voxel scale is read from the matrix diagonal rather than from
					// pixdim.
					vVoxelScale.x = pMatrix[0];
					vVoxelScale.y = pMatrix[1 + 4];
					vVoxelScale.z = pMatrix[2 + 2 * 4];

					/*
					 * Add as meta-data strings.
					 */
					addMetaDataImageFormat(new Annotation("sform_code", Integer.toString(pFormCode[0])));
					addMetaDataImageFormat(new Annotation("srow_x", pMatrix[0] + " " + pMatrix[0 + 4] + " "
							+ pMatrix[0 + 2 * 4] + " " + pMatrix[0 + 3 * 4]));
					addMetaDataImageFormat(new Annotation("srow_y", pMatrix[1] + " " + pMatrix[1 + 4] + " "
							+ pMatrix[1 + 2 * 4] + " " + pMatrix[1 + 3 * 4]));
					addMetaDataImageFormat(new Annotation("srow_z", pMatrix[2] + " " + pMatrix[2 + 4] + " "
							+ pMatrix[2 + 2 * 4] + " " + pMatrix[2 + 3 * 4]));

					if (bDebug) {
						System.err.print("JLayerImage3D::readNIFTIHeader(): srow_x= ");
						printNiftiRow(pMatrix, 0);

						System.err.print("JLayerImage3D::readNIFTIHeader(): srow_y= ");
						printNiftiRow(pMatrix, 1);

						System.err.print("JLayerImage3D::readNIFTIHeader(): srow_z= ");
						printNiftiRow(pMatrix, 2);
					}
				}
			}
		}
	}

	protected void getNiftiRowData(Class<?> c, Object obj, String sRowName, float[] pTarget, int nOffset)
			throws NoSuchFieldException, IllegalAccessException {
		Field fRow = c.getDeclaredField(sRowName);
		if (fRow != null && fRow.getType().isArray()) {
			float[] pArray = (float[]) fRow.get(obj);
			dlUtils.dluSetMatrixRow(pTarget, pArray, nOffset); // 4x4 matrix
																	// components
		}
	}

	protected float getNiftiFloatData(Class<?> c, Object obj, String sFieldName) throws NoSuchFieldException,
			IllegalAccessException {
		Field fField = c.getDeclaredField(sFieldName);
		return fField.getFloat(obj);
	}

	protected void printNiftiRow(float[] pRow, int nOffset) {
		for (int i = 0; i < 4; i++)
			System.err.print(pRow[nOffset + i * 4] + " ");
		System.err.println();
	}

	/**
	 * Return the layer data in the requested format.
	 * 
	 * @return the ImagePlus for IMAGEPLUS, otherwise null.
	 */
	public Object convertToDataFormat(JLayer.DATAFORMAT dataFormat) {
		switch (dataFormat) {
		case IMAGEPLUS:
			return getImagePlus();
		default:
			return null;
		}
	}

	/*
	 * Event callbacks
	 */

	/**
	 * Specify a new axis for the three planes (axial, coronal, sagittal, but
	 * maybe in a differnt orientation after reslicing) to be drawn from.
	 * 
	 * @param nAxis
	 *            (0,1,2)
	 */
	public void setActiveAxis(int nAxis) {
		// The scale-bar factors are switched to the new plane before the base class changes the
		// axis.
		updateScaleImageToPixel(nAxis);

		super.setActiveAxis(nAxis);
	}

	public void setActiveTextureIndex(int nIndex) {
		super.setActiveTextureIndex(nIndex);

		/* Update active plane */
		updateActivePlaneNormalized(getActiveAxis());
	}

	public void setTextureIndex(int nAxis, int nIndex) {
		// Indices are clamped to 0..count − 1, so 300 with 256 textures becomes 255. With a count
		// of 0, the index ends up as -1.
		if (nIndex < 0)
			nIndex = 0;
		else if (nIndex >= getTextureNum(nAxis))
			nIndex = getTextureNum(nAxis) - 1;

		super.setTextureIndex(nAxis, nIndex);

		// the volume's planes are on the first three axes (a restored layer sets all four)
		if (nAxis < 3)
			updateActivePlaneNormalized(nAxis);
	}

	protected void updateActivePlaneNormalized(int nAxis) {
		int nIndex = getTextureIndex(nAxis);
		int nNumTextures = getTextureNum(nAxis);

		// 0..1 spans the first to the last plane, as in setActivePlaneNormalized: for example,
		// index 127 of 256 textures gives 0.498. With one texture the float division yields NaN.
		float fRel = (float) nIndex / (nNumTextures - 1);

		m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
		int nAxisNormal = m_orientation.getNormalAxisFromOrthogonalPlane(m_planeAxes.getAxisHorizontal(),
				m_planeAxes.getAxisVertical());
		switch (nAxisNormal) {
		case 1:
			m_vActivePlaneNormalized.x = fRel;
			break;
		case 2:
			m_vActivePlaneNormalized.y = fRel;
			break;
		case 3:
			m_vActivePlaneNormalized.z = fRel;
			break;
		}
	}

	/**
	 * Set all three planes explicitly (not in order X then Y then Z).
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setActivePlane(int x, int y, int z) {
		int[] pPlane =
		{
				x, y, z
		};

		// For each displayed axis, the plane normal (1..3) picks the matching x, y or z entry from
		// pPlane.
		m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, 0);
		int nAxisNormal = m_orientation.getNormalAxisFromOrthogonalPlane(m_planeAxes.getAxisHorizontal(),
				m_planeAxes.getAxisVertical());
		setTextureIndex(0, pPlane[nAxisNormal - 1]);

		m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, 1);
		nAxisNormal = m_orientation.getNormalAxisFromOrthogonalPlane(m_planeAxes.getAxisHorizontal(),
				m_planeAxes.getAxisVertical());
		setTextureIndex(1, pPlane[nAxisNormal - 1]);

		m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, 2);
		nAxisNormal = m_orientation.getNormalAxisFromOrthogonalPlane(m_planeAxes.getAxisHorizontal(),
				m_planeAxes.getAxisVertical());
		setTextureIndex(2, pPlane[nAxisNormal - 1]);
	}

	public void setActivePlaneNormalized(float x, float y, float z) {
		/* Clamp to <0...1>. */
		if (x < 0.0f)
			x = 0.0f;
		if (x > 1.0f)
			x = 1.0f;
		if (y < 0.0f)
			y = 0.0f;
		if (y > 1.0f)
			y = 1.0f;
		if (z < 0.0f)
			z = 0.0f;
		if (z > 1.0f)
			z = 1.0f;

		// The fraction maps to 0..dim − 1 and is truncated. For example, width 256 at 1.0 gives
		// 255, and at 0.5 gives 127.
		setActivePlane((int) ((getImagePlus().getWidth() - 1) * x), (int) ((getImagePlus().getHeight() - 1) * y),
				(int) ((getImagePlus().getImageStackSize() - 1) * z));
	}

	/**
	 * Handle pending LUT and orientation events, then render the currently
	 * active image slice.
	 */
	public void display(GL gl, int w, int h) {
		// Paint the animation.
		displayHandleLUTEvents(gl);
		// Orientation events may rebuild the textures, so they are handled before the frame is
		// drawn.
		displayHandleOrientationEvents(gl);
		displayAxis(gl, w, h);
	}

	protected void displayAxis(GL gl, int w, int h) {
		updateTextureData(gl);

		/*
		 * Handle OpenGL initialization screw up on Macs.
		 */
		if (m_bImAMac_MyOpenGLIsScrewedUp_FirstRenderHack) {
			// The first frame is drawn, then the active axis is marked dirty and its texture
			// streamed again. This happens once only, as the flag is cleared below.
			super.display(gl, w, h);

			setIsDirty(getActiveAxis(), true);
			updateTextureData(gl);

			m_bImAMac_MyOpenGLIsScrewedUp_FirstRenderHack = false;
		}

		super.display(gl, w, h);
	}

	protected void displayHandleLUTEvents(GL gl) {
		if (getIsDirtyLUT()) {
			// The GREYSCALE preset removes the transfer function and uses the default shader.
			// Other presets lazily create the 256-entry LUT.
			if (getPresetTransferFunction() != dlGLTransferFunction.PRESET.GREYSCALE) {
				if (m_TransferFunctionLUT == null)
					createTransferFunctionLUT(gl);

				setTransferFunction1D(m_TransferFunctionLUT);

				// The LUT texels are recomputed and uploaded only when the preset actually
				// changed.
				if (getPresetTransferFunction() != getTransferFunction1D().GetPresetTransferFunc()) {
					getTransferFunction1D().SetPresetTransferFunc(getPresetTransferFunction());
					getTransferFunction1D().UpdateTransferFuncTexels();
					getTransferFunction1D().UpdateTransferFuncToVideoMemory(gl);
				}

				setShaderProgram(getShaderLUT(gl));
			} else {
				setTransferFunction1D(null);
				setShaderProgram(getShaderDefault(gl));
			}
			setIsDirtyLUT(false);
		}
	}

	/**
	 * Reorientation events of the xy-plane. Update Axial, Coronal, Sagittal
	 * textures.
	 * 
	 * @param gl
	 *            Graphics context containing the display.
	 * @return whether the image was reoriented.
	 */
	protected boolean displayHandleOrientationEvents(GL gl) {
		boolean bReoriented = false;

		// The queue is drained in order. After each event that dirties the orientation, textures,
		// thumbnails and scales are rebuilt, so queued rotations rebuild once per event.
		while (!m_llistOrientation.isEmpty()) {
			JLayerImage3DOrientation.ORIENTATION_EVENT event = m_llistOrientation.removeFirst();

			switch (event) {
			case ROTATE_LEFT:
				m_orientation.orientationRotate(gl, 90.0f, 0.0f, 0.0f, +1.0f);
				break;
			case ROTATE_RIGHT:
				m_orientation.orientationRotate(gl, 90.0f, 0.0f, 0.0f, -1.0f);
				break;
			case PITCH_UP:
				m_orientation.orientationRotate(gl, 90.0f, +1.0f, 0.0f, 0.0f);
				break;
			case PITCH_DOWN:
				m_orientation.orientationRotate(gl, 90.0f, -1.0f, 0.0f, 0.0f);
				break;
			case ROLL_RIGHT:
				m_orientation.orientationRotate(gl, 90.0f, 0.0f, +1.0f, 0.0f);
				break;
			case ROLL_LEFT:
				m_orientation.orientationRotate(gl, 90.0f, 0.0f, -1.0f, 0.0f);
				break;
			case RESET:
				m_orientation.orientationReset();
				break;
			}

			if (m_orientation.getIsDirty(0)) {
				/*
				 * Update textures AXIAL_X, CORONAL_Y, & SAGITTAL_Z.
				 */
				ImagePlus imagePlus = getImagePlus();
				updateVirtualTexturesOrientation(gl, this, imagePlus, getGLPixelFormat(imagePlus));
				updateThumbnails();

				/* Restore scale correctly. */
				for (int nAxis = 0; nAxis < 3; nAxis++)
					updateScaleImageToPixel(nAxis);

				/*
				 * Recalc. plane parallel to X,Y,Z for user-specified plane
				 * position state.
				 */
				setActiveAxis(getActiveAxis());

				bReoriented = true;
			}
		}

		return bReoriented;
	}

	/**
	 * Drop (copy) selected coordinates of the active texture into the crosshair
	 * coordinates of all linked layers.
	 * 
	 * @param gl
	 * @param w
	 * @param h
	 */
	public void displayHandleCrossHairEvents(GL gl, int w, int h) {
		dlGLTexture2D texture2D = getActiveTexture();
		if (texture2D == null)
			return;

		for (Point pt : getEventCrossHair()) {
			Point ptImageCoords = convertWorldToLocalSpace(gl, pt, w, h);

			/*
			 * Drop the coordinates when crosshair is on.
			 */
			float dx = (float) ptImageCoords.x / texture2D.getWidth();
			float dy = (float) ptImageCoords.y / texture2D.getHeight();

			JLayerImage3DOrientation.PlaneAxes planeAxes = getOrientation().new PlaneAxes();
			getOrientation().convertOrthogonalPlaneToWorldPlaneAxes(planeAxes, getActiveAxis());
			if (planeAxes.getAxisHorizontal() < 0) // sign flip?
				dx = 1.0f - dx;
			if (planeAxes.getAxisVertical() < 0) // sign flip?
				dy = 1.0f - dy;

			setCrossHairRel(dx, dy);
			Iterator<dlCLinkedObject> iterator = getLinkedObjectList().iterator();
			while (iterator.hasNext()) {
				dlCLinkedObject linkedObject = iterator.next();

				if (linkedObject == this)
					continue;
				// Linked 2-d layers receive the same relative position and have their crosshair
				// turned on.
				if (linkedObject instanceof JLayerImage2D) {
					JLayerImage2D layerImage2D = (JLayerImage2D) linkedObject;
					layerImage2D.setCrossHairRel(dx, dy);
					layerImage2D.setIsCrosshairEnabled(true);
				}
			}
		}
		// Pending crosshair points are consumed here, so each one is applied once.
		getEventCrossHair().clear();
	}

	/**
	 * Update the OpenGL texture pixel values if needed.
	 * 
	 * @param gl
	 */
	protected void updateTextureData(GL gl) {
		int nAxis = getActiveAxis();
		// Texture data is streamed only while the active axis is marked dirty. The flag is then
		// cleared.
		if (getIsDirty(nAxis)) {
			ImagePlus imagePlus = getImagePlus();

			streamTextureData(gl, getUserPixels(getVirtualActiveTextureIndex()), this, getImagePlus(), nAxis,
					getVirtualActiveTextureIndex(), getGLTexture3DParameters(imagePlus), getGLPixelFormat(imagePlus),
					getRescaleImageData());

			setIsDirty(nAxis, false);
		}
	}

	/**
	 * Fill reference texture with user pixels.
	 * 
	 * @param gl
	 * @param pUserPixels
	 * @param layerImage2D
	 * @param imagePlus
	 * @param nAxis
	 * @param nTextureIndex
	 * @param texture3DParameters
	 * @param glPixelFormat
	 * @param bRescale
	 */
	protected void streamTextureData(GL gl, Object pUserPixels, dlLayerImage2D layerImage2D, ImagePlus imagePlus,
			int nAxis, int nTextureIndex, dlGLTexture3DParameters texture3DParameters, GLPixelFormat glPixelFormat,
			boolean bRescale) {
		if (imagePlus == null)
			return;

		// The pixels come from the layer's active slice. nTextureIndex only selects which texture
		// slot receives them.
		int nActiveTexture = layerImage2D.getActiveTextureIndex();

		/*
		 * Extract the particular slice index from the orthogonal plane.
		 */
		Object pPixels = null;

		int nWidth = 0, nHeight = 0;
		Point ptWidthHeight = new Point(0, 0);
		pPixels = getOrthogonalSlice(pUserPixels, ptWidthHeight, imagePlus, nAxis, nActiveTexture);
		if (pPixels == null) {
			System.err.println("JLayerImage3D::streamTextureData(): nAxis= " + nAxis + " pPixels = null");
			return;
		}

		nWidth = ptWidthHeight.x;
		nHeight = ptWidthHeight.y;

		/*
		 * Prevent the storage of needless alignment bytes when copying
		 * OpenGL<--JVM data.
		 */
		gl.glPushClientAttrib(GL.GL_CLIENT_PIXEL_STORE_BIT);
		// An unpack alignment of 1 lets rows of any byte width upload. For example, a 3-pixel-wide
		// 8-bit slice has 3-byte rows, which are not multiples of 4.
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

		/* Pixel transfer scale and bias for the upload. */
		gl.glPushAttrib(GL.GL_PIXEL_MODE_BIT);
		// The scale and bias apply only during this upload. The attribute push just above lets
		// them be undone by glPopAttrib.
		setGLPixelTransferScaleBias(gl, layerImage2D.getPixelTransferScale(), layerImage2D.getPixelTransferBias());
		TextureData texData = null;
		switch (imagePlus.getBytesPerPixel()) {
		case 1:
			texData = getTextureDataFromPixelFormat(glPixelFormat, nWidth, nHeight, ByteBuffer.wrap((byte[]) pPixels), null);
			break;
		case 2:
			texData = getTextureDataFromPixelFormat(glPixelFormat, nWidth, nHeight, ShortBuffer.wrap((short[]) pPixels),
					null);
			break;
		case 4:
			if (imagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT)
				texData = getTextureDataFromPixelFormat(glPixelFormat, nWidth, nHeight, ShortBuffer.wrap((short[]) pPixels),
						null);
			else
				texData = getTextureDataFromPixelFormat(glPixelFormat, nWidth, nHeight, IntBuffer.wrap((int[]) pPixels),
						null);
			break;
		}

		if (texData != null) {
			dlLayerImage2D.TextureSlice textureSlice = layerImage2D.getTexture(nAxis, nTextureIndex);
			if (textureSlice != null) {
				try {
					textureSlice.getTexture2D().updateImage(texData, texture3DParameters);
				} catch (GLException e) {
					System.err.println(e.getStackTrace());
				}
			} else
				System.err.println("JLayerImage3D::display(): invalid axis (" + nAxis + ") or texture index ("
						+ nTextureIndex + ")");
		} else
			System.err.println("JLayerImage3D::display(): texData == null!");

		// The pops run in reverse order of the two pushes above.
		gl.glPopAttrib();
		gl.glPopClientAttrib();
		texData.flush();
		texData = null;
	}

	/**
	 * Draw nice title, luminance scale, etc.
	 * 
	 * @param gl
	 * @param w
	 * @param h
	 */
	public void drawOverlay(GL gl, int w, int h) {
		if (!getIsVisible())
			return;

		ImagePlus imagePlus = getImagePlus();
		if (imagePlus == null)
			return;

		/* Save the viewport. */
		gl.glPushAttrib(GL.GL_VIEWPORT_BIT);

		/* Projection used to draw HUD onto quad. */
		int[] pViewport =
		{
				0, 0, 0, 0
		};
		gl.glGetIntegerv(GL.GL_VIEWPORT, pViewport, 0);
		gl.glMatrixMode(GL.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// The overlay is drawn in window pixels with y up.
		gl.glOrtho(0, w - 1, 0.0, h - 1, -1.0, 1.0);

		drawScale(gl, w, h);

		/*
		 * The xy plane orientation downcasted to a textured 2d quad.
		 */
		drawOverlayThumbnails(gl, w, h, pViewport);

		/* Draw HUD, restoring previous projection. */
		gl.glPopMatrix();
		gl.glPopAttrib();
	}

	/**
	 * Draw a thumbnail of the axis orientation directly onto the layer area to
	 * be used to select new axis orientation (rotations), new active planes,
	 * etc.
	 * 
	 * @param gl
	 * @param w
	 * @param h
	 * @param pViewport
	 * @see JHUDThumbnail
	 */
	public void drawOverlayThumbnails(GL gl, int w, int h, int[] pViewport) {
		gl.glPushAttrib(GL.GL_CURRENT_BIT | GL.GL_TRANSFORM_BIT | GL.GL_SCISSOR_BIT);

		int nActiveAxis = getActiveAxis();

		/*
		 * Enable scissor mask to clip view. GL_SCISSOR_BIT has this reset
		 * automatically.
		 */
		gl.glEnable(GL.GL_SCISSOR_TEST);

		// Every view setting overridden below for the thumbnails is saved here and restored at the
		// end. Any new override needs a matching save and restore.
		Point2D.Float ptTranslation = new Point2D.Float(0.0f, 0.0f);
		Point2D.Float ptScale = new Point2D.Float(0.0f, 0.0f);
		Point ptCenter = new Point(0, 0);
		ptCenter.x = getCenter().x;
		ptCenter.y = getCenter().y;
		ptTranslation.x = getTextureTranslation().x;
		ptTranslation.y = getTextureTranslation().y;
		ptScale.x = getTextureScale().x;
		ptScale.y = getTextureScale().y;
		float fRotation = getTextureRotation();
		boolean bDisplayTextureBorder = getDisplayTextureBorder();
		float fOpacity = getOpacity();
		boolean bFlipX = getFlip(0);
		boolean bFlipY = getFlip(1);
		setOpacity(1.0f);

		boolean bCrosshairEnabled = getIsCrosshairEnabled();
		boolean bShowOrigin = getShowOrigin();

		/*
		 * Get the thumbnail text renderer.
		 */
		String sFont = "SansSerif-Plain-12";
		TextRenderer textRenderer = dlGLUManagerTextRenderer.getInstance().getTextRenderer(sFont);
		if (textRenderer == null)
			System.err.println("JLayerImage3D::drawOverlay(): could not find font " + sFont);

		/*
		 * Draw the orthogonal plane of all three axes.
		 */
		Iterator iterator = m_vHUDThumbnails.iterator();
		while (iterator.hasNext()) {
			JHUDThumbnail hudThumbnail = (JHUDThumbnail) iterator.next();
			int nAxis = hudThumbnail.getAxis();
			// Switching the active axis also switches the active texture slice that is drawn next.
			// The original axis is restored after the loop.
			setActiveAxis(nAxis);

			/*
			 * Draw xy-plane into the thumbnail viewport. Draw the scaled
			 * texture starting at bottom-left.
			 */
			dlLayerImage2D.TextureSlice textureSlice = getActiveTextureSlice();
			int ww = w, hh = h;

			if (textureSlice != null) {
				// Thumbnail origins are offsets within the current viewport, and the scissor
				// confines glClear to the thumbnail.
				gl.glViewport(pViewport[0] + hudThumbnail.getOrigin().x, pViewport[1] + hudThumbnail.getOrigin().y,
						hudThumbnail.getDimensions().x, hudThumbnail.getDimensions().y);
				gl.glScissor(pViewport[0] + hudThumbnail.getOrigin().x, pViewport[1] + hudThumbnail.getOrigin().y,
						hudThumbnail.getDimensions().x, hudThumbnail.getDimensions().y);
				gl.glClear(GL.GL_COLOR_BUFFER_BIT);

				/*
				 * Active texture has already been set in callback to
				 * setActiveAxis( nAxis ).
				 */
				setTextureTranslation(0.0f, 0.0f);
				setTextureScale(1.0f, 1.0f);
				setTextureRotation(0.0f);
				/* Disable texture border and flipping: */
				setDisplaTextureBorder(false);
				setFlip(0, false);
				setFlip(1, false);
				setFlip(2, false);

				float fContrastScale = textureSlice.getContrastScale();
				float fBrightnessBias = textureSlice.getBrightnessBias();
				// The thumbnail is drawn with neutral contrast and brightness. Both are restored
				// after drawing.
				textureSlice.setContrastScale(1.0f);
				textureSlice.setBrightnessBias(0.0f);

				setIsCrosshairEnabled(false);
				setShowOrigin(false);

				// Tiny slices are enlarged ×5 until one side reaches 10 px. For example, 1×1 px
				// becomes 5, then 25. The larger side is then used for both dimensions, so the
				// quad is square.
				float fww = (textureSlice.getTexture2D().getWidth() - 1) * getScaleImageToPixel().x;
				float fhh = (textureSlice.getTexture2D().getHeight() - 1) * getScaleImageToPixel().y;
				float fScale = 5.0f;
				while (fww < 10.0f && fhh < 10.0f) {
					fww *= fScale;
					fhh *= fScale;
					Point2D.Float fScaleOrig = getTextureScale();
					setTextureScale(fScaleOrig.x * fScale, fScaleOrig.y * fScale);
				}

				/* Make equisize for quad rotation */
				if (fww > fhh)
					hh = ww = Math.round(fww);
				else
					ww = hh = Math.round(fhh);

				/*
				 * Own projection for drawing scaled texture.
				 */
				gl.glMatrixMode(GL.GL_PROJECTION);
				gl.glPushMatrix(); // push projection A
				gl.glLoadIdentity();
				gl.glOrtho(0.0, ww, 0.0, hh, -1.0, 1.0);
				// displayAxis may stream new texture data for this axis, because the active axis
				// has just changed.
				displayAxis(gl, ww, hh);

				textureSlice.setContrastScale(fContrastScale);
				textureSlice.setBrightnessBias(fBrightnessBias);
				gl.glPopMatrix();
			}

			// The fourth thumbnail is skipped when its axis has no texture. The other axes still
			// get a border and label even without a texture.
			if (nAxis == 3 && textureSlice == null)
				continue;

			/*
			 * Own projection for drawing on top of scaled texture.
			 */
			ww = hudThumbnail.getDimensions().x;
			hh = hudThumbnail.getDimensions().y;
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glPushMatrix(); // push projection B
			gl.glLoadIdentity();
			gl.glOrtho(0.0, ww, 0.0, hh, -1.0, 1.0);

			/*
			 * Draw the crosshairs, a border and the orthogonal plane label onto
			 * the thumbnail window.
			 */
			m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
			hudThumbnail.drawCrossHairs(gl, m_planeAxes.getAxisHorizontal(), m_planeAxes.getAxisVertical());

			m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
			int nAxisNormal = m_orientation.getNormalAxisFromOrthogonalPlane(m_planeAxes.getAxisHorizontal(),
					m_planeAxes.getAxisVertical());
			Color colorBorder = JHUDThumbnail.getColorAxis(nAxisNormal);
			dlGLU.drawQuadWithBorder(gl, 0, 0, // x,y window position
					ww, hh, // width, height
					4, // line width,
					colorBorder);

			if (textRenderer != null) {
				String sLabel = hudThumbnail.getOrthogonalPlaneString(m_planeAxes.getAxisHorizontal(),
						m_planeAxes.getAxisVertical());
				if (sLabel != null) {
					textRenderer.beginRendering(ww, hh);
					// The label of the thumbnail for the axis that was active on entry is drawn in
					// the active colour.
					textRenderer.setColor(nActiveAxis == nAxis ? m_colorActive : m_colorBorder);
					textRenderer.draw(sLabel, 10, 10);
					textRenderer.endRendering();
				}
			}

			/*
			 * Pop projection B.
			 */
			gl.glPopMatrix();
		}
		// Restoring the active axis last brings back that axis's scale and texture before the
		// other saved values are reapplied.
		setActiveAxis(nActiveAxis);
		setShowOrigin(bShowOrigin);
		setIsCrosshairEnabled(bCrosshairEnabled);
		setFlip(0, bFlipX);
		setFlip(1, bFlipY);
		setOpacity(fOpacity);
		setTextureTranslation(ptTranslation.x, ptTranslation.y);
		setTextureScale(ptScale.x, ptScale.y);
		setTextureRotation(fRotation);
		setDisplaTextureBorder(bDisplayTextureBorder);
		setCenter(ptCenter.x, ptCenter.y);
		gl.glPopAttrib();
	}

	public void drawAnnotationInImageSpace(GL gl) {
		if (!getShowOrigin())
			return;

		/*
		 * Y is up. This function is for OpenGL image pixel coordinates of quad
		 * crosshairs to the texture pixel coordinates of the crosshairs.
		 */
		dlGLTexture2D texture2D = getActiveTexture();
		if (texture2D == null)
			return;

		/* World-plane orientation */
		JLayerImage3DOrientation.PlaneAxes planeAxes = getOrientation().new PlaneAxes();
		getOrientation().convertOrthogonalPlaneToWorldPlaneAxes(planeAxes, getActiveAxis());

		/*
		 * The translation of the inverse coordinate system transform is the
		 * origin in image voxel coordinates.
		 */
		float[] pMatrixCoordinateSystem = getCoordinateSystemTransformInverse();
		if (pMatrixCoordinateSystem == null)
			return;

		float x = 0.0f;
		float y = 0.0f;
		int nHorizontalAxis = Math.abs(planeAxes.getAxisHorizontal());
		switch (nHorizontalAxis) {
		case 1:
			// The offset column (indices 12, 13, 14) of the inverse transform is the coordinate
			// origin in voxel units. The entry is picked to match the plane's horizontal axis.
			x = pMatrixCoordinateSystem[0 + 3 * 4];
			break;
		case 2:
			x = pMatrixCoordinateSystem[1 + 3 * 4];
			break;
		case 3:
			x = pMatrixCoordinateSystem[2 + 3 * 4];
			break;
		}

		int nVerticalAxis = Math.abs(planeAxes.getAxisVertical());
		switch (nVerticalAxis) {
		case 1:
			y = pMatrixCoordinateSystem[0 + 3 * 4];
			break;
		case 2:
			y = pMatrixCoordinateSystem[1 + 3 * 4];
			break;
		case 3:
			y = pMatrixCoordinateSystem[2 + 3 * 4];
			break;
		}

		/* Sign flip? */
		if (planeAxes.getAxisHorizontal() < 0)
			x = texture2D.getWidth() - x;
		// The origin is mirrored the same way as in convertWorldToLocalSpace: x is measured from
		// the right edge, or y from the top, when that axis is negative.
		if (planeAxes.getAxisVertical() < 0)
			y = texture2D.getHeight() - y;

		Color colorBorder = Color.red;
		gl.glColor3ub((byte) colorBorder.getRed(), (byte) colorBorder.getGreen(), (byte) colorBorder.getBlue());

		/* Red lines. */
		gl.glLineWidth(1.0f);
		gl.glBegin(GL.GL_LINES);

		/* Horizontal line along y */
		gl.glVertex2f(0.0f, y);
		gl.glVertex2f(texture2D.getWidth(), y);

		/* Vertical line along x */
		gl.glVertex2f(x, 0.0f);
		gl.glVertex2f(x, texture2D.getHeight());

		gl.glEnd();

		/* Red dot. */
		gl.glLineWidth(2.5f);
		gl.glBegin(GL.GL_POINTS);
		gl.glVertex2f(x, y);
		gl.glEnd();
	}

	/**
	 * Draw a touchscreen GUI of textured arcs.
	 * 
	 * @param gl
	 * @param w
	 * @param h
	 */
	public void drawTouchGUI(GL gl, int w, int h) {
		gl.glPushAttrib(GL.GL_TEXTURE_BIT | GL.GL_ENABLE_BIT | GL.GL_TRANSFORM_BIT);

		gl.glMatrixMode(GL.GL_MODELVIEW);
		gl.glPushMatrix();

		int r = 265; // radius
		float fHalfAngleDegrees = 10.0f;
		int nSteps = 9;
		Color colorTop = Color.RED;
		Color colorBottom = new Color(0xf9ab49);
		byte nAlphaTop = (byte) 0xff, nAlphaBottom = (byte) 0x96, nAlphaOutside = (byte) 0xff, nAlphaInside = (byte) 0x00;
		int nThickness = 4;

		/* Align subsequent texture mapping to 2D texture coordinates. */
		gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_REPLACE);
		// This requires an active texture slice; it is dereferenced without a null check.
		int nTextureID = getActiveTextureSlice().getTexture2D().getSubImage(0).getTexture().getTextureObject();

		/* Draw semi-transparent arc */
		gl.glUseProgram(0);
		gl.glActiveTexture(GL.GL_TEXTURE0);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glDisable(GL.GL_LIGHTING);
		int nArcHeight = 100;
		gl.glTranslatef(w - (r + nArcHeight + 20), h - (r + nArcHeight + 20), 0.0f);

		/* Left half circle arc */
		int nLeft = 1;
		int nRight = 4;
		for (int i = nLeft; i > 0; i--) {
			gl.glPushMatrix();

			// Each arc is rotated by 22° steps, from 2 × 10 + 2. For example, i = 4 gives 88°.
			gl.glRotatef((float) ((2.0f * fHalfAngleDegrees + 2.0f) * i), 0.0f, 0.0f, 1.0f);
			gl.glBindTexture(GL.GL_TEXTURE_2D, nTextureID);

			dlUtils.dluDrawArcPolygon(gl, r, nArcHeight, fHalfAngleDegrees, nSteps, colorTop, colorBottom, nAlphaTop,
					nAlphaBottom);

			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
			dlUtils.dluDrawArcPolygonBorder(gl, r, nArcHeight, fHalfAngleDegrees, nSteps, colorBottom, nAlphaOutside,
					nAlphaInside, nThickness);

			gl.glPopMatrix();
		}

		/* Do right half circular arc */
		for (int i = nRight; i >= 0; i--) {
			gl.glPushMatrix();

			gl.glRotatef((float) ((2.0f * fHalfAngleDegrees + 2.0f) * i), 0.0f, 0.0f, -1.0f);
			gl.glBindTexture(GL.GL_TEXTURE_2D, nTextureID);

			dlUtils.dluDrawArcPolygon(gl, r, nArcHeight, fHalfAngleDegrees, nSteps, colorTop, colorBottom, nAlphaTop,
					nAlphaBottom);

			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
			dlUtils.dluDrawArcPolygonBorder(gl, r, nArcHeight, fHalfAngleDegrees, nSteps, colorBottom, nAlphaOutside,
					nAlphaInside, nThickness);

			gl.glPopMatrix();
		}

		/* Opaque arc. */
		gl.glPushMatrix();
		gl.glRotatef((float) ((2.0f * fHalfAngleDegrees + 2.0f) * nLeft), 0.0f, 0.0f, -1.0f);
		r -= 30;
		gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
		// The opaque arc spans (10 + 2) × 5 = 60 half-angle degrees in 45 steps, 30 px inside the
		// others.
		dlUtils.dluDrawArcPolygon(gl, r, 15, (fHalfAngleDegrees + 2.0f) * (nLeft + nRight), nSteps * (nLeft + nRight),
				colorTop, colorBottom, nAlphaTop, nAlphaBottom);
		gl.glPopMatrix();

		gl.glPopMatrix();
		gl.glPopAttrib();
	}

	/**
	 * Draw the status bar to the bottom of the window. Draw the texture
	 * dimensions, world coordinates, xyz coordinates and real world coordinates
	 * into the status bar.
	 * 
	 * @param gl
	 * @param w
	 *            width of status bar.
	 * @param h
	 *            height of status bar (of entire OpenGL window).
	 */
	protected void drawStatusBarText(GL gl, int w, int h) {
		gl.glPushAttrib(GL.GL_CURRENT_BIT);

		/* Draw status bar text into window. */
		String sFont = "SansSerif-Bold-12";
		TextRenderer textRenderer = dlGLUManagerTextRenderer.getInstance().getTextRenderer(sFont);
		if (textRenderer == null) {
			System.err.println("JLayerImage3D::drawStatusBar(): could not find font " + sFont);
			gl.glPopAttrib();
			return;
		}

		dlGLTexture2D texture2D = getActiveTexture();
		if (texture2D == null) {
			gl.glPopAttrib();
			return;
		}

		/* Bottom lines in window. */
		Color color = Color.YELLOW;
		textRenderer.beginRendering(w, h);
		textRenderer.setColor(color);
		int yy = getStatusBarPosition().y + getStatusBarDimension().y - 20;
		int nLineHeight = 18;

		/*
		 * Line 1. Draw the image file name.
		 */
		String sText = getName();
		textRenderer.draw(sText, getStatusBarPosition().x + 10, yy);

		/*
		 * Line 1. Draw the active texture resolution as 'width x height'.
		 */
		int nWidth = texture2D.getWidth();
		int nHeight = texture2D.getHeight();
		sText = "Size: " + nWidth + "x" + nHeight;
		Rectangle2D rect2D = textRenderer.getBounds(sText);
		textRenderer.draw(sText, getStatusBarPosition().x + getStatusBarDimension().x - 10 - (int) rect2D.getWidth(), yy);

		/*
		 * Line 2. Map the mouse position to image coordinates and the
		 * coordinate system.
		 */
		yy -= nLineHeight;
		// m_ptImageCoords and the coordinate conversion fields computed on this line are read
		// again by line 3 and by the popup search action. The order of these lines therefore
		// matters.
		m_ptImageCoords = convertWorldToLocalSpace(gl, getAbsMousePressed(), w, h);
		sText = getStatusBarTextCoordinateTransformation(getImageCoords(), nWidth, nHeight);
		textRenderer.draw(sText, getStatusBarPosition().x + 10, yy);

		/* Active plane position. */
		sText = getStatusBarTextPlaneCoords();
		rect2D = textRenderer.getBounds(sText);
		textRenderer.draw(sText, getStatusBarPosition().x + getStatusBarDimension().x - 10 - (int) rect2D.getWidth(), yy);

		/* Line 3. Map window coordinates into voxel coordinates. */
		yy -= nLineHeight;
		sText = getStatusBarTextVoxelCoords(gl, getImageCoords(), w, h, nWidth, nHeight);
		rect2D = textRenderer.getBounds(sText);
		textRenderer.draw(sText, getStatusBarPosition().x + 10, yy);

		textRenderer.flush();
		textRenderer.endRendering();

		gl.glPopAttrib();
	}

	/**
	 * Get the status bar text for the 3d voxel coordinates.
	 * 
	 * @param gl
	 * @param ptImageCoords
	 */
	protected String getStatusBarTextVoxelCoords(GL gl, Point ptImageCoords, int w, int h, int nWidth, int nHeight) {
		String sText = null;
		// The bounds include nWidth and nHeight themselves. The voxel values shown are the ones
		// left by the line-2 conversion; when that conversion was skipped, they are stale.
		if (ptImageCoords.x <= nWidth && ptImageCoords.y <= nHeight && ptImageCoords.x >= 0 && ptImageCoords.y >= 0)
			sText = "Voxel (X,Y,Z): " + getCoordConversion().x + "," + getCoordConversion().y + ","
					+ getCoordConversion().z;
		else
			sText = "Voxel (X,Y,Z):: -- ";

		return sText;
	}

	/**
	 * Get the status text for the orthogonal plane coordinates (not the image
	 * volume coordinates).
	 * 
	 * @return String containing the plane coordinates.
	 */
	protected String getStatusBarTextPlaneCoords() {
		ImagePlus imagePlus = getImagePlus();
		if (imagePlus == null) {
			imagePlus = getImagePlus();
			System.err.println("JLayerImage3D::getStatusBarTextPlaneCoords(): imagePlus == null");
			return "";
		}

		// The displayed plane is 1-based. For example, width 256 at 0.5 gives 128, shown as 129.
		int x = (int) (imagePlus.getWidth() * m_vActivePlaneNormalized.x);
		int y = (int) (imagePlus.getHeight() * m_vActivePlaneNormalized.y);
		int z = (int) (imagePlus.getImageStackSize() * m_vActivePlaneNormalized.z);

		String sText = "Plane: " + (x + 1) + " x " + (y + 1) + " x " + (z + 1);

		return sText;
	}

	/**
	 * Get the status bar text for the 3d coordinate transformation of the image
	 * coordinates, together with the pixel intensity.
	 * 
	 * @param ptImageCoords
	 * @param nWidth
	 * @param nHeight
	 * 
	 * @return String as "(X,Y,Z,Intensity): ..." or "(X,Y,Z,Intensity): --" if
	 *         the coordinate is outside the space of the volume.
	 */
	protected String getStatusBarTextCoordinateTransformation(Point ptImageCoords, int nWidth, int nHeight) {
		String sText = null;
		String sCoordinateSystemDescription = getCoordinateSystemDescription();
		sCoordinateSystemDescription = sCoordinateSystemDescription == null ? "" : sCoordinateSystemDescription + " ";

		/*
		 * make sure coordinates inside min/max bounds of image.
		 */
		if (ptImageCoords.x <= nWidth && ptImageCoords.y <= nHeight && ptImageCoords.x >= 0 && ptImageCoords.y >= 0) {
			// ImageStack slices are 1-based, hence the + 1.
			float fColor = getPixel(getImagePlus(), getActiveAxis(), getActiveTextureIndex() + 1, ptImageCoords.x,
					ptImageCoords.y);

			NumberFormat formatter = new DecimalFormat("#0.00");
			// convertImageToVoxelCoords reads m_planeAxes as last set. The getPixel call just
			// above sets it for the active axis, so that call must stay first.
			convertImageToVoxelCoords(getCoordConversion(), getActiveAxis(), ptImageCoords);
			convertVoxelToCoordinateCoords(getCoordConversion3f(), getCoordConversion(),
					getCoordinateSystemTransform());
			sText = sCoordinateSystemDescription + "(X,Y,Z,Intensity): "
					+ formatter.format(getCoordConversion3f().x) + ","
					+ formatter.format(getCoordConversion3f().y) + ","
					+ formatter.format(getCoordConversion3f().z) + " " + getUnitLabel() + " ( " + fColor + " )";
		} else {
			sText = sCoordinateSystemDescription + "(X,Y,Z,Intensity): -- ";
		}

		return sText;
	}

	/**
	 * Set the status bar dimensions.
	 * 
	 * @param w
	 * @param h
	 */
	protected void setStatusBarDimensionPosition(int w, int h) {
		// The bar is 18 px narrower than the window (9 px each side), 70 px tall, and 10 px from
		// the bottom.
		setStatusBarDimension(w - 18, 70);
		setStatusBarPosition((w - getStatusBarDimension().x) / 2, 10);
	}

	/**
	 * Draw a ruler aside the image showing the scale of the image.
	 * 
	 * @param gl
	 * @param w
	 * @param h
	 */
	protected void drawScale(GL gl, int w, int h) {
		/* Do not draw scale if image dimensions are unknown. */
		if (getHasPhysicalDimensions()) {
			/* Get a text renderer instance. */
			String sFont = "SansSerif-Bold-12";
			TextRenderer textRenderer = dlGLUManagerTextRenderer.getInstance().getTextRenderer(sFont);
			if (textRenderer == null) {
				System.err.println("JLayerImage3D::drawScale(): could not find font " + sFont);
				return;
			}

			Point2D.Float ptScale = getTextureScale();

			gl.glPushAttrib(GL.GL_LINE_BIT | GL.GL_TRANSFORM_BIT);

			Color color = Color.YELLOW;

			/*
			 * Requested scale in pixels (no scale factor from setScale used
			 * yet).
			 */
			int nScalePixels = 75;

			/* L-shaped scale bars */
			gl.glLineWidth(2.0f);
			gl.glColor3ub((byte) color.getRed(), (byte) color.getGreen(), (byte) color.getBlue());

			int nPad = 25;
			int nTickSize = 5;
			// ww and hh anchor the L-shaped bar 25 px from the right and 50 px from the top. hh is
			// shifted by 15 for the vertical bar and shifted back afterwards.
			int ww = w - nPad;
			int hh = h - 50;
			gl.glBegin(GL.GL_LINES);

			// horizontal
			gl.glVertex2i(ww - nScalePixels, hh);
			gl.glVertex2i(ww, hh);
			gl.glVertex2i(ww - nScalePixels, hh);
			gl.glVertex2i(ww - nScalePixels, hh + nTickSize);
			gl.glVertex2i(ww, hh);
			gl.glVertex2i(ww, hh + nTickSize);

			// vertical
			hh -= 15;
			gl.glVertex2i(ww, hh);
			gl.glVertex2i(ww, hh - nScalePixels);
			gl.glVertex2i(ww, hh);
			gl.glVertex2i(ww + nTickSize, hh);
			gl.glVertex2i(ww, hh - nScalePixels);
			gl.glVertex2i(ww + nTickSize, hh - nScalePixels);

			gl.glEnd();
			hh += 15;
			gl.glPopAttrib();

			/*
			 * Format the scale length in physical units as a string.
			 */
			String sUnits = "mm";
			DecimalFormat df = new DecimalFormat(".## " + sUnits);
			textRenderer.beginRendering(w, h);

			// The label gives the bar length in mm. For example, 4 px/mm at scale 1.5 gives 75 / 6
			// = 12.5.
			String sScale = df.format(nScalePixels / (dlLayer.getPixelsPerMillimeter() * ptScale.x));
			textRenderer.setColor(color);
			textRenderer.draw(sScale, ww - nScalePixels, (int) (hh - 16 - 2.0f));

			textRenderer.flush();

			/*
			 * Draw length of scale vertical.
			 */
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			gl.glTranslatef((float) (ww - 15), (int) (hh - 16 - 2.0f), 0.0f);
			gl.glRotatef(-90.0f, 0.0f, 0.0f, 1.0f);
			sScale = df.format(nScalePixels / (dlLayer.getPixelsPerMillimeter() * ptScale.y));
			textRenderer.draw(sScale, 0, 0);
			textRenderer.flush();
			gl.glPopMatrix();

			textRenderer.endRendering();
		}
	}

	/**
	 * Map window coordinates into image coordinates. Overides super class in
	 * order handle coordinate for the different orientations of the 3d volume
	 * (e.g., mapping x to y when we rotate).
	 * 
	 * @return new pixel coordinate of passed in argument.
	 * @param pt
	 *            in window coordinates, x, y.
	 * @param w
	 * @param h
	 * @see super.convertWorldToLocalSpace
	 */
	public Point convertWorldToLocalSpace(GL gl, Point pt, int w, int h) {
		dlGLTexture2D texture2D = getActiveTexture();
		Point ptImageCoords = super.convertWorldToLocalSpace(gl, pt, w, h);

		/*
		 * A negative orthogonal plane axis flips the x or the y plane. Flip the
		 * pixel coordinates to compensate.
		 */
		m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, getActiveAxis());
		// A negative axis mirrors the coordinate. For example, width 256 with x = 10 gives 246.
		if (m_planeAxes.getAxisHorizontal() < 0)
			ptImageCoords.x = texture2D.getWidth() - ptImageCoords.x;

		if (m_planeAxes.getAxisVertical() < 0)
			ptImageCoords.y = texture2D.getHeight() - ptImageCoords.y;

		return ptImageCoords;
	}

	protected Object getOrthogonalSlice(Object pUserPixels, Point ptWidthHeight, ImagePlus imagePlus, int nAxis,
			int nSlice) {
		m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
		int i = m_planeAxes.getAxisHorizontal();
		int j = m_planeAxes.getAxisVertical();
		Object pPixels = null;

		// The first argument to getOrthogonalSliceNative is the axis cut by the slice (0 for y, 1
		// for x, 2 for z). Width and height follow the horizontal and then the vertical axis.
		// Equal or out-of-range axes leave pPixels null.
		if (Math.abs(i) == 1) {
			/* i-> x, j -> y, slice-> z */
			if (Math.abs(j) == 2) {
				pPixels = ImagePlusHelper.getOrthogonalSliceNative(pUserPixels, imagePlus, 2, i, j, nSlice);
				ptWidthHeight.x = imagePlus.getWidth();
				ptWidthHeight.y = imagePlus.getHeight();
			}
			/* i-> x, j -> z, slice-> y */
			else if (Math.abs(j) == 3) {
				pPixels = ImagePlusHelper.getOrthogonalSliceNative(pUserPixels, imagePlus, 0, i, j, nSlice);
				ptWidthHeight.x = imagePlus.getWidth();
				ptWidthHeight.y = imagePlus.getStackSize();
			}
		} else if (Math.abs(i) == 2) {
			/* i-> y, j -> x, slice-> z */
			if (Math.abs(j) == 1) {
				pPixels = ImagePlusHelper.getOrthogonalSliceNative(pUserPixels, imagePlus, 2, i, j, nSlice);
				ptWidthHeight.x = imagePlus.getHeight();
				ptWidthHeight.y = imagePlus.getWidth();
			}
			/* i-> y, j -> z, slice-> x */
			else if (Math.abs(j) == 3) {
				pPixels = ImagePlusHelper.getOrthogonalSliceNative(pUserPixels, imagePlus, 1, i, j, nSlice);
				ptWidthHeight.x = imagePlus.getHeight();
				ptWidthHeight.y = imagePlus.getStackSize();
			}
		} else if (Math.abs(i) == 3) {

			/* i-> z, j -> x, slice -> y */
			if (Math.abs(j) == 1) {
				pPixels = ImagePlusHelper.getOrthogonalSliceNative(pUserPixels, imagePlus, 0, i, j, nSlice);
				ptWidthHeight.x = imagePlus.getStackSize();
				ptWidthHeight.y = imagePlus.getWidth();
			}
			/* i -> z, j -> y, slice-> x */
			else if (Math.abs(j) == 2) {
				pPixels = ImagePlusHelper.getOrthogonalSliceNative(pUserPixels, imagePlus, 1, i, j, nSlice);
				ptWidthHeight.x = imagePlus.getStackSize();
				ptWidthHeight.y = imagePlus.getHeight();
			}
		}

		if (pPixels == null)
			System.err.println("getOrthogonalSlice_REPLACE(): i= " + i + " j=" + j + " nSlice= " + nSlice);

		return pPixels;
	}

	/*
	 * Return image voxel intensity for the current 3d orthogonal slice.
	 */
	protected float getPixel(ImagePlus imagePlus, int nAxis, int nActiveTexture, int i, int j) {
		if (imagePlus == null)
			return 0;

		ImageStack imageStack = imagePlus.getImageStack();
		if (imageStack == null)
			return 0;

		/* Get current "normal" direction */
		m_orientation.convertOrthogonalPlaneToWorldPlaneAxes(m_planeAxes, nAxis);
		int nAxisHorizontal = m_planeAxes.getAxisHorizontal();
		int nAxisVertical = m_planeAxes.getAxisVertical();
		int nAxisHorizontalAbs = Math.abs(nAxisHorizontal);
		int nAxisVerticalAbs = Math.abs(nAxisVertical);

		float fPixel = 0;
		if ((nAxisHorizontalAbs == 1 && nAxisVerticalAbs == 2)
				|| (nAxisHorizontalAbs == 2 && nAxisVerticalAbs == 1)) {
			int ii = (nAxisHorizontalAbs == 1) ? i : j;
			int jj = (nAxisHorizontalAbs == 1) ? j : i;
			if (ii < 0 || ii >= imageStack.getWidth())
				return 0;
			if (jj < 0 || jj >= imageStack.getHeight())
				return 0;

			// In the xy plane the slice number is used directly and must lie in 1..getSize().
			if (nActiveTexture > 0 && nActiveTexture <= imageStack.getSize()) {
				Object pPixels = imageStack.getPixels(nActiveTexture);
				switch (imagePlus.getBytesPerPixel()) {
				case 1:
					fPixel = ((byte[]) pPixels)[ii + imageStack.getWidth() * jj] & 0xff;
					break;
				case 2:
					fPixel = ((short[]) pPixels)[ii + imageStack.getWidth() * jj] & 0xffff;
					break;
				case 4:
					if (imagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT)
						fPixel = (float) ((float[]) pPixels)[ii + imageStack.getWidth() * jj];
					else
						fPixel = (float) ((int[]) pPixels)[ii + imageStack.getWidth() * jj];
					break;
				}
			}
		} else if ((nAxisHorizontalAbs == 2 && nAxisVerticalAbs == 3)
				|| (nAxisHorizontalAbs == 3 && nAxisVerticalAbs == 2)) {
			// In the yz and xz planes, the slice index becomes a 0-based column or row. The stack
			// index kk then comes from the image coordinate and must lie in 1..getSize().
			--nActiveTexture; // 0-base coordinates.
			int ii = nActiveTexture;
			int jj = (nAxisHorizontalAbs == 2) ? i : j;
			int kk = (nAxisHorizontalAbs == 2) ? j : i;
			if (jj < 0 || jj >= imageStack.getHeight())
				return 0;
			if (kk <= 0 || kk > imageStack.getSize())
				return 0;

			Object pPixels = imageStack.getPixels(kk);
			switch (imagePlus.getBytesPerPixel()) {
			case 1:
				fPixel = ((byte[]) pPixels)[ii + imageStack.getWidth() * jj] & 0xff;
				break;
			case 2:
				fPixel = ((short[]) pPixels)[ii + imageStack.getWidth() * jj] & 0xffff;
				break;
			case 4:
				if (imagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT)
					fPixel = (float) ((float[]) pPixels)[ii + imageStack.getWidth() * jj];
				else
					fPixel = (float) ((int[]) pPixels)[ii + imageStack.getWidth() * jj];
				break;
			}
		} else if ((nAxisHorizontalAbs == 1 && nAxisVerticalAbs == 3)
				|| (nAxisHorizontalAbs == 3 && nAxisVerticalAbs == 1)) {
			--nActiveTexture; // 0-base coordinates.
			int ii = (nAxisHorizontalAbs == 1) ? i : j;
			int jj = nActiveTexture;
			int kk = (nAxisHorizontalAbs == 1) ? j : i;
			if (ii < 0 || ii >= imageStack.getWidth())
				return 0;
			if (kk <= 0 || kk > imageStack.getSize())
				return 0;

			Object pPixels = imageStack.getPixels(kk);
			switch (imagePlus.getBytesPerPixel()) {
			case 1:
				fPixel = ((byte[]) pPixels)[ii + imageStack.getWidth() * jj] & 0xff;
				break;
			case 2:
				fPixel = ((short[]) pPixels)[ii + imageStack.getWidth() * jj] & 0xffff;
				break;
			case 4:
				if (imagePlus.getFileInfo().fileType == FileInfo.GRAY32_FLOAT)
					fPixel = (float) ((float[]) pPixels)[ii + imageStack.getWidth() * jj];
				else if (imagePlus.getFileInfo().fileType == FileInfo.GRAY32_INT)
					fPixel = (float) ((int[]) pPixels)[ii + imageStack.getWidth() * jj];
				break;
			}
		}

		Calibration cal = imagePlus.getCalibration();
		// ImageJ stores signed 16-bit data with a 32768 offset. For example, a stored 32668 is
		// reported as -100.
		if (cal.isSigned16Bit()) {
			int nPixel = (int) fPixel;
			nPixel = nPixel - 32768;
			fPixel = nPixel;
		}

		return fPixel;
	}

	/**
	 * Upload texture data through a pixel buffer object, applying a pixel
	 * transfer scale and bias derived from the image statistics.
	 * 
	 * @param gl
	 * @param texture
	 * @param texData
	 */
	protected void updateTexture(GL gl, Texture texture, TextureData texData) {
		// Without pixel buffer object support, nothing is uploaded.
		if (!gl.isExtensionAvailable("GL_ARB_pixel_buffer_object"))
			return;

		gl.glPushClientAttrib(GL.GL_CLIENT_PIXEL_STORE_BIT);
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);

		/* Bind the texture. */
		int nTransferFuncTextureID = texture.getTextureObject();
		gl.glBindTexture(GL.GL_TEXTURE_2D, nTransferFuncTextureID);

		/* Generate one pixel buffer names (i.e., 'allocate one').. */
		int[] tmp =
		{
				0
		};
		tmp[0] = 0;
		gl.glGenBuffers(1, tmp, 0);
		int nPBOTransferFuncTexture = tmp[0];
		tmp = null;

		/* Bind a PBO as data source */
		gl.glBindBufferARB(GL.GL_PIXEL_UNPACK_BUFFER_ARB, nPBOTransferFuncTexture);

		/*
		 * Fill the PBO.
		 */
		int nWidthHeightBytes = texture.getWidth() * texture.getHeight() * 2;
		// The byte count assumes 2 bytes per texel, matching the 16-bit luminance upload below,
		// which reads from the bound buffer at offset 0.
		gl.glBufferData(GL.GL_PIXEL_UNPACK_BUFFER_ARB, nWidthHeightBytes, texData.getBuffer(), GL.GL_DYNAMIC_READ);

		ImagePlus imagePlus = getImagePlus();
		double fMaxLuminance = imagePlus.getStatistics().max - imagePlus.getStatistics().min;
		// The scale stretches the value range to full depth. For example, 16 bits with max − min =
		// 1000 gives 65535 / 1000 ≈ 65.5, and the bias below is -0.5 times that.
		float fScale = (float) ((Math.pow(2, imagePlus.getBytesPerPixel() * 8) - 1) / fMaxLuminance); // dynamic
																										// range
																										// expansion
																										// etc.

		gl.glPixelTransferf(GL.GL_RED_SCALE, fScale);
		gl.glPixelTransferf(GL.GL_GREEN_SCALE, fScale);
		gl.glPixelTransferf(GL.GL_BLUE_SCALE, fScale);
		gl.glPixelTransferf(GL.GL_ALPHA_SCALE, fScale);

		float fBias = -0.5f * fScale;
		gl.glPixelTransferf(GL.GL_RED_BIAS, fBias);
		gl.glPixelTransferf(GL.GL_GREEN_BIAS, fBias);
		gl.glPixelTransferf(GL.GL_BLUE_BIAS, fBias);

		System.err.println("fScale= " + fScale + " fBias= " + fBias);

		/*
		 * Load unpack buffer.
		 */
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_LUMINANCE16, texture.getWidth(), texture.getHeight(), 0,
				GL.GL_LUMINANCE, GL.GL_UNSIGNED_SHORT, 0L);

		int nError = gl.glGetError();
		if (nError != GL.GL_NO_ERROR)
			switch (nError) {
			case GL.GL_INVALID_ENUM:
				System.err.println("GL_INVALID_ENUM");
				break;
			case GL.GL_INVALID_VALUE:
				System.err.println("GL_INVALID_VALUE");
				break;
			case GL.GL_INVALID_OPERATION:
				System.err.println("GL_INVALID_OPERATION");
				break;
			case GL.GL_STACK_OVERFLOW:
				System.err.println("GL_STACK_OVERFLOW");
				break;
			case GL.GL_STACK_UNDERFLOW:
				System.err.println("GL_STACK_UNDERFLOW");
				break;
			case GL.GL_OUT_OF_MEMORY:
				System.err.println("GL_OUT_OF_MEMORY");
				break;
			default:
				System.err.println("GL_ERROR");
				break;
			}

		/*
		 * Unbind.
		 */
		gl.glBindBufferARB(GL.GL_PIXEL_UNPACK_BUFFER_ARB, 0);
		gl.glPopClientAttrib();
	}

	protected void createTransferFunctionLUT(GL gl) {
		m_TransferFunctionLUT = new dlGLTransferFunction(256);
		dlGLTexture3DParameters glTextureParams = new dlGLTexture3DParameters();
		m_TransferFunctionLUT.LoadTransferFuncTexture(gl, glTextureParams);
	}

	public void deserialize(Object layerFeatures) {
		// The preset is restored only from 3-d features, and before the base state.
		if (layerFeatures instanceof JLayerImage3DFeatures) {
			dlGLTransferFunction.PRESET preset = ((JLayerImage3DFeatures) layerFeatures).getTransferFunction();
			setPresetTransferFunction(preset);
		}

		super.deserialize((dlLayerImage2DFeatures) layerFeatures);
	}

	public void serialize(dlLayerFeatures layerFeatures) {
		((JLayerImage3DFeatures) layerFeatures).setTransferFunction(getPresetTransferFunction());

		super.serialize(layerFeatures);
	}

	public dlLayerFeatures createLayerFeaturesObject() {
		JLayerImage3DFeatures layerFeatures = new JLayerImage3DFeatures();
		return layerFeatures;
	}

	/**
	 * Compute the x/y/z voxel coordinates from image coordinates and the
	 * active slice.
	 */
	public void convertImageToVoxelCoords(dluVector3i vVoxelCoords, int nAxis, Point ptImageCoords) {
		if (vVoxelCoords == null)
			return;

		// -1 marks the axis not covered by the image plane. That axis then gets the 1-based slice
		// index. For example, horizontal +1 and vertical -3 give x = pt.x, z = pt.y and y = index
		// + 1.
		vVoxelCoords.z = vVoxelCoords.y = vVoxelCoords.x = -1;
		// Only the absolute axis number matters here. nAxis is used only for the slice index, not
		// to recompute m_planeAxes.
		switch (m_planeAxes.getAxisHorizontal()) {
		case -1:
		case +1:
			vVoxelCoords.x = ptImageCoords.x;
			break;
		case -2:
		case +2:
			vVoxelCoords.y = ptImageCoords.x;
			break;
		case -3:
		case +3:
			vVoxelCoords.z = ptImageCoords.x;
			break;
		}

		switch (m_planeAxes.getAxisVertical()) {
		case -1:
		case +1:
			vVoxelCoords.x = ptImageCoords.y;
			break;
		case -2:
		case +2:
			vVoxelCoords.y = ptImageCoords.y;
			break;
		case -3:
		case +3:
			vVoxelCoords.z = ptImageCoords.y;
			break;
		}

		/*
		 * Plane index in axis normal direction.
		 */
		if (vVoxelCoords.x == -1)
			vVoxelCoords.x = getTextureIndex(nAxis) + 1;
		else if (vVoxelCoords.y == -1)
			vVoxelCoords.y = getTextureIndex(nAxis) + 1;
		else if (vVoxelCoords.z == -1)
			vVoxelCoords.z = getTextureIndex(nAxis) + 1;
	}

	/**
	 * Convert image voxel coordinates to 3D coordinates based on NIFTI header
	 * transformation
	 * 
	 * @param vCoordinateCoords
	 *            output coordinates.
	 * @param vVoxelCoords
	 *            input coordinates.
	 * @param pMatrix
	 *            the array containing the 4x4 affine transformation matrix.
	 */
	public boolean convertVoxelToCoordinateCoords(dluVector3f vCoordinateCoords, dluVector3i vVoxelCoords,
			float[] pMatrix) {
		return dlUtils.dluTransformVector3f(vCoordinateCoords, new dluVector3f(vVoxelCoords), pMatrix);
	}

	/**
	 * Convert 3D coordinates to image voxel coordinates based on NIFTI header
	 * transformation.
	 * 
	 * @param vVoxelCoords
	 *            The output voxel coordinates.
	 * @param vCoordinateCoords
	 *            The input coordinates.
	 * @param pMatrix
	 *            The array containing the 4x4 affine transformation matrix.
	 */
	public boolean convertCoordinateToVoxelCoords(dluVector3i vVoxelCoords, dluVector3f vCoordinateCoords, float[] pMatrix) {
		dluVector3f vVoxelCoords3f = new dluVector3f();

		boolean bRetVal = dlUtils.dluTransformVector3f(vVoxelCoords3f, vCoordinateCoords, pMatrix);
		// Transformed coordinates are rounded to the nearest voxel.
		vVoxelCoords.x = Math.round(vVoxelCoords3f.x);
		vVoxelCoords.y = Math.round(vVoxelCoords3f.y);
		vVoxelCoords.z = Math.round(vVoxelCoords3f.z);

		return bRetVal;
	}

	/**
	 * Queue up request for changed orientation of image planes.
	 * 
	 * @param event
	 */
	public void queue(JLayerImage3DOrientation.ORIENTATION_EVENT event) {
		// Events are applied on the next display call, when a GL context is available.
		m_llistOrientation.add(event);
	}

	public class ActionListenerPopup3D implements ActionListener {

		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JMenuItem) {
				System.err.println("JLayerImage3D::ActionListenerPopup():actionPerformed()");

				mbGraphEvent graphEvent = new mbGraphEvent(this, 0);
				// The query uses the coordinates from the last status bar conversion, not the
				// position of the popup click.
				String sQuery = "-coord=" + getCoordConversion3f().x + "," + getCoordConversion3f().y + ","
						+ getCoordConversion3f().z;
				String sCommand = ((JMenuItem) e.getSource()).getActionCommand();
				if (sCommand.equalsIgnoreCase(ACTIONCOMMAND_IMAGES))
					sQuery += " -datatype=image2d";
				else if (sCommand.equalsIgnoreCase(ACTIONCOMMAND_STRUCTURES))
					sQuery += " -datatype=structure";
				else if (sCommand.equalsIgnoreCase(ACTIONCOMMAND_GENES))
					sQuery += " -datatype=gene";

				graphEvent.addNodeName(sQuery);
				mbManagerWorkspace managerWorkspace = mbManagerWorkspace.getInstance();
				managerWorkspace.fireWorkspaceEvent(new mbWorkspaceEvent(this, mbWorkspaceEvent.TARGET_WORKSPACE_SINGLE,
						graphEvent, "WorkspaceSearch", "Search Workspace"));
			}
		}
	}
}

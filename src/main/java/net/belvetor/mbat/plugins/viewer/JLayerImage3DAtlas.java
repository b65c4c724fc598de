package net.belvetor.mbat.plugins.viewer;

import com.sun.opengl.util.texture.TextureData;

import talraRix.core.dlGLTexture3DParameters;
import talraRix.core.dlGLTransferFunction2D;
import talraRix.core.dlLayerFeatures;
import talraRix.core.dlLayerImage2D;
import talraRix.core.dlLayerImage2DLabeled;

import zenlaLix.JLayerGUI;
import zenlaLix.JViewportManager;

import ij.ImagePlus;

import java.awt.Color;
import java.awt.Point;
import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Vector;

import javax.media.opengl.GL;

import Jama.Matrix;

import net.belvetor.io.mbManagerIO;
import net.belvetor.io.util.ImagePlusHelper;
import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.core.datatypes.mbGraphNode;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;
import net.belvetor.mbat.docking.mbManagerDocking;
import net.belvetor.mbat.graphViewer.mbAtlas;
import net.belvetor.mbat.graphViewer.mbGraph;
import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.graphViewer.mbGraphListener;
import net.belvetor.mbat.graphViewer.mbManagerGraph;
import net.belvetor.mbat.graphViewer.mbVisualizationPanel;

/**
 * A 3-D layer of an atlas descriptor (.atlas): each volume of the atlas is a virtual texture
 * (index = its place in the descriptor), and the label volume of the active label hierarchy is laid
 * over it through a dlLayerImage2DLabeled's label shader and 2-D transfer function (one texel per
 * label value: the colour of the hierarchy node of that id, at the label opacity, selected labels
 * opaque; value 0 takes the background colour, whose alpha 0 masks it out). Each hierarchy is
 * docked as a graph view whose selection selects the labels.
 */
public class JLayerImage3DAtlas extends JLayerImage3D
{
	// number of label values of the transfer function (its 256x256 texels)
	private static final int				LABEL_LEVELS				= 256 * 256;

	private mbAtlas							m_atlasDescriptor			= new mbAtlas();
	private int								m_nActiveLabelHierarchyIndex = 0;
	private float							m_fLabelAlpha				= 1.0f;
	/**
	 * Default alpha 255 means value 0 is drawn opaque black rather than masked.
	 */
	private Color							m_colorBackgroundLabel		= new Color(0, 0, 0, 255);

	// label shader, transfer function and the layer holding the label slices
	private dlLayerImage2DLabeled			m_layerImage2DLabeled;
	private Vector<ImagePlus>				m_vLabelImagePlus			= new Vector<ImagePlus>();
	private Vector<Object>					m_vLabelUserPixels			= new Vector<Object>();
	// the label values given a colour, so that the next label set starts from a clean table
	private Vector<Integer>					m_vLabelLevels				= new Vector<Integer>();
	/**
	 * Starts dirty, so the first update writes the colour table.
	 */
	private boolean							m_bIsDirtyLabelColors		= true;

	public JLayerImage3DAtlas()
	{
		super();
	}

	public mbAtlas getAtlasDescriptor()
	{
		return m_atlasDescriptor;
	}

	public Vector<mbAtlas.LabelHierarchy> getLabelHierarchies()
	{
		return m_atlasDescriptor.getLabelHierarchies();
	}

	/** The label hierarchy shown, or null when the atlas has none. */
	public mbAtlas.LabelHierarchy getActiveLabelHierarchy()
	{
		if (m_nActiveLabelHierarchyIndex < 0 || m_nActiveLabelHierarchyIndex >= getLabelHierarchies().size())
			return null;
		return getLabelHierarchies().get(m_nActiveLabelHierarchyIndex);
	}

	public void setActiveLabelHierarchyIndex(int nIndex)
	{
		m_nActiveLabelHierarchyIndex = nIndex;
		// Colours are rebuilt for the new hierarchy on the next update.
		m_bIsDirtyLabelColors = true;
	}

	/** The opacity of the labels of the active label hierarchy. */
	public float getLabelAlpha()
	{
		mbAtlas.LabelHierarchy labelHierarchy = getActiveLabelHierarchy();
		// Falls back to the stored value when the atlas has no hierarchy.
		return (labelHierarchy != null) ? labelHierarchy.getLabelAlpha() : m_fLabelAlpha;
	}

	public void setLabelAlpha(float fLabelAlpha)
	{
		// Also stored in the field, so the value survives when there is no active hierarchy.
		m_fLabelAlpha = fLabelAlpha;
		mbAtlas.LabelHierarchy labelHierarchy = getActiveLabelHierarchy();
		if (labelHierarchy != null)
			labelHierarchy.setLabelAlpha(fLabelAlpha);
		m_bIsDirtyLabelColors = true;
	}

	public Color getBackgroundLabelColor()
	{
		return m_colorBackgroundLabel;
	}

	public void setBackgroundLabelColor(Color color)
	{
		m_colorBackgroundLabel = color;
		m_bIsDirtyLabelColors = true;
	}

	public JLayerGUI createLayerGUIFactory()
	{
		return new JLayerGUI3DAtlas(this);
	}

	/**
	 * Opens the .atlas file: its volumes one after the other as virtual textures, the label volumes
	 * of its hierarchies, and its coordinate transformation.
	 */
	public void load(GL gl, mbObject object) throws Exception
	{
		// Only file objects can be opened.
		if (!(object instanceof FileObject))
			throw new mbObjectException("Unsupported mbObject type " + object.getTypeDescription());
		String sFile = ((FileObject)object).getFullPathFileName();
		m_atlasDescriptor.parseFromFile(sFile);
		// An atlas with no volume is rejected before any texture is created.
		if (m_atlasDescriptor.getVolumeSrc().size() == 0)
			throw new mbObjectException(new File(sFile).getName() + " has no volume");

		// each volume's textures go in at its index (setVirtualTextureIndex accepts the next free one)
		for (int nVolume = 0; nVolume < m_atlasDescriptor.getVolumeSrc().size(); nVolume++)
		{
			ImagePlus imagePlus = mbManagerIO.getInstance().open(m_atlasDescriptor.getVolumeSrc().get(nVolume));
			for (int nAxis = 0; nAxis < 3; nAxis++)
				setVirtualTextureIndex(nAxis, nVolume);
			// getImagePlus() gives the volume of the virtual texture index
			for (int nAxis = 0; nAxis < 4; nAxis++)
				addImagePlusObject(nAxis, imagePlus);
			loadFromImagePlus(gl, imagePlus);
		}
		// Returns to volume 0, so getImagePlus() below and the initial display use the first
		// volume.
		for (int nAxis = 0; nAxis < 3; nAxis++)
			setVirtualTextureIndex(nAxis, 0);
		setPixelTransferScale((Float)getImagePlus().getProperty("integer_type_pixel_scale_normalized"));
		setPixelTransferBias((Float)getImagePlus().getProperty("integer_type_pixel_bias_normalized"));

		// label volumes, drawn through the label shader
		if (getLabelHierarchies().size() > 0)
		{
			for (mbAtlas.LabelHierarchy labelHierarchy : getLabelHierarchies())
			{
				ImagePlus imagePlus = mbManagerIO.getInstance().open(labelHierarchy.getLabelSrc());
				// Kept at the same index as its hierarchy in getLabelHierarchies().
				m_vLabelImagePlus.add(imagePlus);
				m_vLabelUserPixels.add(ImagePlusHelper.allocatePixelArray(imagePlus));
				labelHierarchy.getHierarchy();
			}
			// One labeled layer serves every hierarchy. Only the active hierarchy's slice and
			// colours are loaded into it.
			m_layerImage2DLabeled = new dlLayerImage2DLabeled(LABEL_LEVELS);
			setShaderProgram(m_layerImage2DLabeled.getShaderProgram());
		}

		loadCoordinateSystemTransformation();

		setName(new File(sFile).getName());
		m_mbObject = object;
	}

	/** The descriptor's transformation (rows x, y, z) becomes the layer's voxel-to-atlas transform. */
	protected void loadCoordinateSystemTransformation() throws Exception
	{
		mbAtlas.CoordinateSystemTransformation xform = m_atlasDescriptor.getCoordinateSystemTransformation();
		if (xform == null)
			return;

		// column-major, as OpenGL and the NIfTI path keep it
		float[][] pRows = new float[][]{ xform.getRowX(), xform.getRowY(), xform.getRowZ() };
		float[] pMatrix = new float[4 * 4];
		double[] pMatrixDouble = new double[4 * 4];
		for (int nRow = 0; nRow < 3; nRow++)
			for (int nColumn = 0; nColumn < 4; nColumn++)
				pMatrix[nColumn * 4 + nRow] = pRows[nRow][nColumn];
		// The bottom row is (0, 0, 0, 1), which makes the matrix affine. Without the 1 it is
		// always singular.
		pMatrix[3 * 4 + 3] = 1.0f;
		for (int i = 0; i < 4 * 4; i++)
			pMatrixDouble[i] = pMatrix[i];
		// Jama reads the array column by column, so this is M. Taking the inverse, transposing it
		// and row-packing the result gives the inverse column-major, the same layout as pMatrix. A
		// singular transformation makes inverse() throw.
		double[] pInverse = new Matrix(pMatrixDouble, 4).inverse().transpose().getRowPackedCopy();
		float[] pMatrixInverse = new float[4 * 4];
		for (int i = 0; i < 4 * 4; i++)
			pMatrixInverse[i] = (float)pInverse[i];

		setCoordinateSystemTransform(pMatrix);
		setCoordinateSystemTransformInverse(pMatrixInverse);
		setCoordinateSystemDescription(xform.getDescription());
	}

	/**
	 * Docks a graph view of each label hierarchy (the active one shown): a node selected there
	 * selects its label, and the hierarchy tells the view when the layer clears the selection.
	 */
	public boolean loadPostGL()
	{
		for (final mbAtlas.LabelHierarchy labelHierarchy : getLabelHierarchies())
		{
			mbVisualizationPanel view = mbManagerGraph.getInstance().addToDockingManager(labelHierarchy.getHierarchy());
			view.addGraphListener(new mbGraphListener()
			{
				public void onEvent(mbGraphEvent event)
				{
					selectLabels(labelHierarchy, event);
				}
			});
			// Lets the hierarchy tell the view when the layer clears the selection.
			labelHierarchy.addGraphListener(view);
			// Compared by identity. Frames of inactive hierarchies are hidden by file name.
			if (labelHierarchy != getActiveLabelHierarchy())
				mbManagerDocking.getInstance().hideFrame(labelHierarchy.getFileName());
		}
		return true;
	}

	/** A selection event of the view: 0x100 clears the selection first, 0x1 adds the node's label, 0x10 removes it. */
	protected void selectLabels(mbAtlas.LabelHierarchy labelHierarchy, mbGraphEvent event)
	{
		Vector<Integer> vSelectedLabels = labelHierarchy.getSelectedLabels();
		if ((event.getID() & 0x100) != 0)
			vSelectedLabels.clear();
		// Bits are applied in order: clear, then add, then remove. If 0x1 and 0x10 are both set,
		// the node ends up unselected. The contains check keeps ids unique.
		if ((event.getID() & 0x1) != 0 && !vSelectedLabels.contains(event.getNodeID()))
			vSelectedLabels.add(event.getNodeID());
		if ((event.getID() & 0x10) != 0)
			vSelectedLabels.remove(Integer.valueOf(event.getNodeID()));
		m_bIsDirtyLabelColors = true;
		JViewportManager.repaint();
	}

	public void dispose(GL gl)
	{
		for (mbAtlas.LabelHierarchy labelHierarchy : getLabelHierarchies())
		{
			// Only hierarchies that still have a docked view are removed.
			if (mbManagerGraph.getInstance().getVisualizationPanel(labelHierarchy.getHierarchy()) != null)
				mbManagerGraph.getInstance().removeFromDockingManager(labelHierarchy.getHierarchy());
		}
		if (m_layerImage2DLabeled != null)
			m_layerImage2DLabeled.dispose(gl);
		m_atlasDescriptor.dispose();
		// Dropped after the label layer and descriptor are disposed.
		m_vLabelImagePlus = null;
		m_vLabelUserPixels = null;

		super.dispose(gl);
	}

	/** Streams the volume's slice, then the active label volume's slice and the label colours. */
	protected void updateTextureData(GL gl)
	{
		int nAxis = getActiveAxis();
		// Read before super.updateTextureData, so the label slice follows the same dirty state the
		// volume slice had.
		boolean bIsDirty = getIsDirty(nAxis);
		super.updateTextureData(gl);

		if (m_layerImage2DLabeled == null || getActiveLabelHierarchy() == null)
			return;
		if (bIsDirty)
			updateLabelTextureData(gl, nAxis);
		if (m_bIsDirtyLabelColors)
			updateLabelColors(gl);
	}

	/** Replaces the label texture of the axis with the active label volume's slice at the shown index. */
	protected void updateLabelTextureData(GL gl, int nAxis)
	{
		// m_vLabelImagePlus and m_vLabelUserPixels are filled in hierarchy order, so the active
		// hierarchy index selects its label volume.
		ImagePlus imagePlus = m_vLabelImagePlus.get(m_nActiveLabelHierarchyIndex);
		Point ptWidthHeight = new Point(0, 0);
		Object pPixels = super.getOrthogonalSlice(m_vLabelUserPixels.get(m_nActiveLabelHierarchyIndex), ptWidthHeight,
				imagePlus, nAxis, getTextureIndex(nAxis));
		if (pPixels == null)
			return;

		Buffer buffer = null;
		// Any other pixel array type leaves buffer null.
		if (pPixels instanceof byte[])
			buffer = ByteBuffer.wrap((byte[])pPixels);
		else if (pPixels instanceof short[])
			buffer = ShortBuffer.wrap((short[])pPixels);
		else if (pPixels instanceof int[])
			buffer = IntBuffer.wrap((int[])pPixels);
		GLPixelFormat glPixelFormat = getGLPixelFormatFromImagePlus(imagePlus.getType(), imagePlus.getBytesPerPixel());
		TextureData texData = getTextureDataFromPixelFormat(glPixelFormat, ptWidthHeight.x, ptWidthHeight.y, buffer, null);

		// labels are not interpolated
		dlGLTexture3DParameters texture3DParameters = new dlGLTexture3DParameters();
		texture3DParameters.eMagFilter = GL.GL_NEAREST;
		texture3DParameters.eMinFilter = GL.GL_NEAREST;

		dlLayerImage2D layerLabels = m_layerImage2DLabeled.getLayerImage2DLabel();
		// Bit depth comes from the label volume, not from the displayed volume.
		layerLabels.setBitsPerVoxel(imagePlus.getBitDepth());
		// The first slice adds the texture. Later slices replace it, and the replaced slice is
		// disposed to release its GL texture.
		if (layerLabels.getTexture(nAxis, 0) == null)
		{
			layerLabels.addTexture(nAxis, texData, texture3DParameters);
		}
		else
		{
			dlLayerImage2D.TextureSlice textureSliceReplaced = layerLabels.setTexture(nAxis, 0, texData, texture3DParameters);
			textureSliceReplaced.dispose(gl);
		}
	}

	/**
	 * Gives each label of the active hierarchy its node's colour at the label opacity (selected
	 * labels opaque) and value 0 the background colour. Opacity 0 is kept for the mask: a label
	 * value of alpha 0 is not drawn at all.
	 */
	protected void updateLabelColors(GL gl)
	{
		dlGLTransferFunction2D transferFunction = m_layerImage2DLabeled.getTransferFunction();
		// Levels coloured for the previous hierarchy go back to opaque white before the table is
		// rebuilt, so none of their colours carry over.
		for (int nLevel : m_vLabelLevels)
			transferFunction.setLevel(gl, nLevel, (byte)255, (byte)255, (byte)255, (byte)255);
		m_vLabelLevels.clear();

		Color color = getBackgroundLabelColor();
		transferFunction.setLevel(gl, 0, (byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)color.getAlpha());

		mbAtlas.LabelHierarchy labelHierarchy = getActiveLabelHierarchy();
		mbGraph graph = labelHierarchy.getHierarchy();
		// Alpha 0 is reserved for the mask, so a label opacity of 0 still gives 1 and keeps its
		// labels in the transfer function. For example 0.0 gives 1 and 0.5 gives round(127.5) =
		// 128.
		int nAlpha = Math.max(1, Math.round(255 * labelHierarchy.getLabelAlpha()));
		// Node ids are looked up as decimal strings for values 1 to 65535. Values with no node
		// keep whatever the table holds.
		for (int nLevel = 1; nLevel < LABEL_LEVELS; nLevel++)
		{
			mbGraphNode node = graph.getGraphNodeForId(Integer.toString(nLevel));
			if (node == null)
				continue;
			// Nodes without a colour are drawn white.
			color = (node.getColor() != null) ? node.getColor() : Color.WHITE;
			int nLabelAlpha = labelHierarchy.getSelectedLabels().contains(nLevel) ? 255 : nAlpha;
			transferFunction.setLevel(gl, nLevel, (byte)color.getRed(), (byte)color.getGreen(), (byte)color.getBlue(), (byte)nLabelAlpha);
			m_vLabelLevels.add(nLevel);
		}
		m_bIsDirtyLabelColors = false;
	}

	/** Binds the label slice's tile to unit 1 beside the volume's tile on unit 0. */
	protected void SetShaderConstantsPerTexture(GL gl, int nShaderProgram, int nSubImageNum)
	{
		super.SetShaderConstantsPerTexture(gl, nShaderProgram, nSubImageNum);
		if (m_layerImage2DLabeled == null)
			return;

		dlLayerImage2D.TextureSlice textureSlice = m_layerImage2DLabeled.getLayerImage2DLabel().getTexture(getActiveAxis(), 0);
		if (textureSlice == null || textureSlice.getTexture2D() == null)
			return;
		int nLabelTextureID = textureSlice.getTexture2D().getSubImage(nSubImageNum).getTexture().getTextureObject();
		// Unit 1 holds the label tile. The sampler uniform takes the unit number 1, not the
		// texture object.
		gl.glActiveTexture(GL.GL_TEXTURE1);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, nLabelTextureID);
		gl.glUniform1iARB(gl.glGetUniformLocationARB(nShaderProgram, "texture_label"), 1);
		// Restores unit 0, so later binds go to the volume's unit.
		gl.glActiveTexture(GL.GL_TEXTURE0);
	}

	/** The label shader's transfer function and label value range (those of dlLayerImage2DLabeled). */
	protected void SetShaderConstants(GL gl, int nShaderProgram)
	{
		// Without label volumes, the base shader constants apply.
		if (m_layerImage2DLabeled == null)
		{
			super.SetShaderConstants(gl, nShaderProgram);
			return;
		}
		m_layerImage2DLabeled.SetShaderConstants(gl, nShaderProgram);
	}

	protected void UnsetShaderConstants(GL gl, int nShaderProgram)
	{
		if (m_layerImage2DLabeled == null)
			super.UnsetShaderConstants(gl, nShaderProgram);
		else
			m_layerImage2DLabeled.UnsetShaderConstants(gl, nShaderProgram);
	}

	protected void PushAttribute(GL gl)
	{
		if (m_layerImage2DLabeled != null)
			m_layerImage2DLabeled.PushAttribute(gl);
	}

	protected void PopAttribute(GL gl)
	{
		if (m_layerImage2DLabeled != null)
			m_layerImage2DLabeled.PopAttribute(gl);
	}

	public void deserialize(Object layerFeatures)
	{
		// Applied to the active hierarchy before the base features are restored.
		if (layerFeatures instanceof JLayerImage3DAtlasFeatures)
			setLabelAlpha(((JLayerImage3DAtlasFeatures)layerFeatures).getLabelAlpha());

		super.deserialize(layerFeatures);
	}

	public void serialize(dlLayerFeatures layerFeatures)
	{
		((JLayerImage3DAtlasFeatures)layerFeatures).setLabelAlpha(getLabelAlpha());

		super.serialize(layerFeatures);
	}

	public dlLayerFeatures createLayerFeaturesObject()
	{
		return new JLayerImage3DAtlasFeatures();
	}
}

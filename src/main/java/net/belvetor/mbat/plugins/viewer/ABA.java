package net.belvetor.mbat.plugins.viewer;

import zenlaLix.JLayerGUI;
import zenlaLix.JViewportManager;

import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

import javax.media.opengl.GL;

import net.belvetor.io.mbProgressBarEvent;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.core.datatypes.mbObjectException;
import net.belvetor.mbat.graphViewer.mbManagerGraph;
import net.belvetor.mbat.graphViewer.mbVisualizationPanel;

/**
 * The layer of an Allen Brain Atlas image series (from the ABA search source): one synchronized
 * 2-D layer per image type of its sections (ISH cell, expression, atlas and Nissl images) laid out
 * together. The Allen Reference Atlas hierarchy (FILE_ARA) can be docked as a graph view.
 */
public class ABA extends JLayerImage2DEmbed
{
	/** The ARA structure hierarchy, a class path resource. */
	public static String FILE_ARA = "net/belvetor/mbat/plugins/viewer/ARA.ilf";

	private ABAHierarchy m_abaHierarchy;

	public ABA()
	{
		super();
	}

	public ABAHierarchy getABAHierarchy()
	{
		return m_abaHierarchy;
	}

	/** Reads the hierarchy at the URL and docks a view of its graph, which it returns. */
	public mbVisualizationPanel initiateGraph(URL url) throws Exception
	{
		// Each call reads the hierarchy anew and replaces the one getABAHierarchy returns.
		m_abaHierarchy = new ABAHierarchy(url);
		return mbManagerGraph.getInstance().addToDockingManager(m_abaHierarchy.getGraph());
	}

	public JLayerGUI createLayerGUIFactory()
	{
		return new JLayerGUIABA(this);
	}

	/**
	 * Loads the images of each type of the series into a synchronized layer of its own (the layer
	 * controls have one per type; a type whose images could not be loaded stays empty and is not drawn).
	 */
	public void load(GL gl, mbObject obj) throws Exception
	{
		// Only an image series is accepted; anything else fails before any layer is built.
		if (!(obj instanceof Image2DSeries))
			throw new mbObjectException("Unsupported mbObject type " + obj.getTypeDescription());
		Image2DSeries image2DSeries = (Image2DSeries)obj;

		for (Image2DSeries.IMAGE_TYPE imageType : Image2DSeries.IMAGE_TYPE.values())
		{
			// Collects this type's image from each section map in series order. Sections lacking
			// the type are skipped, so the vector can be shorter than the series or empty.
			Vector<Image2D> vImages = new Vector<Image2D>();
			for (HashMap<Image2DSeries.IMAGE_TYPE, Image2D> hashMap : image2DSeries.getImg2DTypeMap())
			{
				if (hashMap.get(imageType) != null)
					vImages.add(hashMap.get(imageType));
			}
			JLayerImage2D layerImage2D = new JLayerImage2D();
			loadImageSeries(gl, layerImage2D, image2DSeries, vImages, imageType.toString());
			// Layers are keyed by image type, so loading again replaces the layer of each type.
			getSynchronizedLayers().put(imageType, layerImage2D);
		}
		// loadImageSeries shows the progress bar; the series are loaded, so it goes
		JViewportManager.fireProgressBarEvent(new mbProgressBarEvent(this, mbProgressBarEvent.EVENT_TYPE.HIDE));
	}
}

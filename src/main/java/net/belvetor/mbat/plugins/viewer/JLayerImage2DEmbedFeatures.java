/*
 * Extends the base layer features with a per-image-type map of 2D image layer features and a
 * chosen display view; callers fill and read the map through its getter.
 */
package net.belvetor.mbat.plugins.viewer;

import talraRix.core.dlLayerFeatures;
import talraRix.core.dlLayerImage2DFeatures;

import java.util.TreeMap;

import net.belvetor.mbat.core.datatypes.Image2DSeries;

public class JLayerImage2DEmbedFeatures extends dlLayerFeatures
{
	/**
	 * Sorted by the key's natural ordering, with one entry per image type; putting an existing
	 * type replaces its features.
	 */
	private TreeMap <Image2DSeries.IMAGE_TYPE, dlLayerImage2DFeatures> m_hashMapSynchronizedLayerFeatures;

	/**
	 * Stays null until setView is called.
	 */
	private JLayerImage2DEmbed.DisplayView m_view;

	public JLayerImage2DEmbedFeatures()
	{
		m_hashMapSynchronizedLayerFeatures = new TreeMap <Image2DSeries.IMAGE_TYPE, dlLayerImage2DFeatures >();
	}

	/**
	 * Returns the live map, so callers' changes alter this object.
	 */
	public TreeMap <Image2DSeries.IMAGE_TYPE, dlLayerImage2DFeatures > getSynchronizedLayers()
	{
		return m_hashMapSynchronizedLayerFeatures;
	}

	public JLayerImage2DEmbed.DisplayView getView()
	{
		return m_view;
	}

	public void setView( JLayerImage2DEmbed.DisplayView view )
	{
		m_view = view;
	}


}

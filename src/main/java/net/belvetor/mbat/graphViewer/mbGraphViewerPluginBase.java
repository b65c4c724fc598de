package net.belvetor.mbat.graphViewer;

import java.awt.Dimension;
import java.net.URL;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * A graph viewer plug-in (an extension of net.belvetor.mbat.plugins.graph.core/GraphViewer): it
 * loads a hierarchy, shows it in its layout panel, tells its listeners about the selection and
 * follows the selection the host sends to onEvent.
 */
public interface mbGraphViewerPluginBase extends mbGraphListener
{
	public String displayName();

	/**
	 * d is the hosting panel's size, or 450 by 450 before that panel has been laid out.
	 */
	public JPanel getLayoutPanel(Dimension d);

	public boolean initializeFromDataStructure(mbGraph dataStructure);

	/**
	 * False when the hierarchy cannot be shown. The view then keeps an empty centre.
	 */
	public boolean initializeFromURL(URL sourceUrl);

	public void addGraphListener(mbGraphListener listener);

	public Vector<mbGraphListener> getGraphListeners();

	public void removeGraphListener(mbGraphListener listener);

	public void setSize(int width, int height);
}

/*
 * Wraps a label hierarchy graph loaded from a file location. It keeps the IDs of the selected
 * labels, the active node and label, and one alpha value shared by all labels. Listeners
 * registered here get every event passed to fireGraphListenerEvent, in the order they were added.
 * Each constructor loads the graph and takes the display name from the file's name.
 */
package net.belvetor.mbat.plugins.viewer;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.mbGraphNode;
import net.belvetor.mbat.graphViewer.mbGraph;
import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.graphViewer.mbGraphListener;

public class ABAHierarchy
{
	// graph containing the hierarchy
	private mbGraph						m_graphHierarchy;

	// currently selected labels from this hierarchy
	private Vector<Integer>		m_vSelectedLabels		= new Vector<Integer>();			
	
	/**
	 * A Vector keeps insertion order and allows duplicates, so a listener added twice is notified
	 * twice.
	 */
	private Vector<mbGraphListener>		m_vGraphListeners		= new Vector<mbGraphListener>();
	private mbGraphNode					m_activeNode			= null;
	
	
	// alpha value of all labels (without the need to store alpha for
	// each label separately)
	float		m_fLabelAlpha			= 0.5f;
    
	private String              m_activeLabel           = null;

	// path to the hierarchy source file
	String			m_sHierarchySrc;
	
	// some descriptive name for the hierarchy 
	String 			m_sDisplayName;
	
	

    /* creates a new graph containing the labels from specified file */
	public ABAHierarchy(String sHierarchySrc) throws Exception
	{
		m_sHierarchySrc		= sHierarchySrc;
        // The multi-argument URI constructor quotes illegal characters such as spaces before the
        // path becomes a URL.
        URI hierarchyURI    = new URI("file", sHierarchySrc, null);
		m_graphHierarchy	= new mbGraph(hierarchyURI.toURL());
		m_sDisplayName		= (new File(sHierarchySrc)).getName();	
	}

	public ABAHierarchy(URI uri) throws Exception
	{
		m_graphHierarchy	= new mbGraph(uri.toURL());

		// new File(uri) accepts only an absolute, hierarchical file-scheme URI and throws
		// IllegalArgumentException otherwise.
		File file			= new File(uri);
		m_sDisplayName		= file.getName();
		m_sHierarchySrc		= file.getPath();
	}
	
	public ABAHierarchy(URL url) throws Exception
	{
		m_graphHierarchy	= new mbGraph(url);

		// toURI can throw URISyntaxException, and the same file-scheme rule as the URI constructor
		// applies.
		File file			= new File(url.toURI());
		m_sDisplayName		= file.getName();
		m_sHierarchySrc		= file.getPath();
	}
	
	public void addGraphListener(mbGraphListener graphListener)
	{
		m_vGraphListeners.add(graphListener);
	}
	
	
	public void addSelectedLabel(int nLabelID)
	{
		// Duplicates are stored, so one removeSelectedLabel call leaves later copies selected.
		m_vSelectedLabels.add(nLabelID);
	}
	
	
	public boolean containsLabel(int nLabelID)
	{
		return m_vSelectedLabels.contains(nLabelID);
	}
	
	
	public void fireGraphListenerEvent(mbGraphEvent graphEvent)
	{
		for (mbGraphListener graphListener : m_vGraphListeners)
		{
			graphListener.onEvent(graphEvent);
		}
	}
    
    
    public String getActiveLabel()
    {
        return m_activeLabel;
    }
	
	public mbGraphNode getActiveNode()
	{
		return m_activeNode;
	}
	
	public String getDisplayName()
	{
		return m_sDisplayName;
	}

	public mbGraph getGraph()
	{
		return m_graphHierarchy;
	}

	public String getHierarchySrc()
	{
		return m_sHierarchySrc;
	}
	
	public Vector<Integer> getSelectedLabels()
	{
		// Returns the field itself, so changes made by callers alter this hierarchy's selection.
		return m_vSelectedLabels;
	}
	
	public Vector<String> getSelectedLabelsAsString()
	{
		Vector<String> vLabels = new Vector<String>();
		
		for (Integer n : m_vSelectedLabels)
		{
			// Nodes are looked up by the decimal string of the ID, for example 42 becomes "42";
			// labels whose name is null are left out.
			mbGraphNode graphNode = m_graphHierarchy.getGraphNodeForId(n.toString());
			String sName = graphNode.getName();
			if (sName != null)
				vLabels.add(sName);
		}
		
		return vLabels;
	}
	
	
	public void removeGraphListener(mbGraphListener graphListener)
	{
		m_vGraphListeners.remove(graphListener);
	}
	
	
	public void removeSelectedLabel(int nLabelID)
	{
		for (Integer n : m_vSelectedLabels)
		{
			// Unboxing compares values, not references; returning right after the removal stops
			// the iteration over the changed Vector.
			if (n == nLabelID)
			{
				m_vSelectedLabels.remove(n);
				return;
			}
		}
	}
	
	
	public void setActiveLabel(String label)
	{
        m_activeLabel = label;
	}
	
	public void setActiveNode(mbGraphNode node)
	{
		m_activeNode = node;
	}
	
	public void setDisplayName(String sName)
	{
		m_sDisplayName = sName;
	}
	
	public void setHierarchySrc(String path)
	{
		m_sHierarchySrc = path;
	}

}

package net.belvetor.mbat.graphViewer;

import java.io.File;
import java.net.URL;
import java.util.LinkedHashMap;

import net.belvetor.io.mbManagerIO;
import net.belvetor.io.graph.mbGraphReader;
import net.belvetor.mbat.core.datatypes.mbGraphNode;

/**
 * A hierarchy (label hierarchy or ontology) read from a file URL (.ilf, .obo; a .bgx has no host
 * reader, so it holds no nodes, and only the viewers read it). The graph viewers load the same
 * URL.
 */
public class mbGraph
{
	private URL m_url;
	private LinkedHashMap<String, mbGraphNode> m_hmNodes = new LinkedHashMap<String, mbGraphNode>();

	public mbGraph(URL url) throws Exception
	{
		m_url = url;
		// A null reader (no host reader for the format, e.g. .bgx) leaves the graph empty, so
		// every id lookup gives null.
		mbGraphReader reader = mbManagerIO.getInstance().openGraphReader(url);
		if (reader != null)
		{
			for (mbGraphNode node : reader.getGraphNodes())
				m_hmNodes.put(node.getId(), node);
		}
	}

	public URL getURL()
	{
		return m_url;
	}

	/** The name of the hierarchy file. */
	public String getFileName()
	{
		try
		{
			return new File(m_url.toURI()).getName();
		}
		catch (Exception e)
		{
			// A URL that is not a valid file URI falls back to the last segment of its path as
			// written.
			return new File(m_url.getPath()).getName();
		}
	}

	/** The node with this id, or null. */
	public mbGraphNode getGraphNodeForId(String sId)
	{
		return m_hmNodes.get(sId);
	}

	public String toString()
	{
		return m_url.toString();
	}
}

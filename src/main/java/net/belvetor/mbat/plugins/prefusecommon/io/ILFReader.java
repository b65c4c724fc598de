package net.belvetor.mbat.plugins.prefusecommon.io;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import prefuse.data.Graph;
import prefuse.data.Table;
import prefuse.data.io.AbstractGraphReader;
import prefuse.data.io.DataIOException;

/**
 * Reads an Image Label Format (ilf) file into directed prefuse Graphs keyed on the int "id", one
 * per structure: the labels (id, name, abbreviation, description, color "#rrggbb") nest in their
 * parents, and each edge runs from the parent to the child. The file does not hold the root: as in
 * the hierarchy editor, a root named "Root" with the lowest unused id is the first node and the
 * parent of the top level labels.
 */
public class ILFReader extends AbstractGraphReader
{
	public ILFReader()
	{
	}

	/** The graph of the first structure. */
	public Graph readGraph(InputStream is) throws DataIOException
	{
		Vector<Graph> vGraphs = readGraphList(is);
		// A file whose root element holds no structure element gives an empty list.
		if (vGraphs.isEmpty())
			throw new DataIOException("No structure in the ILF file");
		return vGraphs.firstElement();
	}

	public Vector<Graph> readGraphList(InputStream is) throws DataIOException
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// External entities, the external DTD and XInclude are off, so only the given stream
			// is read.
			dbf.setXIncludeAware(false);
			Element milf = dbf.newDocumentBuilder().parse(is).getDocumentElement();
			Vector<Graph> vGraphs = new Vector<Graph>();
			for (Element structure : BGXReader.childElements(milf, "structure"))
			{
				// Ids are collected per structure, so each graph picks its own root id.
				HashSet<Integer> hsIds = new HashSet<Integer>();
				collectIds(structure, hsIds);
				int rootId = 0;
				// This finds the lowest free non-negative id: with ids 0, 1 and 3, the root gets
				// 2.
				while (hsIds.contains(rootId))
					rootId++;
				Table nodes = BGXReader.nodeTable();
				int row = nodes.addRow();
				nodes.setInt(row, "id", rootId);
				// The root takes the column defaults: dark grey, with an empty abbreviation and
				// description.
				nodes.setString(row, "name", "Root");
				Table edges = BGXReader.edgeTable();
				addLabels(structure, rootId, nodes, edges);
				vGraphs.add(new Graph(nodes, edges, true, "id", Graph.DEFAULT_SOURCE_KEY, Graph.DEFAULT_TARGET_KEY));
			}
			return vGraphs;
		}
		catch (Exception e)
		{
			// Every failure, whether from parsing or number format, comes out as a
			// DataIOException.
			throw new DataIOException(e);
		}
	}

	private static void collectIds(Element parent, HashSet<Integer> hsIds)
	{
		for (Element label : BGXReader.childElements(parent, "label"))
		{
			// Nested labels are collected too, so the root id avoids every id in the structure.
			hsIds.add(Integer.valueOf(label.getAttribute("id").trim()));
			collectIds(label, hsIds);
		}
	}

	private static void addLabels(Element parent, int parentId, Table nodes, Table edges)
	{
		for (Element label : BGXReader.childElements(parent, "label"))
		{
			// The parent's row is added before its children's, so the nodes are in pre-order with
			// the root first.
			int id = BGXReader.addLabel(nodes, label);
			int row = edges.addRow();
			edges.setInt(row, Graph.DEFAULT_SOURCE_KEY, parentId);
			edges.setInt(row, Graph.DEFAULT_TARGET_KEY, id);
			addLabels(label, id, nodes, edges);
		}
	}
}

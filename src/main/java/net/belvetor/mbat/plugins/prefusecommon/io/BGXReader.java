package net.belvetor.mbat.plugins.prefusecommon.io;

import java.awt.Color;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import prefuse.data.Graph;
import prefuse.data.Table;
import prefuse.data.io.AbstractGraphReader;
import prefuse.data.io.DataIOException;

/**
 * Reads a BrainGraph (bgx) file into a directed prefuse Graph keyed on the int "id": every node,
 * the root included, is a label (id, name, abbreviation, description, color "#rrggbb") of the
 * structure, and each edge runs from the parent (source) to the child (target). The nodes come in
 * tree order from the roots (the labels no edge leads to), so the first node is the root.
 */
public class BGXReader extends AbstractGraphReader
{
	/** Fill of a label without colour: the hierarchy editor's colour of a new node. */
	static final int DEFAULT_COLOR = Color.DARK_GRAY.getRGB();

	public BGXReader()
	{
	}

	public Graph readGraph(InputStream is) throws DataIOException
	{
		try
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// External entities and the external DTD are not loaded, so parsing reads nothing
			// beyond the given stream.
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Element bgx = dbf.newDocumentBuilder().parse(is).getDocumentElement();
			// With no structure element, firstElement throws; the catch below turns that into a
			// DataIOException.
			Element structure = childElements(bgx, "structure").firstElement();
			HashMap<String, Element> hmLabels = new HashMap<String, Element>();
			Vector<Element> vLabels = childElements(structure, "label");
			for (Element label : vLabels)
				hmLabels.put(label.getAttribute("id"), label);
			HashMap<String, Vector<String>> hmChildren = new HashMap<String, Vector<String>>();
			HashSet<String> hsChildren = new HashSet<String>();
			Table edges = edgeTable();
			for (Element edge : childElements(structure, "edge"))
			{
				String sSource = edge.getAttribute("source");
				String sTarget = edge.getAttribute("target");
				// Unknown ends are rejected before any node row is built, so a bad file yields no
				// graph.
				if (!hmLabels.containsKey(sSource) || !hmLabels.containsKey(sTarget))
					throw new DataIOException("Edge between unknown labels: " + sSource + " -> " + sTarget);
				if (!hmChildren.containsKey(sSource))
					hmChildren.put(sSource, new Vector<String>());
				hmChildren.get(sSource).add(sTarget);
				hsChildren.add(sTarget);
				int row = edges.addRow();
				// A non-numeric id throws NumberFormatException, which is wrapped below.
				edges.setInt(row, Graph.DEFAULT_SOURCE_KEY, Integer.parseInt(sSource));
				edges.setInt(row, Graph.DEFAULT_TARGET_KEY, Integer.parseInt(sTarget));
			}
			Table nodes = nodeTable();
			HashSet<String> hsAdded = new HashSet<String>();
			// Roots are taken in document order and each subtree follows its root, so the first
			// root is the first node.
			for (Element label : vLabels)
			{
				if (!hsChildren.contains(label.getAttribute("id")))
					addSubtree(nodes, label.getAttribute("id"), hmLabels, hmChildren, hsAdded);
			}
			return new Graph(nodes, edges, true, "id", Graph.DEFAULT_SOURCE_KEY, Graph.DEFAULT_TARGET_KEY);
		}
		catch (DataIOException e)
		{
			// Errors raised here pass through unwrapped and keep their message.
			throw e;
		}
		catch (Exception e)
		{
			throw new DataIOException(e);
		}
	}

	private static void addSubtree(Table nodes, String sId, HashMap<String, Element> hmLabels,
			HashMap<String, Vector<String>> hmChildren, HashSet<String> hsAdded)
	{
		// A label with two parents, or one inside a cycle, is added once, under the first parent
		// reached.
		if (!hsAdded.add(sId))
			return;
		addLabel(nodes, hmLabels.get(sId));
		if (hmChildren.containsKey(sId))
		{
			for (String sChild : hmChildren.get(sId))
				addSubtree(nodes, sChild, hmLabels, hmChildren, hsAdded);
		}
	}

	/** The node table the viewers read: id, name, abbreviation, description, color (ARGB). */
	static Table nodeTable()
	{
		Table nodes = new Table();
		nodes.addColumn("id", int.class);
		nodes.addColumn("name", String.class);
		nodes.addColumn("abbreviation", String.class, "");
		nodes.addColumn("description", String.class, "");
		nodes.addColumn("color", int.class, DEFAULT_COLOR);
		return nodes;
	}

	static Table edgeTable()
	{
		Table edges = new Table();
		edges.addColumn(Graph.DEFAULT_SOURCE_KEY, int.class);
		edges.addColumn(Graph.DEFAULT_TARGET_KEY, int.class);
		return edges;
	}

	/** Adds the label's row and returns its id. */
	static int addLabel(Table nodes, Element label)
	{
		int row = nodes.addRow();
		// Surrounding spaces in the id are trimmed; a non-numeric id throws NumberFormatException.
		int id = Integer.parseInt(label.getAttribute("id").trim());
		nodes.setInt(row, "id", id);
		nodes.setString(row, "name", label.getAttribute("name"));
		nodes.setString(row, "abbreviation", label.getAttribute("abbreviation"));
		nodes.setString(row, "description", label.getAttribute("description"));
		// getRGB adds full alpha, so "#ff8000" becomes 0xFFFF8000. A colour without "#" keeps the
		// dark grey default.
		if (label.getAttribute("color").startsWith("#"))
			nodes.setInt(row, "color", Color.decode(label.getAttribute("color")).getRGB());
		return id;
	}

	/** The child elements with this name. */
	static Vector<Element> childElements(Element parent, String sName)
	{
		Vector<Element> vElements = new Vector<Element>();
		// Only direct children count, so labels nested deeper are not returned.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// getNodeName includes any namespace prefix, so "bgx:label" does not match "label".
			if (n instanceof Element && n.getNodeName().equals(sName))
				vElements.add((Element) n);
		}
		return vElements;
	}
}

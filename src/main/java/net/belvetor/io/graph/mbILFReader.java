/*
 * Parses an ILF file with external entities and DTD loading off, then walks the labels of each
 * structure element depth first, one graph node per label. A nested label gets an outgoing is_a to
 * its holder, and the holder gets an incoming is_a back; top-level labels get none. getGraphNodes
 * returns the node vector itself.
 */
package net.belvetor.io.graph;

import java.awt.Color;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import net.belvetor.mbat.core.datatypes.mbGraphNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an ILF hierarchy (nested label elements under structure) into graph nodes: each label
 * links to the label that holds it with an "is_a" relation, as an OBO term links to its parent.
 */
public class mbILFReader implements mbGraphReader
{
    private Vector<mbGraphNode> m_vNodes = new Vector<mbGraphNode>();

    public mbILFReader(FileInputStream fis) throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Element root = dbf.newDocumentBuilder().parse(fis).getDocumentElement();
        // Only direct children of the root named structure are read; labels under any other
        // element are ignored.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && "structure".equals(n.getNodeName()))
                readLabels((Element) n, null);
    }

    private void readLabels(Element parent, mbGraphNode parentNode)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (!(n instanceof Element) || !"label".equals(n.getNodeName()))
                continue;
            Element label = (Element) n;
            mbGraphNode node = new mbGraphNode(label.getAttribute("id"), label.getAttribute("name"));
            // Only colors written as "#..." are decoded, e.g. "#FF0000" for red; for any other
            // value the node's color is not set.
            if (label.getAttribute("color").startsWith("#"))
                node.setColor(Color.decode(label.getAttribute("color")));
            if (parentNode != null)
            {
                node.addOutgoingNode("is_a", parentNode.getId());
                parentNode.addIncomingNode("is_a", node.getId());
            }
            m_vNodes.add(node);
            // Recursing after the add keeps each parent ahead of its children in the list.
            readLabels(label, node);
        }
    }

    public Collection<mbGraphNode> getGraphNodes()
    {
        return m_vNodes;
    }
}

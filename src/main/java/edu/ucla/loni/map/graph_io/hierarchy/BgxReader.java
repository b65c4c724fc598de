package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Util;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads BrainGraph (bgx) files as <code>BgxWriter</code> writes them: every
 * node, the root included, is a <code>label</code>, and each parent-child link
 * is an <code>edge</code> from the parent (source) to the child (target).
 */
public class BgxReader extends HierarchyXMLReader {

  public BgxReader(File file) throws IOException, SAXException {
    super(file);
    // No schema is given, so the file is parsed without validation.
    Element bgx = Util.createDocument(null, file).getDocumentElement();
    for (Element meta : getChildElements(bgx, "meta")) {
      readMeta(meta);
    }
    for (Element structure : getChildElements(bgx, "structure")) {
      for (Element label : getChildElements(structure, "label")) {
        // Labels are read without parents; the edges supply them. The file holds the root as a
        // label, so none is added.
        readLabel(label, null);
      }
      for (Element edge : getChildElements(structure, "edge")) {
        // All labels of this structure are read before its edges, so an edge may name a label
        // listed after it.
        HierarchyNode parent = nodeMap.get(edge.getAttribute("source"));
        HierarchyNode child = nodeMap.get(edge.getAttribute("target"));
        if (parent == null || child == null) {
          throw new IOException("Edge between unknown labels: " + edge.getAttribute("source")
                                + " -> " + edge.getAttribute("target"));
        }
        parent.addChildID(child.getID());
        child.setParentID(parent.getID());
      }
    }
  }
}

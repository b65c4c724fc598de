/*
 * Builds a DOM document in the bgx layout in memory, then serialises it to the file with a JAXP
 * Transformer. Annotations become the meta section and each node becomes a label. A second pass
 * over the same nodes emits one edge per child ID, so every label precedes every edge in the
 * output. Failures in creating or transforming the XML surface as IOException.
 */
package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOWriter;
import edu.ucla.loni.map.graph_io.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Writes BrainGraph (bgx) files:
 * <pre>
 * &lt;bgx&gt;
 *   &lt;meta&gt;&lt;TAG&gt;text&lt;/TAG&gt;...&lt;/meta&gt;
 *   &lt;structure&gt;
 *     &lt;label id="0" name="..." [abbreviation="..."] color="#rrggbb"/&gt;...
 *     &lt;edge source="parent ID" target="child ID"/&gt;...
 *   &lt;/structure&gt;
 * &lt;/bgx&gt;
 * </pre>
 * The format has no description or ontology ID fields.
 */
public class BgxWriter implements IOWriter {

  @Override
  public void write(File file, Collection<IONode> nodeList, Collection<Annotation> annotList) throws IOException {
    Document doc;
    try {
      // With no schema and no file this returns an empty document; a ParserConfigurationException
      // would still arrive as SAXException.
      doc = Util.createDocument(null, null);
    } catch (SAXException ex) {
      throw new IOException(ex);
    }
    Element bgx = doc.createElement("bgx");
    doc.appendChild(bgx);
    // The meta element is written only when there are annotations; each annotation name becomes a
    // tag name, so it must be a valid XML name or createElement throws a DOMException.
    if (annotList != null && annotList.size() > 0) {
      Element meta = doc.createElement("meta");
      bgx.appendChild(meta);
      for (Annotation annot : annotList) {
        Element tag = doc.createElement(annot.getName());
        tag.setTextContent(annot.getText());
        meta.appendChild(tag);
      }
    }
    Element structure = doc.createElement("structure");
    bgx.appendChild(structure);
    for (IONode node : nodeList) {
      Element label = doc.createElement("label");
      label.setAttribute("id", node.getID());
      String name = node.getAttribute(IONode.ATTRIBUTE_NAME);
      // The name attribute is always present, empty when the node has none; abbreviation and color
      // are added only when set.
      label.setAttribute("name", name == null ? "" : name);
      String abbrev = node.getAttribute(IONode.ATTRIBUTE_ABBREVIATION);
      if (abbrev != null) {
        label.setAttribute("abbreviation", abbrev);
      }
      if (node.getColor() != null) {
        // The #rrggbb form is what HierarchyXMLReader turns back into a Color with Color.decode.
        label.setAttribute("color", Util.ColorToXML(node.getColor()));
      }
      structure.appendChild(label);
    }
    // Child IDs are not checked against the written labels here, but BgxReader rejects an edge
    // whose source or target names no label.
    for (IONode node : nodeList) {
      Collection<String> childIDList = node.getRelationList(IONode.RELATION_CHILD);
      if (childIDList != null) {
        for (String childID : childIDList) {
          Element edge = doc.createElement("edge");
          edge.setAttribute("source", node.getID());
          edge.setAttribute("target", childID);
          structure.appendChild(edge);
        }
      }
    }
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      // "indent" is the standard OutputKeys.INDENT property, for pretty-printed output.
      transformer.setOutputProperty("indent", "yes");
      transformer.transform(new DOMSource(doc), new StreamResult(file));
    } catch (Exception ex) {
      throw new IOException(ex);
    }
  }
}

package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.Constants;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOReader;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * What the XML hierarchy readers (ILF and BGX) share: the nodes read, the file
 * annotations ("filename", one per meta tag, "ontology") and the IOReader
 * lookups over them.
 */
abstract class HierarchyXMLReader implements IOReader {

  /**
   * Insertion order is document order, so getIDList and getGraphNodes follow the file.
   */
  protected LinkedHashMap<String, HierarchyNode> nodeMap = new LinkedHashMap<String, HierarchyNode>();
  private LinkedHashMap<String, Vector<Annotation>> annotationMap = new LinkedHashMap<String, Vector<Annotation>>();

  protected HierarchyXMLReader(File file) {
    // Added first, so "filename" leads the annotation type list.
    addFileAnnotation(Constants.ATTRIBUTE_FILENAME, file.getName());
  }

  protected void addFileAnnotation(String type, String text) {
    // A repeated type gets more entries; two TAG elements give two annotations under "TAG".
    if (!annotationMap.containsKey(type)) {
      annotationMap.put(type, new Vector<Annotation>());
    }
    annotationMap.get(type).add(new Annotation(type, text));
  }

  /**
   * Each child element of the meta element becomes a file annotation.
   */
  protected void readMeta(Element meta) {
    for (Element tag : getChildElements(meta, null)) {
      // getTextContent joins the text of all descendants.
      addFileAnnotation(tag.getTagName(), tag.getTextContent());
    }
  }

  /**
   * Reads a label element's id, name, abbreviation and color into a new node.
   */
  protected HierarchyNode readLabel(Element label, String parentID) {
    // A missing DOM attribute reads as "", so a label without id or name gets "" for it, and the
    // empty name is still set.
    HierarchyNode node = new HierarchyNode(label.getAttribute("id"), label.getAttribute("name"), parentID);
    if (label.hasAttribute("abbreviation")) {
      node.setAttribute(IONode.ATTRIBUTE_ABBREVIATION, label.getAttribute("abbreviation"));
    }
    if (label.hasAttribute("color")) {
      // Color.decode accepts "#rrggbb", "0x" and decimal forms; anything else throws
      // NumberFormatException.
      node.setColor(Color.decode(label.getAttribute("color")));
    }
    // A repeated id replaces the earlier node in the map.
    nodeMap.put(node.getID(), node);
    return node;
  }

  /**
   * The element children of parent with the given tag name, or all of them for
   * a null name.
   */
  protected static Vector<Element> getChildElements(Element parent, String tagName) {
    Vector<Element> list = new Vector<Element>();
    // Direct children only; text and comment nodes are skipped.
    for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof Element && (tagName == null || child.getNodeName().equals(tagName))) {
        list.add((Element) child);
      }
    }
    return list;
  }

  @Override
  public Collection<String> getIDList() {
    return nodeMap.keySet();
  }

  @Override
  public Collection<String> getAttributeTypeList(String id) {
    // An unknown ID throws NullPointerException here and in the lookups below.
    return nodeMap.get(id).getAttributeTypeList();
  }

  @Override
  public String getAttribute(String id, String attributeType) {
    return nodeMap.get(id).getAttribute(attributeType);
  }

  @Override
  public String getAttributeAnnotation(String id, String attributeType) {
    return null;
  }

  @Override
  public Collection<String> getRelationTypeList(String id) {
    return nodeMap.get(id).getRelationTypeList();
  }

  @Override
  public Collection<String> getRelationList(String id, String relationType) {
    return nodeMap.get(id).getRelationList(relationType);
  }

  @Override
  public Collection<IONode> getGraphNodes() {
    // A new list; changes to it do not reach the map.
    return new Vector<IONode>(nodeMap.values());
  }

  @Override
  public Collection<String> getFileAnnotationTypeList() {
    return annotationMap.keySet();
  }

  @Override
  public Collection<Annotation> getFileAnnotation(String type) {
    Vector<Annotation> list = annotationMap.get(type);
    // A copy of the list, or null for an unknown type.
    return list == null ? null : new Vector<Annotation>(list);
  }
}

package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.Constants;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.Util;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reads brain structure Image Label Format files, as <code>IlfWriter</code>
 * writes them, validated against the ILF schema. The file does not hold the
 * root of the hierarchy: a root named "Root" with the lowest unused ID is made
 * the parent of the top level labels. The referenced ontology files are the
 * "ontology" file annotations; they are not listed among the file annotation
 * types, which are the file's metadata.
 */
public class IlfReader extends HierarchyXMLReader {

  /**
   * Kept outside the annotation map so "ontology" is not among the file annotation types.
   */
  private Vector<Annotation> ontologyList = new Vector<Annotation>();

  public IlfReader(File file) throws IOException, SAXException {
    super(file);
    // The schema is found relative to this class's package; a file that breaks it fails here.
    Element milf = Util.createDocument(getClass().getResource(Constants.SCHEMA_ILF), file).getDocumentElement();
    Vector<String> topIDList = new Vector<String>();
    // Sections may come in any order; other elements are ignored.
    for (Element section : getChildElements(milf, null)) {
      if (section.getTagName().equals("meta")) {
        readMeta(section);
      } else if (section.getTagName().equals("ontology")) {
        for (Element filename : getChildElements(section, "filename")) {
          ontologyList.add(new Annotation(Constants.ATTRIBUTE_ONTOLOGY, filename.getTextContent()));
        }
      } else if (section.getTagName().equals("structure")) {
        for (Element label : getChildElements(section, "label")) {
          // Only top-level labels are recorded here; nested ones are linked in readLabels.
          topIDList.add(readLabels(label, null).getID());
        }
      }
    }

    // Compared as strings, so labels "0", "1", "3" give root "2", while "01" does not block "1".
    int rootID = 0;
    while (nodeMap.containsKey(Integer.toString(rootID))) {
      rootID++;
    }
    HierarchyNode root = new HierarchyNode(Integer.toString(rootID), "Root", null);
    for (String id : topIDList) {
      // Top-level labels were read with no parent.
      nodeMap.get(id).setParentID(root.getID());
      root.addChildID(id);
    }
    // Added last, so the root comes last in getIDList.
    nodeMap.put(root.getID(), root);
  }

  @Override
  public Collection<Annotation> getFileAnnotation(String type) {
    if (type.equals(Constants.ATTRIBUTE_ONTOLOGY)) {
      return new Vector<Annotation>(ontologyList);
    }
    return super.getFileAnnotation(type);
  }

  /**
   * Reads a label with its description and ontology term ID, and the labels
   * nested in it.
   */
  private HierarchyNode readLabels(Element label, String parentID) {
    // The node is in the map before its children are read, in pre-order.
    HierarchyNode node = readLabel(label, parentID);
    if (label.hasAttribute("description")) {
      node.setAttribute(IONode.ATTRIBUTE_DESCRIPTION, label.getAttribute("description"));
    }
    if (label.hasAttribute("ontologyTermID")) {
      node.setAttribute(IONode.ATTRIBUTE_OBO_ID, label.getAttribute("ontologyTermID"));
    }
    for (Element child : getChildElements(label, "label")) {
      // Recursion depth follows the nesting depth of the labels.
      node.addChildID(readLabels(child, node.getID()).getID());
    }
    return node;
  }
}

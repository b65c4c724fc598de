/*
 * Reads an Amira XML atlas into a two-level hierarchy of HierarchyNode objects held in nodeMap.
 * The constructor runs a SAX parse whose handler builds one node per Area element, numbered 0, 1,
 * 2 in document order. It attaches name, abbreviation, value, block id, color and Surface text to
 * the Area currently open. Two flags and currentNode carry state between callbacks, so color and
 * Surface data only land on an Area being read. When the document ends, a gray root node becomes
 * parent of every area, and the IOReader getters then answer from nodeMap.
 */
package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.Constants;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOReader;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 *
 * Class to read Amira XML files
 *
 *
 */
public class AmiraXMLReader implements IOReader {

  /*
   * Constants
   */
  public static final String ELEMENT_AREA_LABEL = "Area";
  public static final String ATTRIBUTE_NAME = "name";
  public static final String ATTRIBUTE_ID = "id";
  public static final String ATTRIBUTE_ABBREV = "abbrev";
  public static final String ATTRIBUTE_VALUE = "value";
  public static final String ELEMENT_COLOR = "color";
  public static final String ATTRIBUTE_COLOR_R = "r";
  public static final String ATTRIBUTE_COLOR_G = "g";
  public static final String ATTRIBUTE_COLOR_B = "b";
  public static final String ELEMENT_SURFACE = "Surface";
  /*
   * Members
   */
  private File file;
  /**
   * Keyed by the generated numeric string IDs, not by the file's id attribute, which is kept as
   * the BlockID attribute instead.
   */
  private HashMap<String, IONode> nodeMap;
  private boolean insideAreaElement;
  private boolean insideSurfaceElement;
  private HierarchyNode currentNode;
  /**
   * Next ID to assign; after parsing it equals the number of Area elements, and endDocument reuses
   * it as the root's ID.
   */
  private int termCount;

  /**
   * Constructor to read graph information from an Amira XML (.atlas.xml) file.
   *
   * @param amiraFile Amira File to read
   */
  public AmiraXMLReader(final File amiraFile) throws IOException, SAXException {

    this.file = amiraFile;

    this.nodeMap = new HashMap<String, IONode>();
    this.currentNode = null;
    this.termCount = 0;
    this.insideAreaElement = false;
    this.insideSurfaceElement = false;

    SAXParserFactory factory = SAXParserFactory.newInstance();

    try {

      // Do not resolve external entities or external DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

      SAXParser parser = factory.newSAXParser();

      // readHandler is an instance field initializer, which Java runs before this constructor
      // body, so it is already set here; all reading happens inside this call.
      parser.parse(new FileInputStream(amiraFile), this.readHandler);

    } catch (ParserConfigurationException ex) {
      throw new IOException("Error configuring BGX parser:  " + ex.getMessage());
    }
  }
  private DefaultHandler readHandler = new DefaultHandler() {

    public void startDocument() {

      AmiraXMLReader.this.nodeMap.clear();
    }

    public void startElement(
            final String namespaceURI,
            final String localName,
            final String qName,
            final Attributes atts) throws SAXException {

      // Hierarchy node
      if (qName.equals(ELEMENT_AREA_LABEL)) {

        AmiraXMLReader.this.insideAreaElement = true;

        // IDs come from termCount in document order, so the first Area gets "0", the second "1",
        // and so on.
        AmiraXMLReader.this.currentNode = new HierarchyNode(Integer.toString(AmiraXMLReader.this.termCount++));

        String name = atts.getValue(namespaceURI, ATTRIBUTE_NAME);
        if (name != null) {
          AmiraXMLReader.this.currentNode.setAttribute(IONode.ATTRIBUTE_NAME, name);
        }

        String abbrev = atts.getValue(namespaceURI, ATTRIBUTE_ABBREV);
        if (abbrev != null) {
          AmiraXMLReader.this.currentNode.setAttribute(IONode.ATTRIBUTE_ABBREVIATION, abbrev);
        }

        String value = atts.getValue(namespaceURI, ATTRIBUTE_VALUE);
        if (value != null) {
          AmiraXMLReader.this.currentNode.setAttribute(ATTRIBUTE_VALUE, value);
        }

        String attributeID = atts.getValue(namespaceURI, ATTRIBUTE_ID);
        if (attributeID != null) {
          // The file's own id goes under the BlockID key shared with AmiraReader, so both readers
          // expose it the same way.
          AmiraXMLReader.this.currentNode.setAttribute(AmiraReader.AMIRA_BLOCK_ID_ATTRIBUTE, attributeID);
        }

        AmiraXMLReader.this.nodeMap.put(AmiraXMLReader.this.currentNode.getID(), AmiraXMLReader.this.currentNode);

      } else if (qName.equals(ELEMENT_COLOR) && AmiraXMLReader.this.insideAreaElement) {
        try {
          // Channels are parsed as integers for Color(int,int,int), which takes 0–255; a missing
          // or non-integer channel raises NumberFormatException, which is reported and leaves the
          // node without a color.
          int r = Integer.parseInt(atts.getValue(ATTRIBUTE_COLOR_R));
          int g = Integer.parseInt(atts.getValue(ATTRIBUTE_COLOR_G));
          int b = Integer.parseInt(atts.getValue(ATTRIBUTE_COLOR_B));

          AmiraXMLReader.this.currentNode.setColor(new Color(r, g, b));
        } catch (NumberFormatException ex) {
          String name = AmiraXMLReader.this.currentNode.getAttribute(ATTRIBUTE_NAME);

          System.err.println("Unable to parse RBG color value for area \"" + name + "\" (" + AmiraXMLReader.this.currentNode.getID() + ")");
        }
      } else if (qName.equals(ELEMENT_SURFACE)) {

        AmiraXMLReader.this.insideSurfaceElement = true;
      }
    }

    public void characters(
            char[] ch,
            int start,
            int length) {

      // Text is captured only inside a Surface element nested in an Area, and stored under the key
      // "Surface".
      if (AmiraXMLReader.this.insideSurfaceElement && AmiraXMLReader.this.insideAreaElement) {

        String surfaceVal = new String(ch, start, length);

        AmiraXMLReader.this.currentNode.setAttribute(ELEMENT_SURFACE, surfaceVal);
      }
    }

    public void endElement(
            final String namespaceURI,
            final String localName,
            final String qName) throws SAXException {

      if (qName.equals(AmiraXMLReader.ELEMENT_AREA_LABEL)) {

        AmiraXMLReader.this.insideAreaElement = false;
        // Clearing currentNode along with the flag marks that no Area is open for later color or
        // Surface events.
        AmiraXMLReader.this.currentNode = null;

      } else if (qName.equals(AmiraXMLReader.ELEMENT_SURFACE)) {

        AmiraXMLReader.this.insideSurfaceElement = false;
      }
    }

    public void endDocument() throws SAXException {

      // Make sure a root node is defined as parent of all areas
      HierarchyNode rootNode = new HierarchyNode(Integer.toString(AmiraXMLReader.this.termCount));
      rootNode.setColor(Color.GRAY);
      rootNode.setAttribute(IONode.ATTRIBUTE_NAME, "root");

      for (IONode node : AmiraXMLReader.this.nodeMap.values()) {

        rootNode.addChildID(node.getID());

        ((HierarchyNode) node).setParentID(rootNode.getID());
      }

      // The root is inserted only after the loop, so it is not made its own child and the map is
      // not changed while its values are iterated.
      AmiraXMLReader.this.nodeMap.put(rootNode.getID(), rootNode);
    }
  };

  @Override
  public Collection<String> getIDList() {

    return this.nodeMap.keySet();
  }

  @Override
  public Collection<String> getAttributeTypeList(final String id) {

    // No null check here, so id must be one of the keys from getIDList.
    IONode node = this.nodeMap.get(id);

    return node.getAttributeTypeList();
  }

  @Override
  public String getAttribute(final String id, final String attributeType) {

    IONode node = this.nodeMap.get(id);

    return node.getAttribute(attributeType);
  }

  @Override
  public String getAttributeAnnotation(final String id, final String attributeType) {

    return null;
  }

  @Override
  public Collection<String> getRelationTypeList(final String id) {

    HierarchyNode node = (HierarchyNode) this.nodeMap.get(id);
    Vector<String> typeList = new Vector<String>();

    // Only the root lacks a parent and only the root gets children, so the root reports just child
    // and each area just parent.
    if (node.getParentID() == null) {

      typeList.add(IONode.RELATION_CHILD);

    } else {

      typeList.add(IONode.RELATION_PARENT);
    }

    return typeList;
  }

  @Override
  public Collection<String> getRelationList(final String id, final String relationType) {

    HierarchyNode node = (HierarchyNode) this.nodeMap.get(id);

    if (relationType.equals(IONode.RELATION_CHILD)) {

      // Child lists come back only for the root; asking an area for children falls through to
      // null.
      if (node.getParentID() == null) {

        return node.getChildIDList();
      }

    } else if (relationType.equals(IONode.RELATION_PARENT)) {

      Vector<String> list = new Vector<String>();

      // For the root this list holds a single null parent ID.
      list.add(node.getParentID());

      return list;
    }

    return null;
  }

  @Override
  public Collection<IONode> getGraphNodes() {

    return this.nodeMap.values();
  }

  @Override
  public Collection<String> getFileAnnotationTypeList() {

    return Arrays.asList(Constants.ATTRIBUTE_FILENAME);
  }

  @Override
  public Collection<Annotation> getFileAnnotation(final String type) {

    if (type.equals(Constants.ATTRIBUTE_FILENAME)) {

      // Only the file's name, without its directory, is reported.
      return Arrays.asList(new Annotation(Constants.ATTRIBUTE_FILENAME, this.file.getName()));
    }

    return null;
  }
}

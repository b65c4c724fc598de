package org.taltenor.mbat.plugins.viewer;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for gross anatomy catalog files in MBAT.  Used by the Image Viewer 
 * module.  This class will read a XML file and, based on its contents,
 * create a Catalog structure that stores categories of image sets. 
 * Each category may have child categories; this nodes of this structure
 * are implemented as objects of CatalogNode class. The root node is
 * corresponding to the catalog as a whole.
 */
public class CatalogHandler extends DefaultHandler {
  /**
   * parNode tracks the parent of currNode, currNode is the innermost open catalog or hierarchy
   * node, and itsData is the set node that is open, or null between sets.
   */
  protected CatalogNode parNode, currNode, itsData;
  /**
   * Holds the tagID of each enclosing element, so that endElement can restore the outer element's
   * ID when an inner element closes.
   */
  protected Stack<Integer> stage;
  protected int tagID;
  protected String elemData;
  protected static final int CATALOG = 0;
  protected static final int HIERARCHY = 1;
  protected static final int SET = 2;
  protected static final int ANIMAL_ID = 3;
  protected static final int LOCATION = 4;
  protected static final int TOOL_TIP = 5;
  protected String[] elemNames;

  /**
   * Basic constructor.  This method simply instantiates data elements
   * and provides the parser with tag <-> ID mappings.
   */
  public CatalogHandler() {
    parNode = currNode = itsData = null;
    tagID = -1;
    elemData = null;
    stage = new Stack<Integer>();
    elemNames = new String[6];
    elemNames[CATALOG] = "catalog";
    elemNames[HIERARCHY] = "hierarchy";
    elemNames[SET] = "set";
    elemNames[ANIMAL_ID] = "animal-id";
    elemNames[LOCATION] = "location";
    elemNames[TOOL_TIP] = "tool-tip";
  }

  /**
   * Callbacks may split one text run into several pieces, so text is appended here; startElement
   * resets it to "" for each element.
   */
  public void characters(char[] ch, int start, int length) {
    elemData = elemData + new String(ch, start, length);
  }

  public void startElement(String uri, String localName, String qName,
      Attributes attributes) {
    // The ID is pushed before it is overwritten, and endElement pops it back, so nesting stays
    // balanced for known and unknown tags alike.
    stage.push(Integer.valueOf(tagID));
    tagID = -1;
    // Tag names match without regard to case; a tag that is not listed leaves tagID at -1 and has
    // no effect on the tree.
    for (int i = 0; i <= TOOL_TIP; i++) {
      if (qName.equalsIgnoreCase(elemNames[i])) {
        tagID = i;
        // Moving the index past the last ID ends the loop at the first match.
        i = TOOL_TIP + 1;
      }
    }
    if (tagID == CATALOG) {
      currNode = new CatalogNode();
      currNode.setName(qName);
    } else if (tagID == HIERARCHY) {
      parNode = currNode;
      currNode = new CatalogNode();
      currNode.setParent(parNode);
      parNode.addChild(currNode);
      currNode.setName(attributes.getValue("tag"));
    } else if (tagID == SET) {
      itsData = new CatalogNode();
      itsData.setParent(currNode);
      currNode.addChild(itsData);
    }
    elemData = "";
  }

  public void endElement(String uri, String localName, String qName) {
    // Leading and trailing whitespace is trimmed, so indented XML does not leak into names, URLs
    // or tips.
    elemData = elemData.trim();
    switch (tagID) {
      // The animal-id, location and tool-tip values are stored only when they appear inside a set;
      // outside one, itsData is null.
      case ANIMAL_ID:
        itsData.setName(elemData);
        break;
      case LOCATION:
        itsData.setURL(elemData);
        break;
      case TOOL_TIP:
        itsData.setTip(elemData);
        break;
      case SET:
        itsData = null;
        break;
      case HIERARCHY:
        // Steps back up one level, so that when the catalog closes currNode is the root that
        // getData returns.
        currNode = currNode.getParent();
        parNode = currNode.getParent();
        break;
      default:
        break;
    }
    tagID = (stage.pop()).intValue();
  }

  public void error(SAXParseException e) {
    System.err.println("CatalogHandler.error (" + e.getMessage() + ")");
  }

  public void fatalError(SAXParseException e) {
    System.err.println("CatalogHandler.fatalError (" + e.getMessage() + ")");
  }

  /**
   * Returns the root catalog node once parsing has finished.
   */
  public CatalogNode getData() {
    return currNode;
  }
}

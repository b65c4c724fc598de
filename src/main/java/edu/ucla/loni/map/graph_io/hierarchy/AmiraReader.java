package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.Constants;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOReader;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * Reader for Amira files retaining any available node meta data
 * such as attributes
 *
 */
public class AmiraReader implements IOReader {

  /*
   * Members
   */
  private HashMap<String, IONode> nodeMap;
  private int termCount;
  private File file;
  /*
   * Constants
   */
  public static final String AMIRA_BLOCK_ID_ATTRIBUTE = "BlockID";
  /**
   * Group 1 is the block name, with any space before the brace (trimmed where it is read); the
   * final character before the brace may not be '{' or '*'.
   */
  private static final Pattern BLOCK_START_PATTERN = Pattern.compile("^\\s*(\\S+[^\\{*])\\s*\\{");
  private static final String BLOCK_END_RE = "^\\s*\\}\\s*$";
  /**
   * Captures the value between "Id" and the following comma; the comma is required.
   */
  private static final Pattern ID_PATTERN = Pattern.compile("^\\s*Id\\s+([\\S]*)\\s*,");
  private static final Pattern COLOR_PATTERN = Pattern.compile("^\\s*Color\\s+(\\S+)\\s+(\\S+)\\s+(\\S+)");
  /**
   * Fallback for any "key value" line; only the first two tokens are kept.
   */
  private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("^\\s*(\\S+)\\s+(\\S+)");

  /**
   *
   * Constructor to read graph information from an Amira file.
   *
   * @param amiraFile specified Amira File to read
   */
  public AmiraReader(final File amiraFile) throws IOException {

    this.file = amiraFile;

    termCount = 0;

    nodeMap = new HashMap<String, IONode>();

    BufferedReader in = new BufferedReader(new FileReader(amiraFile));

    // Check for the header line
    String line = in.readLine();
    // The first line must start with '#' and contain "AmiraMesh"; an empty file fails here on a
    // null line.
    if (line.indexOf('#') != 0 || line.indexOf("AmiraMesh") < 0) {

      throw new IOException("Unrecognized format.  File does not begin with \"# AmiraMesh\".");
    }

    // Read until the "Materials" label block is found
    String tmpRootID = "-1";
    // Stops at the next line containing '#'; a file that ends first throws NullPointerException
    // here.
    while ((line = in.readLine()).indexOf('#') < 0) {

      if (line.indexOf("Materials") >= 0) {

        // The Materials block becomes a temporary node under ID "-1" so it can be found and
        // replaced after parsing.
        readBlock("root", tmpRootID, in);
      }
    }

    HierarchyNode tmpRootNode = (HierarchyNode) this.nodeMap.remove(tmpRootID);

    if (tmpRootNode == null) {

      throw new IOException("Format error.  Unable to create a root node from \"Materials\" block");
    }

    // The root gets the lowest numeric ID not taken by a child; child IDs start at 0, so with
    // children 0 to 4 the root becomes "5".
    HierarchyNode rootNode = new HierarchyNode(this.findLowestUnusedID(), tmpRootNode);

    this.nodeMap.put(rootNode.getID(), rootNode);

    // Set root node as parent of all other nodes
    for (String childID : rootNode.getChildIDList()) {

      HierarchyNode childNode = (HierarchyNode) this.nodeMap.get(childID);

      childNode.setParentID(rootNode.getID());
    }
  }

  // Read the block, adding nodes and links as they are found
  // and return the label information as a HierarchyNode object
  private HierarchyNode readBlock(final String blockName, final String id, final BufferedReader in) throws IOException {

    String line;
    Vector<HierarchyNode> childList = new Vector<HierarchyNode>();
    Vector<Annotation> attributeList = new Vector<Annotation>();
    Matcher m;
    Color color = null;

    // Read until the end of the block
    while ((line = in.readLine()) != null && line.indexOf('#') < 0) {

      // Check for sub-block
      m = BLOCK_START_PATTERN.matcher(line);

      if (m.matches()) {

        // IDs are taken in pre-order before the child is read, so a parent's ID is lower than its
        // descendants'.
        String childID = Integer.toString(this.termCount++);

        HierarchyNode childNode = readBlock(m.group(1).trim(), childID, in);

        if (childNode != null) {

          childList.add(childNode);
        }

      } // Check for end block statement
      else if (line.matches(BLOCK_END_RE)) {

        // The node is built only at the closing brace, so attributes and color may appear in any
        // order within the block.
        HierarchyNode node = new HierarchyNode(id, blockName, null);

        // Add most recently found color attribute  
        if (color != null) {

          node.setColor(color);
        }

        // Add previously found attributes
        for (Annotation annot : attributeList) {

          node.setAttribute(annot.getName(), annot.getText());
        }

        // Link all identified children
        for (HierarchyNode childNode : childList) {

          node.addChildID(childNode.getID());

          // The parent ID is set after the child's own block returns, since the child has no
          // knowledge of its parent.
          childNode.setParentID(id);
        }

        this.nodeMap.put(id, node);

        return node;
      } // Check for color
      else {

        m = COLOR_PATTERN.matcher(line);

        if (m.matches()) {

          try {

            Float r = Float.parseFloat(m.group(1));
            Float g = Float.parseFloat(m.group(2));
            Float b = Float.parseFloat(m.group(3));
            // The float Color constructor throws IllegalArgumentException for components outside
            // 0.0 to 1.0; only number format errors are caught.
            color = new Color(r.floatValue(), g.floatValue(), b.floatValue());

          } catch (NumberFormatException ex) {

            System.err.println("Error parsing rgb color values for ID=" + id + " " + line);
          }
        } // Check for node id
        else {

          m = ID_PATTERN.matcher(line);

          if (m.matches()) {

            attributeList.add(new Annotation(AmiraReader.AMIRA_BLOCK_ID_ATTRIBUTE, m.group(1)));
          } // assume attribute otherwise 
          else {

            m = ATTRIBUTE_PATTERN.matcher(line);

            if (m.matches()) {

              attributeList.add(new Annotation(m.group(1), m.group(2)));
            }
          }
        }
      }
    }

    // Should have returned out of block before reaching this point
    throw new IOException("Unclosed block in file.");
  }

  @Override
  public Collection<String> getIDList() {

    return this.nodeMap.keySet();
  }

  @Override
  public Collection<String> getAttributeTypeList(final String id) {

    HierarchyNode node = (HierarchyNode) this.nodeMap.get(id);

    if (node != null) {

      return node.getAttributeTypeList();
    }

    return null;
  }

  @Override
  public String getAttribute(final String id, final String attributeType) {

    HierarchyNode node = (HierarchyNode) this.nodeMap.get(id);

    if (node != null) {

      return node.getAttribute(attributeType);
    }

    return null;
  }

  @Override
  public String getAttributeAnnotation(final String id, final String attributeType) {

    return null;
  }

  @Override
  public Collection<String> getRelationTypeList(final String id) {

    HierarchyNode node = (HierarchyNode) this.nodeMap.get(id);

    if (node != null) {

      Vector<String> list = new Vector<String>();

      if (node.getParentID() != null) {

        list.add(IONode.RELATION_PARENT);
      }

      if (node.getChildIDList().size() > 0) {

        list.add(IONode.RELATION_CHILD);
      }

      return list;
    }

    return null;
  }

  @Override
  public Collection<String> getRelationList(final String id, final String relationType) {

    HierarchyNode node = (HierarchyNode) this.nodeMap.get(id);

    if (node != null) {

      if (relationType.equals(IONode.RELATION_PARENT)) {

        // Yields a one-element list holding null when the node has no parent.
        return Arrays.asList(node.getParentID());

      } else if (relationType.equals(IONode.RELATION_CHILD)) {

        return node.getChildIDList();
      }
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

      return Arrays.asList(new Annotation(Constants.ATTRIBUTE_FILENAME, this.file.getName()));
    }

    return null;
  }

  /**
   * Scans upward from 0 and returns the first decimal string not already used as a node key.
   */
  private String findLowestUnusedID() {

    int id = 0;
    String idStr = null;

    do {

      idStr = Integer.toString(id++);

    } while (this.nodeMap.containsKey(idStr));

    return idStr;
  }
}

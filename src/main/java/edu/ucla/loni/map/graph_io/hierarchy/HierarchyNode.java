/*
 * Holds one node of a label hierarchy in mutable fields: attributes in insertion order, a color, a
 * single parent ID and an ordered list of child IDs. The readers fill it in steps: the constructor
 * sets the ID, name and parent, then addChildID and setParentID link nodes. Through IONode,
 * getRelationTypeList and getRelationList expose the parent and children as the parent and child
 * relations.
 */
package edu.ucla.loni.map.graph_io.hierarchy;

import edu.ucla.loni.map.graph_io.IONode;

import java.awt.Color;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * A node of a label hierarchy as the hierarchy readers build it: an ID, text
 * attributes (the name is the attribute "name"), a color, the parent's ID and
 * the IDs of the children.
 */
public class HierarchyNode implements IONode {

  private String id;
  private String parentID;
  private Color color;
  private LinkedHashMap<String, String> attributeMap = new LinkedHashMap<String, String>();
  /**
   * Child IDs are kept in the order added; addChildID does not check for duplicates.
   */
  private Vector<String> childIDList = new Vector<String>();

  public HierarchyNode(String id) {
    this.id = id;
  }

  public HierarchyNode(String id, String name, String parentID) {
    this(id);
    this.parentID = parentID;
    if (name != null) {
      setAttribute(ATTRIBUTE_NAME, name);
    }
  }

  /**
   * Copies the attributes, color, parent and children of another node under a
   * new ID.
   */
  public HierarchyNode(String id, HierarchyNode node) {
    // A null name sets no name attribute here; the source's name, if any, arrives with putAll
    // below.
    this(id, null, node.parentID);
    color = node.color;
    attributeMap.putAll(node.attributeMap);
    // The new node gets its own map and list, so later changes to either node's children or
    // attributes do not reach the other; the strings themselves are shared.
    childIDList.addAll(node.childIDList);
  }

  @Override
  public String getID() {
    return id;
  }

  public String getParentID() {
    return parentID;
  }

  public void setParentID(String parentID) {
    this.parentID = parentID;
  }

  public void addChildID(String childID) {
    childIDList.add(childID);
  }

  public Collection<String> getChildIDList() {
    // Returns the node's own list, so changes made through it change the node.
    return childIDList;
  }

  public void setAttribute(String type, String value) {
    attributeMap.put(type, value);
  }

  @Override
  public String getAttribute(String type) {
    return attributeMap.get(type);
  }

  @Override
  public Collection<String> getAttributeTypeList() {
    // The key set is a live view of the attribute map, in insertion order.
    return attributeMap.keySet();
  }

  public void setColor(Color color) {
    this.color = color;
  }

  @Override
  public Color getColor() {
    return color;
  }

  @Override
  public Collection<String> getRelationTypeList() {
    Vector<String> list = new Vector<String>();
    // A relation type is listed only when the node has something under it.
    if (parentID != null) {
      list.add(RELATION_PARENT);
    }
    if (childIDList.size() > 0) {
      list.add(RELATION_CHILD);
    }
    return list;
  }

  @Override
  public Collection<String> getRelationList(String type) {
    if (type.equals(RELATION_PARENT)) {
      // No parent gives an empty list rather than null; only an unknown relation type gives null.
      return parentID == null ? Collections.<String>emptyList() : Collections.singletonList(parentID);
    }
    if (type.equals(RELATION_CHILD)) {
      return childIDList;
    }
    return null;
  }
}

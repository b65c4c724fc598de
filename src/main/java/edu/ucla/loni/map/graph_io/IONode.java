package edu.ucla.loni.map.graph_io;

import java.awt.Color;
import java.util.Collection;

/**
 * General purpose interface for getting and setting arbitrary node data. 
 * Only those attributes defined below are standard and can be expected to
 * be handled accordingly for files that use different label schemes.
 */
public interface IONode {

  // Standard (hierarchy) attributes
  String ATTRIBUTE_NAME = "name";
  /**
   * Attribute keys that readers map their own file labels onto, so nodes from different formats
   * share these names.
   */
  String ATTRIBUTE_ABBREVIATION = "abbrev";
  String ATTRIBUTE_DESCRIPTION = "desc";
  String ATTRIBUTE_OBO_ID = "oboid";

  // Standard (hierarchy) relations
  static final String RELATION_PARENT = "parent";
  /**
   * A node's relation list under "parent" or "child" holds node IDs, not node objects.
   */
  static final String RELATION_CHILD = "child";

  /**
   * The ID is the key used by IOReader lookups and by parent and child relation lists.
   */
  public String getID();

  public Collection<String> getAttributeTypeList();

  public String getAttribute(String attributeType);

  public Collection<String> getRelationTypeList();

  public Collection<String> getRelationList(String relationType);

  public Color getColor();
}

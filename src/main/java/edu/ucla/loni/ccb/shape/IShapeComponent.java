package edu.ucla.loni.ccb.shape;

import edu.ucla.loni.ccb.shape.attribute.AttributeSet;

/**
 * A shape component (such as a geometry) whose AttributeSet stores
 * per-vertex attributes like normals and colors.
 */
public interface IShapeComponent
{

  /**
   * Get the number of components (vertices) in this shape component
   * (i.e. geometry).
   * @return int
   */
  public int size();


  /**
   * Get the AttributeSet for this component.
   * @return AttributeSet
   */
  public AttributeSet getAttributeSet();


  /**
   * Set the AttributeSet for this component.
   * @param attributes AttributeSet
   */
  public void setAttributeSet(AttributeSet attributes);


  /**
   * Get the name of the Attribute stored in the AttributeSet that corresponds
   * to the given attribute.  This provides a mapping between Attributes like
   * "normal" or "color" (for a Vertex) and the names used in the
   * AttributeSet.
   * @param attribute String Attribute such as "color" or "normal"
   * @return String the name of the Attribute
   */
  public String getCommonAttributeName(String attribute);


  /**
   * Map the given name of an Attribute from the AttributeSet to the given
   * standard Common Attribute Name, such as "normal" or "color"
   * @param commonAttribute String the common attribute specified
   * @param attribute String the actual name of the attribute in the Attribute set
   * @throws IllegalArgumentException if no Attribute with the specified name
   * can be found in the AttributeSet
   */
  public void setCommonAttributeName(String commonAttribute, String attribute);

}

package edu.ucla.loni.ccb.shape;

import edu.ucla.loni.ccb.shape.attribute.AttributeSet;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <p>Title: ShapeTools</p>
 *
 * <p>Description: Base class for shape components holding an AttributeSet.</p>
 */
public abstract class ShapeComponent implements IShapeComponent
{

  // Currently supported attributes include surface colors and normals:
  //  - normal:  floats[][3]  ( Always same size as the vertices or facevertices)
  //  - color:   floats[][3]  ( Always same size as the vertices or facevertices)

  // Normals and Colors:
  //   From the Renderman specification:
  // "Specifies the color of the current graphics state parameter. The color
  // values are floating point numbers. If this parameter is specified as a
  // non-vertex, then three variables are expected (r, g, b) to be supplied.
  // If this parameter is specified as either a varying or facevarying,
  // then a single array with 3n values is expected to be supplied, where n
  // equals the number of vertices or facevertices to be colored
  // (respectively)."

	public static String COLOR_ATTRIBUTE = "color";
	/**
	 * Not final, so any code can reassign these shared names.
	 */
	public static String NORMAL_ATTRIBUTE = "normal";
  
  // The IAttributeSet containing Colors and Normals (vp and fvp):
  protected AttributeSet _attributes = new AttributeSet();
  
  // A mapping between Attributes stored in the AttributeSet and their common names
  private Hashtable _attributeNames = new Hashtable();
  
  /**
   * @see edu.ucla.loni.ccb.shape.IShapeComponent#getAttributeSet()
   */
  public AttributeSet getAttributeSet()
  {
  	return _attributes;
  }
  
  
  /**
   * @see edu.ucla.loni.ccb.shape.IShapeComponent#setAttributeSet(edu.ucla.loni.ccb.shape.attribute.AttributeSet)
   */
  public void setAttributeSet(AttributeSet attributes)
  {
    _attributes = attributes;
    // Binds the set back to this component, so later addAttribute calls check array sizes against
    // this.size(). A null set throws NullPointerException here after the field is already
    // replaced.
    _attributes.setComponent(this);
  }
  
  /**
   * @see edu.ucla.loni.ccb.shape.IShapeComponent#getCommonAttributeName(java.lang.String)
   */
  public String getCommonAttributeName(String attribute)
  {
    // The key is the common name. An unmapped name gives null.
    String name = null;
    if(_attributeNames.containsKey(attribute))
      name = (String)_attributeNames.get(attribute);
    return name;
  }
  
  
  /**
   * Get a list of the standard Common Attributes that have a mapping to
   * an actual Attribute name
   * @return String[]
   */
  public String[] getCommonAttributes()
  {
    // The order follows Hashtable enumeration, not the order mappings were added.
    String[] names = new String[this._attributeNames.size()];
    int nameIndex = 0;
    for(Enumeration nameKeys = this._attributeNames.keys(); nameKeys.hasMoreElements();)
    {
      names[nameIndex] = (String)nameKeys.nextElement();
      nameIndex++;
    }
    return names;
  }
  
  
  /**
   * @see edu.ucla.loni.ccb.shape.IShapeComponent#setCommonAttributeName(java.lang.String, java.lang.String)
   */
  public void setCommonAttributeName(String commonAttribute,String attribute)
  {
    AttributeSet attrs = this.getAttributeSet();
    if(!attrs.hasAttribute(attribute))
      throw new IllegalArgumentException("Cannot find Attribute named " + attribute + " in ShapeComponent.");
    
    // The attribute is checked only now. Removing it later, or replacing the AttributeSet, leaves
    // a stale mapping. Mapping the same common name again overwrites it.
    this._attributeNames.put(commonAttribute, attribute);
  }
}

/*
 * Stores a format's settings in three tables keyed by property name: an int value, plus an
 * optional attribute name and component code recorded by setAttribute. Subclasses can replace the
 * format type string through the protected field, which otherwise reads "Untyped".
 * getAttributeName only answers for properties that also have a value, so setPropertyAttribute,
 * which sets both, keeps the tables in step.
 */
package edu.ucla.loni.ccb.shapeio.spi;

import java.util.Hashtable;

public abstract class FileFormatProperties
{
  /*
   * The set of possible DataAttribute container objects within Shape3D.
   */
  public static final int NOT_FOUND = 0;
  /**
   * Component codes are distinct powers of two, but setAttribute accepts exactly one of them, so a
   * combined value such as 2|4 is rejected.
   */
  public static final int SHAPE_ATTRIBUTE = 1;
  public static final int POINTS_ATTRIBUTE = 2;
  public static final int EDGES_ATTRIBUTE = 4;
  public static final int FACES_ATTRIBUTE = 8;
  public static final int SOLIDS_ATTRIBUTE = 16;


  
  protected String _shapeToolsfileType = "Untyped";
  protected Hashtable _properties = new Hashtable();
  protected Hashtable _attributes = new Hashtable();
  protected Hashtable _components = new Hashtable();





  public FileFormatProperties()
  {
    
  }
  
  public void setProperty(String property, int value)
  {
    _properties.put(property, new Integer(value));
  }
  

  public boolean hasProperty(String property)
  {
    if (property == null)
      return false;
    
    return _properties.containsKey(property);
  }


  /**
   * An unknown key gives 0, the same as NOT_FOUND, so call hasProperty first when absent and zero
   * must be told apart.
   */
  public int getProperty(String property)
  {
    if (!_properties.containsKey(property))
      return 0;

    Integer propertyValue = (Integer)_properties.get(property);
    return propertyValue.intValue();
  }
  

  public void setAttribute(String property, int component, String name)
  {
    // Make sure component is a valid value.
    if (  (component != SHAPE_ATTRIBUTE) &&
          (component != POINTS_ATTRIBUTE) &&
          (component != EDGES_ATTRIBUTE) &&
          (component != FACES_ATTRIBUTE) &&
          (component != SOLIDS_ATTRIBUTE))
      throw new IllegalArgumentException("Illegal component value of " +
                        component + "for property \"" + property + "\"");
    
    _attributes.put(property, name);
    _components.put(property, new Integer(component));
  }


  public void setPropertyAttribute(String property,
                                    int value,
                                    int component,
                                    String name)
  {
    setProperty(property, value);
    setAttribute(property, component, name);
  }


  /**
   * Returns null when the property has no value, even if setAttribute stored a name for it.
   */
  public String getAttributeName(String property)
  {
    if (!_properties.containsKey(property))
      return null;
    
    return (String)_attributes.get(property);
  }


  public String getShapeToolsFileType()
  {
    return _shapeToolsfileType;
  }
}

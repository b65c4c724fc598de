package edu.ucla.loni.ccb.shape.attribute;

import edu.ucla.loni.ccb.shape.IShapeComponent;
import edu.ucla.loni.ccb.shape.util.VectorEnumerator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A set of Attributes for a surface component.
 */
public class AttributeSet

{
  // Set of Attributes (named by string id)
  private Hashtable _attributes = new Hashtable();

  // An associated ShapeComponent
  private IShapeComponent _component;

  /**
   * With no component, addAttribute performs no array size check.
   */
  public AttributeSet()
  {
  }

  /**
   * Constructor
   * @param component IShapeComponent
   *
   * The Shape component is used to ensure that each array Attribute added to
   * the set has a matching size.
   */
  public AttributeSet(IShapeComponent component)
  {
  	setComponent(component);
  }
  
  /**
   * For outside classes to set the ShapeComponent corresponding to
   * this attribute set.
   */
  public void setComponent(IShapeComponent component)
  {
    // Attributes already in the set are not rechecked against the new component.
    _component = component;
  }
  
  /**
   * Get the number of Attribute stored.
   * @return int
   */
  public int size()
  {
    return _attributes.size();
  }


  /**
   * Get the ids of all the contained elements.
   * @return Enumeration
   */
  public Enumeration getIds()
  {
    // A live Hashtable enumeration, unlike getIdsAsVector, which returns a snapshot.
    return _attributes.keys();
  }


  /**
   * Retrieve a list of all the added elements in the IAttributeSet
   * @return a Vector of the element IDs
   */
  public Vector getIdsAsVector()
  {
    Enumeration allAttributes = _attributes.keys();
    Vector attributeIds = new Vector();
    while(allAttributes.hasMoreElements())
    {
      String id = (String)allAttributes.nextElement();
      attributeIds.add(id);
    }
    
    return attributeIds;

  }


  /**
   * Retrieve a list of all the added elements of a given class, or subclass.
   * If the given class is IAttribute, then all elements will be returned. The element must
   * be type-compatible with the given class (i.e., element instanceof <A>class</A> is true).
   * @param objClass the class we're interested in
   * @return a Vector of all the element IDs that are of specified type.
   */
  public Vector getIdsAsVector(Class objClass)
  {
    Enumeration allAttributes = _attributes.keys();
    allAttributes.getClass();
    Vector matchingAttributeIds = new Vector();
    while(allAttributes.hasMoreElements())
    {
      String id = (String)allAttributes.nextElement();
      Class attrClass = _attributes.get(id).getClass();
      // Matches on the runtime class, so passing IAttribute.class returns every id.
      if(objClass.isAssignableFrom(attrClass))
        matchingAttributeIds.add(id);
    }
    
    return matchingAttributeIds;
  }
  
  
  /**
   * Retrieve a list of all the added elements of a given class, or subclass.
   * If the given class is IAttribute, then all elements will be returned. The element must
   * be type-compatible with the given class (i.e., element instanceof <A>class</A> is true).
   * @param objClass the class we're interested in
   * @return an Enumeration of all the element IDs that are of specified type.
   */
  public Enumeration getIds(Class objClass)
  {
    Enumeration allAttributes = _attributes.keys();
    allAttributes.getClass();
    Vector matchingAttributeIds = new Vector();
    while(allAttributes.hasMoreElements())
    {
      String id = (String)allAttributes.nextElement();
      Class attrClass = _attributes.get(id).getClass();
      if(objClass.isAssignableFrom(attrClass))
        matchingAttributeIds.add(id);
    }
    
    return new VectorEnumerator(matchingAttributeIds);
  }


  /**
   * Get all the contained elements.
   * @return Enumeration
   */
  public Enumeration getElements()
  {
    return _attributes.elements();
  }


  /**
   * Get the named element.
   * @param id String
   * @return IAttribute
   */
  public IAttribute getAttribute(String id)
  {
    IAttribute attr = null;
    
    // Null for a missing or null id.
    if( !hasAttribute( id))
      return null;

    attr = (IAttribute)_attributes.get( id);
    
    return attr;
  }
  
  /**
   * Get the class name of the Attribute.
   */
  public String getAttributeType(String id)
  {
    String name = null;
    
    if(!hasAttribute(id))
      return null;
    
    Object attr = _attributes.get(id);
    name = attr.getClass().getName();

    return name;
  }
  
  
  /**
   * Does the attribute set contain the specified attribute.
   * @param id String
   * @return boolean
   */
  public boolean hasAttribute(String id)
  {
    boolean contains = false;
    
    // A null id gives false here instead of the NullPointerException Hashtable would throw.
    if( (_attributes != null) && (id != null))
      contains = _attributes.containsKey( id);

    return contains;
  }


 
  /**
   * Add the named element.
   * @param attribute IAttribute
   * @param replace boolean flag to replace existing attributes
   * @throws IllegalArgumentException If an element already exists with the specified id.
   * @throws IllegalArgumentException If the length of the added array doesn't match the Component size.
   */
  public void addAttribute(IAttribute attribute,boolean replace)
    throws IllegalArgumentException
  {
    // check if we want to replace if an old attribute by the same name exists
    IAttribute old = null;
    String id = attribute.getId();
    if(replace)
    {
      if(this.hasAttribute(id))
      {
        old = getAttribute(id);
        removeAttribute(id);
      }
    }
    // With replace set, the old attribute is already removed when this add runs. If the size check
    // then fails, the old attribute is put back.
    try
    {
      this.addAttribute(attribute);
    }
    catch(IllegalArgumentException e)
    {
      if(old != null)
        _attributes.put(id, old);
      throw e;
    }
  }
  
  
  /**
   * Add the named element.
   * @param attribute IAttribute
   * @throws IllegalArgumentException If an element already exists with the specified id.
   * @throws IllegalArgumentException If the length of the added array doesn't match the Component size.
   */
  public void addAttribute(IAttribute attribute)
    throws IllegalArgumentException
  {
    String id = attribute.getId();
    
    // A null id passes this check, but the Hashtable put below then throws NullPointerException.
    if( this.hasAttribute( id))
      throw new IllegalArgumentException( "AttributeSet already contains an IAttribute with id ="+ id);

    if( _component != null)
    {
      Class arrayAttributeClass = IArrayAttribute.class;
      Class attributeClass = attribute.getClass();
      
      if(arrayAttributeClass.isAssignableFrom(attributeClass))
      {
        IArrayAttribute arrayAttribute = (IArrayAttribute)attribute;
        // Only IArrayAttribute implementations are size-checked, against the component size at add
        // time. E.g. a 4-vertex component accepts an array attribute only of size 4. Later changes
        // to either size are not rechecked.
        if( _component.size() != arrayAttribute.size())
        {
          throw new IllegalArgumentException("Array size mismatch. Found "+arrayAttribute.size()+" values. Expected: "+_component.size());
        }
      }
    }
    
    _attributes.put( id, attribute);
  }

        
  /**
   * Remove an attribute from the set.
   * @param id String attribute id.
   * @throws IllegalArgumentException If no element exists with the specified id.
   */
  public void removeAttribute(String id)
    throws IllegalArgumentException
  {
    // Unlike getAttribute, a missing id throws here.
    if( !this.hasAttribute( id))
      throw new IllegalArgumentException( "AttributeSet has no IAttribute with id ="+ id);

    _attributes.remove( id);
  }
}

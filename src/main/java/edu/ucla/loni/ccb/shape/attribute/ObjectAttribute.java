/*
 * Holds a single Object of any type under an id. getElement/setElement and get/set are equivalent
 * pairs over the same _value. The object is stored and returned by reference, with no copying and
 * no type check.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class ObjectAttribute extends Attribute
    implements IAttribute
{
    //**********************************************************************
    //* Private Members
    //**********************************************************************
    private Object _value;

    //**********************************************************************
    //* Public API
    //**********************************************************************
    public ObjectAttribute(String id, Object value)
    {
        _id = id;
        _value = value;
    }

    public Object getElement()
    {
        return _value;
    }

    public void setElement(Object element)
    {
        _value = element;
    }

    /**
     * see edu.ucla.loni.ccb.shape.attribute.IAttribute
     */
    public Object get()
    {
        return _value;
    }

    /**
     * see edu.ucla.loni.ccb.shape.attribute.IAttribute
     */
    public void set(Object value)
    {
        _value = value;
    }

    public String toString()
    {
        // For id c holding 4 this gives "ID: c Value: 4"; a null value prints as "null".
        return "ID: "+_id+" Value: "+_value;
    }

}

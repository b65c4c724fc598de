/*
 * Holds one String under an id. getElement/setElement and get/set are equivalent pairs over the
 * same _value.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class StringAttribute extends Attribute
    implements IAttribute
{
    //**********************************************************************
    //* Private Members
    //**********************************************************************
    private String _value;

    //**********************************************************************
    //* Public API
    //**********************************************************************

    public StringAttribute(String id, String value)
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
        // A non-String element raises ClassCastException, while null is accepted and stored.
        _value = (String)element;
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
        // Same cast as setElement, so the two setters accept exactly the same values.
        _value = (String)value;
    }

    public String toString()
    {
        // For id name holding abc this gives "ID=name Value=abc".
        return "ID="+_id+" Value="+_value;
    }

}

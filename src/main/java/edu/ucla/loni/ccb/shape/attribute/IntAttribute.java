/*
 * Keeps one int under an id and exposes it boxed as Integer. getElement/setElement and get/set are
 * equivalent pairs over the same _value.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class IntAttribute extends Attribute
    implements IAttribute
{
    //**********************************************************************
    //* Private Members
    //**********************************************************************
    private int _value;

    //**********************************************************************
    //* Public API
    //**********************************************************************

    public IntAttribute(String id, int value)
    {
        _id = id;
        _value = value;
    }
    public String getId()
    {
        return _id;
    }
    public void setId(String _id)
    {
        this._id = _id;
    }

    public Object getElement()
    {
        // Returns a new Integer on each call, so the caller cannot alter _value through it.
        return new Integer(_value);
    }

    public void setElement(Object element)
    {
        int f = ((Integer)element).intValue();
        _value = f;
    }

    public Object get()
    {
        return new Integer(_value);
    }
    public void set(Object value)
    {
        // A non-Integer value raises ClassCastException, and null raises NullPointerException.
        _value = ((Integer)value).intValue();
    }

    public String toString()
    {
        // No separator is placed between the id and the value, so id n holding 5 prints "ID: n5".
        return "ID: "+_id+_value;
    }
}

/*
 * Holds one float under an id and hands it out boxed as a Float. getElement/setElement and get/set
 * are two equivalent pairs over the same _value field.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class FloatAttribute extends Attribute
    implements IAttribute
{
    //**********************************************************************
    //* Private Members
    //**********************************************************************
    private float _value;

    //**********************************************************************
    //* Public API
    //**********************************************************************

    public FloatAttribute(String id, float value)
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
        // Each call wraps the value in a new Float, so a caller cannot change _value through the
        // returned object.
        return new Float(_value);
    }

    public void setElement(Object element)
    {
        float f = ((Float)element).floatValue();
        // Only the unboxed primitive is kept, so later changes elsewhere cannot reach it.
        _value = f;
    }

    /**
     * see edu.ucla.loni.ccb.shape.attribute.IAttribute
     */
    public Object get()
    {
        return new Float(_value);
    }

    /**
     * see edu.ucla.loni.ccb.shape.attribute.IAttribute
     */
    public void set(Object value)
    {
        // The value is unboxed at once. A non-Float raises ClassCastException and null raises
        // NullPointerException.
        _value = ((Float)value).floatValue();
    }
    
    public String toString()
    {
        // Id and value are separated by one space, so id width holding 2.5 prints "width 2.5".
        return _id+" "+_value;
    }
    

}

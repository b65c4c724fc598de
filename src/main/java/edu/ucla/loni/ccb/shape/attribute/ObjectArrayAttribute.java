/*
 * Wraps an Object[] under an id for IArrayAttribute, with no typed accessors: elements go in and
 * out as plain Objects. getElement, setElement, get and set all act on the caller's array, which
 * _values holds by reference. As a result, the array returned by get() and the one passed to the
 * constructor stay in step with this attribute.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class ObjectArrayAttribute
    extends Attribute
    implements IArrayAttribute
{
    //**********************************************************************
    //* Private Members
    //**********************************************************************
    private Object[] _values;

    //**********************************************************************
    //* Public API
    //**********************************************************************
    public ObjectArrayAttribute(String id, Object[] values)
    {
        _id = id;
        _values = values;
    }
    /**
     * see edu.ucla.loni.ccb.shape.attribute.IArrayAttribute
     */
    public long size()
    {
        return _values.length;
    }

    /**
     * see edu.ucla.loni.ccb.shape.attribute.IArrayAttribute
     */
    public Object getElement(long index)
        throws IllegalArgumentException
    {
        _isArrayIndex(index);
        if (index >= _values.length)
        {
            throw new IllegalArgumentException("Invalid Index: " + index);
        }

        // Returns whatever is stored, including null, without any conversion.
        return _values[(int)index];
    }

    /**
     * see edu.ucla.loni.ccb.shape.attribute.IArrayAttribute
     */
    public void setElement(long index, Object element)
        throws IllegalArgumentException
    {
        _isArrayIndex(index);
        if (index >= _values.length)
        {
            throw new IllegalArgumentException("Invalid Index: " + index);
        }

        // No type check is made here. An element that the array's runtime component type rejects
        // raises ArrayStoreException.
        _values[(int)index] = element;
    }
    /**
     * see edu.ucla.loni.ccb.shape.attribute.IAttribute
     */
    public Object get()
    {
        return _values;
    }

    /**
     * see edu.ucla.loni.ccb.shape.attribute.IAttribute
     */
    public void set(Object values)
    {
        // A value that is not an Object[] raises ClassCastException. Arrays of subtypes, such as
        // String[], are accepted.
        _values = (Object[])values;
    }
    
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("ID: "+_id+" |");
        for (int i=0;i<_values.length;i++)
        {
            // Each element goes through string concatenation, so a null element prints as "null".
            buf.append(" "+_values[i]);
        }
        return buf.toString();
    }
}

/*
 * Holds rows of Objects (Object[][]) under an id as an ITupleArrayAttribute. Rows can be reached
 * through the Object-typed getElement/setElement and through the row overloads get(int) and
 * set(int, Object[]). Those overloads sit beside the whole-array get() and set(Object), and the
 * int parameter is what selects the row version. All of them act on the same _values, which is
 * shared by reference with callers.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class ObjectTupleArrayAttribute
	extends Attribute
	implements ITupleArrayAttribute
{
	//**********************************************************
	// Private Members

	private Object[][] _values;

	//**********************************************************
	// Public API

	public ObjectTupleArrayAttribute(String id, Object[][] values)
	{
		_id = id;
		_values = values;
	}
	public String getId()
	{
		return _id;
	}
	public void setId(String _id)
	{
		this._id = _id;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute
	 */
	public long size()
	{
		// Counts rows, so {{a,b},{c}} gives 2.
		return _values.length;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute
	 */
	public Object getElement(long index)
		throws IllegalArgumentException
	{
		_isArrayIndex(index);
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}

		// The row is returned as an Object and must be cast to Object[] by the caller.
		return _values[(int)index];
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute
	 */
	public void setElement(long index, Object element)
		throws IllegalArgumentException
	{
		_isArrayIndex(index);
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}

		// Anything other than an Object[] or an array of a subtype raises ClassCastException.
		_values[(int)index] = (Object[])element;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute
	 */
	public Object get()
	{
		return _values;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute
	 */
	public void set(Object values)
	{
		// Replaces all rows at once, after which size() follows the new array.
		_values = (Object[][])values;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute
	 */
	public Object[] get(int index) throws IllegalArgumentException
	{
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		// Returns the live row, so changing its entries changes this attribute.
		return _values[index];
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute
	 */
	public void set(int index, Object[] value)
		throws IllegalArgumentException
	{
		if (index >= _values.length)
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		_values[index] = value;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.ObjectTupleArrayAttribute
	 */
	public String toString()
	{
		// For id o and {{"x",1},{null}} the text is "ID: o | [x,1]  [null] ".
		StringBuffer buf = new StringBuffer();
		buf.append("ID: "+_id+" |");
		for(int i=0; i < _values.length; i++)
		{
			Object[] tuple = _values[i];
			buf.append(" [");
			for(int j=0; j < tuple.length; j++)
			{
				buf.append(tuple[j]);
				if(j < (tuple.length-1))
					buf.append(",");
			}
			buf.append("] ");
		}
		return buf.toString();
	}
}

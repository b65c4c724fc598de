/*
 * Wraps an int[] under an id for use through IArrayAttribute. Elements can be reached boxed as
 * Integer through getElement/setElement, or as primitives through getInt/setInt. Every accessor
 * acts on the one array in _values. That is the caller's array, held by reference, so changes made
 * through get(), the constructor argument or any setter are seen everywhere.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class IntArrayAttribute
	extends Attribute
	implements IArrayAttribute
{
	//**********************************************************
	// Private Members

	private int[] _values;

	//**********************************************************
	// Public API

	public IntArrayAttribute(String id, int[] values)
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
	 * see edu.ucla.loni.ccb.shape.attribute.IArrayAttribute
	 */
	public long size()
	{
		// Returns the length of the backing array, widened to long.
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

		// Boxes the value into a new Integer on each call.
		return new Integer(_values[(int)index]);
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

		// A non-Integer element raises ClassCastException and null raises NullPointerException,
		// both before anything is stored.
		int f = ((Integer)element).intValue();
		_values[(int)index] = f;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IAttribute
	 */
	public Object get()
	{
		// Hands out the live array rather than a copy.
		return _values;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IAttribute
	 */
	public void set(Object values)
	{
		// Replaces the backing array, after which size() reports the new length.
		_values = (int[])values;
	}
	public int getInt(int index) throws IllegalArgumentException
	{
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		return _values[index];
	}
	public void setInt(int index, int value)
		throws IllegalArgumentException
	{
		if (index >= _values.length)
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		_values[index] = value;
	}
	public String toString()
	{
		// For id n and values {3, 7} this builds "ID: n | 3 7".
		StringBuffer buf = new StringBuffer();
		buf.append("ID: "+_id+" |");
		for (int i=0;i<_values.length;i++)
		{
			buf.append(" "+_values[i]);
		}
		return buf.toString();
	}
}

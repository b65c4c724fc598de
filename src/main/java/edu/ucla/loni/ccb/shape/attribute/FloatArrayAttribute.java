/*
 * Wraps a float[] under an id so it can be used through IArrayAttribute. Elements can be read and
 * written boxed as Float through getElement/setElement, or as primitives through
 * getFloat/setFloat. Every accessor works on the one array in _values. That is the caller's array,
 * kept by reference rather than copied, so a change made through get(), through the constructor
 * argument or through any setter shows up in all accessors.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class FloatArrayAttribute
	extends Attribute
	implements IArrayAttribute
{
	//**********************************************************
	// Private Members

	private float[] _values;

	//**********************************************************
	// Public API

	public FloatArrayAttribute(String id, float[] values)
	{
		// _id is not declared in this class, so it comes from Attribute.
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
		// Returns the backing array's length widened to long, as the interface requires.
		return _values.length;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IArrayAttribute
	 */
	public Object getElement(long index)
		throws IllegalArgumentException
	{
		_isArrayIndex(index);
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}

		// The range check above guarantees 0 <= index < length, so the int cast cannot truncate.
		// Each call boxes the value into a new Float.
		return new Float(_values[(int)index]);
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

		// A non-Float element raises ClassCastException and a null one raises
		// NullPointerException, both before the array is written.
		float f = ((Float)element).floatValue();
		_values[(int)index] = f;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IAttribute
	 */
	public Object get()
	{
		// Returns the live array, not a copy, so a caller's edits change this attribute.
		return _values;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IAttribute
	 */
	public void set(Object values)
	{
		_values = (float[])values;
	}
	public float getFloat(int index) throws IllegalArgumentException
	{
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		// This primitive path avoids the Float boxing that getElement does.
		return _values[index];
	}
	public void setFloat(int index, float value)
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
		// For id a and values {1.0, 2.5} this builds "ID: a | 1.0 2.5".
		StringBuffer buf = new StringBuffer();
		buf.append("ID: "+_id+" |");
		for (int i=0;i<_values.length;i++)
		{
			buf.append(" "+_values[i]);
		}
		return buf.toString();
	}
}

/*
 * Represents a float array of a declared length that stores only the entries written through
 * setElement or setFloat. Those entries live in a Hashtable keyed by Long index, and every other
 * index answers with one shared default Float. getFloat, get() and toString all read through
 * getElement, so a dense float[] is built only when get() is called. The logical length is fixed
 * at construction.
 */
package edu.ucla.loni.ccb.shape.attribute;

import java.util.Hashtable;

public class SparseFloatArrayAttribute
	extends Attribute
	implements IArrayAttribute
{
	//**********************************************************
	// Private Members

	private Hashtable _values;
	/**
	 * A single Float that is returned for every index with no stored entry.
	 */
	private Float _defaultValue;
	/**
	 * The declared logical length. It does not depend on how many entries the table holds.
	 */
	private long _size;
	//**********************************************************
	// Public API

	public SparseFloatArrayAttribute(String id, long size, float defaultValue)
	{
		_values = new Hashtable();
		_id = id;
		_size = size;
		_defaultValue = new Float(defaultValue);
	}

	public SparseFloatArrayAttribute(String id, long size, float defaultValue, int numUniqueValues)
	{
		// Presizes the table for the expected number of stored entries; the logical length is
		// still size. A negative count makes Hashtable throw IllegalArgumentException.
		_values = new Hashtable(numUniqueValues);
		_id = id;
		_size = size;
		_defaultValue = new Float(defaultValue);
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
		// Reports the declared length even when the table is empty.
		return _size;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IArrayAttribute
	 */
	public Object getElement(long index)
		throws IllegalArgumentException
	{
		if(index < 0 || index > _size)
			throw new IllegalArgumentException("Invalid index:"+index);
		Object element;
		// The index is boxed as a Long so that it matches the keys that setElement puts.
		Long key = new Long(index);
		// Missing keys fall back to the default. A fresh attribute of size 3 with default 0
		// therefore returns 0.0 for indices 0, 1 and 2.
		if(_values.containsKey(key))
		{
			element = _values.get(key);
		}else
		{
			element = _defaultValue;
		}
		return element;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IArrayAttribute
	 */
	public void setElement(long index, Object element)
		throws IllegalArgumentException
	{
		if ((index >= _size) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		// A non-Float element raises ClassCastException.
		Float f = (Float)element;
		if(f != _defaultValue)
			_values.put(new Long(index), f);
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IAttribute
	 */
	public Object get()
	{
		_isArrayIndex(_size);
		// Builds a fresh dense array of _size floats, so writes to the result do not reach the
		// table.
		float [] values = new float[(int)_size];
		for(int i=0;i<_size;i++)
		{
			values[i] = getFloat(i);
		}
		return values;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IAttribute
	 */
	public void set(Object values)
	{
		throw new IllegalArgumentException("This method is not yet implemented");
	}
	public float getFloat(long index) throws IllegalArgumentException
	{
		if(index < 0 || index > _size)
			throw new IllegalArgumentException("Invalid index:"+index);
		// Routes through getElement, so unset indices yield the default value.
		Float f = (Float)getElement(index);
		return f.floatValue();
	}
	public void setFloat(int index, float value)
		throws IllegalArgumentException
	{
		// The int index widens to long and goes through setElement, which applies the range check
		// and the Float storage.
		setElement(index, new Float(value));
	}
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("ID: "+_id+" |");
		for (int i=0;i<_size;i++)
		{
			// Walks the full logical length and prints the default for unset indices. Size 3,
			// default 0 and index 1 set to 2 gives "ID: s | 0.0 2.0 0.0".
			buf.append(" "+getFloat(i));
		}
		return buf.toString();
	}
}

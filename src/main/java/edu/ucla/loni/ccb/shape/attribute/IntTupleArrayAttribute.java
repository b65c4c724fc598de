/*
 * Holds int tuples (int[][]) under an id as an ITupleArrayAttribute, one row per element.
 * getElement/setElement handle rows as Objects, while getInt/setInt use int[] directly. All four
 * act on the same _values rows. The rows are shared by reference with callers and may differ in
 * length.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class IntTupleArrayAttribute
	extends Attribute
	implements ITupleArrayAttribute
{
	//**********************************************************
	// Private Members

	private int[][] _values;

	//**********************************************************
	// Public API

	public IntTupleArrayAttribute(String id, int[][] values)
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
		// Counts tuples, not ints, so {{1,2},{3,4},{5,6}} gives 3.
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

		// Returns the stored int[] itself, so writes into it change this attribute.
		return _values[(int)index];
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.IArrayAttribute
	 */
	public void setElement(long index, Object element)
		throws IllegalArgumentException
	{
		_isArrayIndex(index);
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}

		// An element that is not an int[] raises ClassCastException before the row is replaced.
		_values[(int)index] = (int[])element;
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
		// Swapping the backing array also changes what size() reports.
		_values = (int[][])values;
	}
	public int[] getInt(int index) throws IllegalArgumentException
	{
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		return _values[index];
	}
	public void setInt(int index, int[] value)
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
		// For id t and {{1,2},{3}} the result is "ID: t | [1,2]  [3] ". Each row is bracketed and
		// followed by a space.
		StringBuffer buf = new StringBuffer();
		buf.append("ID: "+_id+" |");
		for(int i=0; i < _values.length; i++)
		{
			int[] tuple = _values[i];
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

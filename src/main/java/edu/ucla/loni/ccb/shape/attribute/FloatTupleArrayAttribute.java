/*
 * Stores an array of float tuples (float[][]) under an id, one tuple per element of an
 * ITupleArrayAttribute. The Object-typed getElement/setElement and the float[]-typed
 * getFloat/setFloat reach the same rows of _values. The tuples may differ in length. Rows are
 * handed out and stored by reference, so editing a returned float[] changes the attribute.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class FloatTupleArrayAttribute
	extends Attribute
	implements ITupleArrayAttribute
{
	//**********************************************************
	// Private Members

	protected float[][] _values;

	//**********************************************************
	// Public API

	public FloatTupleArrayAttribute(String id, float[][] values)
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
	 * see edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute
	 */
	public long size()
	{
		// Counts tuples, not single floats, so {{1,2,3},{4,5,6}} gives 2.
		return _values.length;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute
	 */
	public Object getElement(long index)
		throws IllegalArgumentException
	{
		_isArrayIndex(index);
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}

		// Returns the row itself as an Object, which callers cast to float[]. The earlier check
		// keeps the int cast in range.
		return _values[(int)index];
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute
	 */
	public void setElement(long index, Object element)
		throws IllegalArgumentException
	{
		_isArrayIndex(index);
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}

		// Replaces the whole row. An element that is not a float[] raises ClassCastException, and
		// the new row may have any length.
		_values[(int)index] = (float[])element;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute
	 */
	public Object get()
	{
		return _values;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute
	 */
	public void set(Object values)
	{
		// Replaces the entire backing array, after which size() reports the new array's length.
		_values = (float[][])values;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute
	 */
	public float[] getFloat(int index) throws IllegalArgumentException
	{
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		// Returns the stored row, so writes into it change this attribute.
		return _values[index];
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute
	 */
	public void setFloat(int index, float[] value)
		throws IllegalArgumentException
	{
		if (index >= _values.length)
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		_values[index] = value;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.FloatTupleArrayAttribute
	 */
	public String toString()
	{
		// Each tuple is written in brackets with commas between its components. For id p and
		// {{1,2},{3}} the result is "ID: p | [1.0,2.0]  [3.0] ", with two spaces between rows.
		StringBuffer buf = new StringBuffer();
		buf.append("ID: "+_id+" |");
		for(int i=0; i < _values.length; i++)
		{
			float[] tuple = _values[i];
			buf.append(" [");
			for(int j=0; j < tuple.length; j++)
			{
				buf.append(tuple[j]);
				// The comma goes only between components, never after the last one.
				if(j < (tuple.length-1))
					buf.append(",");
			}
			buf.append("] ");
		}
		return buf.toString();
	}
}

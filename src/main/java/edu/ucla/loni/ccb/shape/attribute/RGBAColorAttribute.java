/*
 * Stores colors as float tuples under an id. It implements IColorAttribute so that color
 * attributes can be told apart from other arrays. The constructor requires the first tuple to have
 * 4 components. After that, getElement/setElement and getFloat/setFloat read and replace rows of
 * the same _values array, which is shared by reference with the caller.
 */
package edu.ucla.loni.ccb.shape.attribute;

/**
 * Color attribute holding RGBA float tuples.
 */
public class RGBAColorAttribute
	extends Attribute
	implements IArrayAttribute, IColorAttribute
{
	//**********************************************************
	// Private Members

	protected float[][] _values;

	//**********************************************************
	// Public API

	public RGBAColorAttribute(String id, float[][] values)
	{
		//Only allow tuples that are of size 4, for
		// RGBA components
		if (values[0].length != 4)
		{
			// Only values[0] is inspected: {{1,0,0,1}} passes and {{1,0,0}} throws. An empty outer
			// array fails with ArrayIndexOutOfBoundsException, and a null one fails with
			// NullPointerException, before this check can decide.
			throw new IllegalArgumentException("Colors must have 4 components");
		}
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
	 * see edu.ucla.loni.ccb.shape.attribute.RGBAColorAttribute
	 */
	public long size()
	{
		// Counts colors, not components, so two RGBA tuples give 2.
		return _values.length;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.RGBAColorAttribute
	 */
	public Object getElement(long index)
		throws IllegalArgumentException
	{
		_isArrayIndex(index);
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}

		// Hands back the stored float[] itself.
		return _values[(int)index];
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.RGBAColorAttribute
	 */
	public void setElement(long index, Object element)
		throws IllegalArgumentException
	{
		_isArrayIndex(index);
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}

		// A non-float[] element raises ClassCastException before the row is replaced.
		_values[(int)index] = (float[])element;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.RGBAColorAttribute
	 */
	public Object get()
	{
		return _values;
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.RGBAColorAttribute
	 */
	public void set(Object values)
	{
		// Replaces every color at once.
		_values = (float[][])values;
	}
	/**
	 * see edu.ucla.loni.ccb.shape.attribute.RGBAColorAttribute
	 */
	public float[] getFloat(int index) throws IllegalArgumentException
	{
		if ((index >= _values.length) || (index < 0))
		{
			throw new IllegalArgumentException("Invalid Index: " + index);
		}
		// Returns the live row, so editing its components recolors this entry.
		return _values[index];
	}

	/**
	 * see edu.ucla.loni.ccb.shape.attribute.RGBAColorAttribute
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
	 * see edu.ucla.loni.ccb.shape.attribute.RGBAColorAttribute
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		// Each color prints as its bracketed components. For id col and {{1,0,0,1}} the result is
		// "ID: col | [1.0,0.0,0.0,1.0] ".
		buf.append("ID: "+_id+" |");
		for(int i=0; i < _values.length; i++)
		{
			float[] tuple = _values[i];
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

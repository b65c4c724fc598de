/*
 * Wraps a byte array as an array attribute, holding the caller's array by reference: get returns
 * that live array, set replaces it, and only getArrayCopy gives an independent copy. getElement
 * and setElement work with boxed Byte values and take long positions, while getByte and setByte
 * use int positions and raw bytes.
 */
package edu.ucla.loni.ccb.shape.attribute;

public class ByteArrayAttribute
  extends Attribute
  implements IArrayAttribute
{
  private byte[] _values;

  public ByteArrayAttribute(String id,byte[] values)
  {
    _id = id;
    _values = values;
  }


  public String getId()
  {
    return _id;
  }


  public void setId(String id)
  {
    _id = id;
  }


  public long size()
  {
    return _values.length;
  }


  public Object getElement(long position)
    throws IllegalArgumentException
  {
  	_isArrayIndex( position);
    // _isArrayIndex has already rejected negatives and values above Integer.MAX_VALUE, so the int
    // cast cannot wrap; this adds the array-length bound, e.g. length 4 with position 4 throws.
    if( (position >= _values.length) || (position < 0))
      throw new IllegalArgumentException( "Invalid Index: " + position);
    
    return new Byte( _values[(int)position]);
  }


  public void setElement(long position,Object value)
    throws IllegalArgumentException
  {
  	_isArrayIndex( position);
    if( position >= _values.length)
      throw new IllegalArgumentException( "Invalid Index: "+ position);

    // The value must be a Byte: another type throws ClassCastException, and null throws
    // NullPointerException at byteValue.
    Byte byteValue = (Byte)value;
    _values[(int)position] = byteValue.byteValue();
  }


  public Object get()
  {
    return _values;
  }


  public void set(Object value)
  {
    _values = (byte[])value;
  }


  public byte getByte(int position)
    throws IllegalArgumentException
  {
    if( (position >= _values.length) || (position < 0))
      throw new IllegalArgumentException( "Invalid Index: " + position);

    return _values[position];
  }
  
  public byte[] getArrayCopy()
  {
  	byte[] out = new byte[(int)this.size()];
  	System.arraycopy(_values, 0, out, 0, (int)(this.size()));
  	return out;
  }


  public void setByte(int position,byte value)
    throws IllegalArgumentException
  {
    if( position >= _values.length)
      throw new IllegalArgumentException( "Invalid Index: "+ position);

    _values[position] = value;
  }


  public String toString()
  {
  	StringBuffer buf = new StringBuffer();
  	buf.append("ID: " + _id + " |");
  	// Each byte follows a space, e.g. id "a" with {1, 2} gives "ID: a | 1 2".
  	for(int i = 0; i < _values.length; i++)
  	{
  		buf.append(" " + _values[i]);
  	}
  	return buf.toString();
  }
}

/*
 * Holds an array of double tuples, one per position, so size counts tuples rather than doubles.
 * getElement and getDouble return the stored inner array itself, and setElement and setDouble
 * store the given array by reference, so later changes to either array show in both places. Tuple
 * lengths are not checked and may differ.
 */
package edu.ucla.loni.ccb.shape.attribute;

/**
 * A two-dimensional array of Double values.
 */
public class DoubleTupleArrayAttribute
  extends Attribute
  implements ITupleArrayAttribute
{
  private double[][] _values;

  public DoubleTupleArrayAttribute(String id,double[][] values)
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
    if( (position >= _values.length) || (position < 0))
      throw new IllegalArgumentException( "Invalid Index: " + position);

    return _values[(int)position];
  }


  public void setElement(long position,Object value)
    throws IllegalArgumentException
  {
  	_isArrayIndex( position);
    if( (position >= _values.length) || (position < 0))
      throw new IllegalArgumentException( "Invalid Index: "+ position);

    // The value must be a double[]; any other type throws ClassCastException.
    _values[(int)position]=(double[])value;
  }


  public Object get()
  {
    return _values;
  }


  public void set(Object value)
  {
    _values = (double[][])value;
  }


  public double[] getDouble(int position)
    throws IllegalArgumentException
  {
    if( (position >= _values.length) || (position < 0))
      throw new IllegalArgumentException( "Invalid Index: " + position);

    return _values[position];
  }


  public void setDouble(int position,double[] value)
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
    // Each tuple becomes " [a,b] ", e.g. id "n" with {{1,0},{0,1}} gives "ID: n | [1.0,0.0]
    // [0.0,1.0] ", with two spaces between tuples.
    for(int i = 0; i < _values.length; i++)
    {
      double[] tuple = _values[i];
      buf.append(" [");
      for(int j = 0; j < tuple.length; j++)
      {
        buf.append(tuple[j]);
        // Commas go only between entries, so nothing follows the last value.
        if(j < (tuple.length - 1))
          buf.append(",");
      }
      buf.append("] ");
    }
    return buf.toString();
  }
}

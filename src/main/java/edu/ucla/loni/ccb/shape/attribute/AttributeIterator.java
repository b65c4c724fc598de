package edu.ucla.loni.ccb.shape.attribute;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterator class that moves through each element for an array type IAttribute.
 */
public class AttributeIterator
  implements Iterator
{
  private int _position = 0;

  private long _count;

  /// The IArrayAttribute to iterate through. All elements of which must be of the same type
  private IArrayAttribute _values;

  /**
   * Constructor
   * @param values IArrayAttribute
   */
  public AttributeIterator(IArrayAttribute values)
  {
    _values = values;
    // The size is captured once, so a later set() with a different array is not seen. A size of 0
    // ends iteration at once.
    _count = _values.size();
    _position = 0;
  }

  public void remove()
    throws UnsupportedOperationException
  {
    throw new UnsupportedOperationException("Unsupported Iterator operation: Remove()");
  }


  public boolean hasNext()
  {
    return (_position < _count);
  }


  public Object next()
  {
    if(!this.hasNext())
      throw new NoSuchElementException("AttributeIterator has no more elements.");

    // The position advances before getElement runs, even if it throws.
    return _values.getElement(_position++);
  }
}

/*
 * Walks a Vector from index zero, reading its size afresh on each check, so elements appended
 * during the walk are also returned.
 */
package edu.ucla.loni.ccb.shape.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Enumerates the elements of a Vector in order.
 */
public class VectorEnumerator implements Enumeration
{
  private Vector _vector;
  private int _index = 0;

  public VectorEnumerator(Vector vector)
  {
    _vector = vector;
  }

  public boolean hasMoreElements()
  {
    return _index < _vector.size();
  }

  public Object nextElement()
  {
    return _vector.elementAt(_index++);
  }
}

package edu.ucla.loni.ccb.shape.util;

/**
 * <p>This class wraps up a integer and a float[].</p> 
 *
 */
public class IntegerAndFloat {

  /**
   * index value.
   */
  private int     _index;
  
  /**
   * float array.
   */
  private float[] _values;

  /**
   * Constructor.
   * @param index index values
   * @param values float array
   */
  public IntegerAndFloat(int index, float[] values) {
    // The array is stored by reference, so later changes by the caller alter sort order and search
    // results.
    _index = index;
    _values = values;
  }
  
  /**
   * Returns the index.
   * @return index
   */
  public int getIndex() {
    return _index;
  }

  /**
   * Returns the array of float.
   * @return array of float.
   */
  public float[] getValues() {
    return _values;
  }

}

package edu.ucla.loni.ccb.shape.util;

import java.util.Comparator;

/**
 * This class is used to compare a list of IntegerAndFloat objects.
 * 
 *
 */

public class IntegerAndFloatComparator implements Comparator<IntegerAndFloat> {
  
  /**
   * Compare two IntegerAndFloat objects by their value arrays.
   * The first values of the arrays that differ determine the result.
   * @param first first object
   * @param second second object
   * @return 1, -1 or 0 as the first differing value of first is greater, smaller or none differs
   */
  public int compare(IntegerAndFloat first, IntegerAndFloat second) {
    
    // Assumes second has at least as many values as first; a shorter second array throws.
    float[] value0 = ( (IntegerAndFloat) first).getValues();
    float[] value1 = ( (IntegerAndFloat) second).getValues();
    
    int compareValue = 0;
    int size = value0.length;
    for (int index = 0; index < size; index++) {
      compareValue = _compare(value0[index], value1[index]);
      if (compareValue != 0) {
        break;
      }
    }
    
    return compareValue;
  }
  
  /**
   * Compares two float values.
   * @param value0 first value
   * @param value1 second value
   * @return 1 if value0 is greater, -1 if value0 is smaller, otherwise 0.
   */
  private int _compare(float value0, float value1) {
    
    int compareValue = 0;
    // NaN is neither greater nor smaller, so it compares equal to every value.
    if (value0 > value1) {
      compareValue = 1;
    } else if (value0 < value1) {
      compareValue = -1;
    } else {
      compareValue = 0;
    }
    
    return compareValue;
  }
  
}

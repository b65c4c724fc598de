package edu.ucla.loni.ccb.shape.util;

import java.util.ArrayList;
import java.util.Collections;

/**
 * <p>This class caches a list of float numbers and provides functions to search the cached list and locate
 * the closest number to the floating point number provided as arguments.<br/>
 * Exception if numbers equals null or array length is zero.<br/>
 * </p>
 * 
 *
 */
public class ClosestNumber {

  /**
   * List of IntegerAndFloat sorted from lower value to higher value.
   */
  private ArrayList<IntegerAndFloat> _list = null;

  /**
   * Constructor.
   * 
   * @param numbers list of numbers
   */
  public ClosestNumber(float[] numbers) {
    _init(numbers);
  }

  /**
   * Searches and locates the number in the original list which is the closest to the given value.
   * @param number given value
   * @return the index of the number in the original list which is closest to the value.
   */
  public int searchIndexOfClosestNumber(float number) {

    // Starting at Float.MAX_VALUE makes the first element always accepted.
    float minDist = Float.MAX_VALUE;

    int size = _list.size();
    // Throws when the list is empty, because the first element is read before the loop.
    int index = _list.get(0).getIndex();
    for (int i = 0; i < size; i++) {
      IntegerAndFloat data = _list.get(i);
      float[] values = data.getValues();
      float dist = Math.abs(values[0] - number);
      // The list is sorted ascending, so distance falls and then rises; the first rise means the
      // previous element was closest. On ties the later element is kept.
      if (dist > minDist) {
        return index;
      } else {
        index = data.getIndex();
        minDist = dist;
      }
    }

    return index;

  }

  /**
   * Searches and locates the number in the original list which is the closest to the given value.
   * @param number given value
   * @return number in original list which is closest to the given value.
   */
  public float searchClosestNumber(float number) {

    float minDist = Float.MAX_VALUE;

    int size = _list.size();
    for (int i = 0; i < size; i++) {
      IntegerAndFloat data = _list.get(i);
      float[] values = data.getValues();
      float dist = Math.abs(values[0] - number);
      if (dist > minDist) {
        // i is at least 1 here, since the first distance can never exceed Float.MAX_VALUE.
        data = _list.get(i - 1);
        values = data.getValues();
        return values[0];
      } else {
        minDist = dist;
      }
    }

    // Reached when distances never rose, so the largest cached value is the closest.
    IntegerAndFloat data = _list.get(size - 1);
    float[] values = data.getValues();
    return values[0];

  }

  /**
   * Initiate the ArrayList of cached data.
   * @param numbers original list of numbers
   */
  private void _init(float[] numbers) {

    // Each number is stored with its original position so that searches can report indices into
    // the caller's array.
    _list = new ArrayList<IntegerAndFloat>();

    int size = numbers.length;

    for (int index = 0; index < size; index++) {

      float[] value = new float[1];
      value[0] = numbers[index];

      IntegerAndFloat pair = new IntegerAndFloat(index, value);
      _list.add(pair);
    }

    IntegerAndFloatComparator comparator = new IntegerAndFloatComparator();

    // Both search methods stop early and depend on this ascending order.
    Collections.sort(_list, comparator);

  }

}

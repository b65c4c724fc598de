package edu.ucla.loni.ccb.shape.util;

/**
 * <p>This is the basic element is min-heap, combining a index number with a comparable value.<br/>
 * </p>
 * 
 *
 */
public class IndexedValueElement {
  
  private int _index;
  /**
   * Public as well as reachable through the accessors, so the heap order can change without a heap
   * operation.
   */
  public Comparable _value;
  
  /**
   * <p>Constructor.</p> 
   *
   * @param id index
   * @param comparable object that the IndexedValueElement wraps
   */
  public IndexedValueElement(int id, Comparable comparable){
    _index  = id;
    _value  = comparable;
  }
  
  /**
   * <p>Interchanges the index and value of this element with another.</p> 
   *
   * @param a element
   * @param b element
   */
  public static void interchange(IndexedValueElement a, IndexedValueElement b){
    // Swaps contents rather than array slots, so heap positions keep the same element objects.
    int tempIndex = a.getIndex();
    a.setIndex( b.getIndex() );
    b.setIndex(tempIndex);
    
    Comparable tempComp = a.getValue();
    a.setValue( b.getValue() );
    b.setValue(tempComp);
  }
  
  /**
   * <p>Returns the smaller value between the comparable values in the two given elements.</p> 
   *
   * @param a element
   * @param b element
   * @return Comparable that is smaller.
   */
  public static Comparable minValue(IndexedValueElement a, IndexedValueElement b){
    // On equal values b's value is returned.
    Comparable smaller = b.getValue();
    // Raw Comparable: values of different types can fail at runtime with ClassCastException.
    if ( (a.getValue()).compareTo(b.getValue()) < 0 ) {
      smaller = a.getValue();
    }
    return smaller;
  }
  
  /**
   * <p>Returns the index of this element.</p> 
   *
   * @return index.
   */
  public int getIndex() {
    return _index;
  }
  
  /**
   * <p>Sets the index of this element.</p> 
   *
   * @param index index
   */
  public void setIndex(int index) {
    _index = index;
  }
  
  /**
   * <p>Returns the value of this element.</p> 
   *
   * @return value.
   */
  public Comparable getValue() {
    return _value;
  }
  
  /**
   * <p>Sets the value of this element.</p> 
   *
   * @param value value
   */
  public void setValue(Comparable value) {
    _value = value;
  }
  
}

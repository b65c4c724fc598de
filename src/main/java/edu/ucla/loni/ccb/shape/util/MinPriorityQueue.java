package edu.ucla.loni.ccb.shape.util;

/**
 * <p>This interface defines a set of Min-Priority Queue ADT's.</p>
 * 
 *
 */
public interface MinPriorityQueue {

  /**
   * Get the size of the min priority queue.
   * @return size of the min priority queue.
   */
  public int getSize();

  /**
   * Inserts a key and value pair element into the MinHeap.
   * 
   * @param newElement Element contains key and value stored in a indexedValueElement.
   */
  public void insert(IndexedValueElement newElement);

  /**
   * Extracts the minimum element of the heap.
   * 
   * @return MUST BE COMPARIBALE  Object contains element with minimum value is returned.
   */
  public IndexedValueElement extractMin();

  /**
   * Deletes the minimum element of the heap from the heap.
   */
  public void deleteMin();

  /**
   * Takes an unordered Indexed priority queue and turn it into a heap, using the buildHeap method.
   */
  public void buildHeap();

  /**
   * Is the Min-Priority Queue empty?
   * 
   * @return true if the MinHeap is empty, otherwise false.
   */
  public boolean isEmpty();

}

package edu.ucla.loni.ccb.shape.util;

/**
 * <p>This class provides the implementation of the Min-Priority Queue ADT 
 * using the binary heap data structure.</p> 
 *
 */
public class MinBinaryHeap implements MinPriorityQueue {

  /**
   * underline array of the binary heap.
   */
  private IndexedValueElement[] _minHeap;

  /**
   * Index of the last element in the min-binary heap.
   */
  private int _lastElement = -1;

  /**
   * Construct MinBinaryHeap.
   * 
   * @param size the maximum number of elements it can contain.
   */
  public MinBinaryHeap(int size) {
    // insert has no capacity check, so inserting more than size elements throws
    // ArrayIndexOutOfBoundsException.
    _minHeap = new IndexedValueElement[size];
  }
  
  public IndexedValueElement[] getHeap(){
    return _minHeap;
  }
  
  public int getSize(){
    return _lastElement +1;
  }
  
  public MinBinaryHeap(IndexedValueElement[] elements) {
    _minHeap = elements;
    // Treats the elements before the first null as heap content; heap order is not established
    // until buildHeap is called.
    _lastElement = elements.length -1 ;
    for (int index = 0; index < elements.length; index ++){
      if (elements[index] == null){
        _lastElement = index -1;
        break;
      }
    }
  }
  
  /**
   * Inserts a key and value pair element into the MinBinaryHeap.
   */
  public void insert(IndexedValueElement _newElement) {
    _lastElement++;
    _minHeap[_lastElement] = _newElement;
    
    int i = _lastElement;
    /* Basically this procedure swaps the child element with the parent element when parent 
     * value is greater than child value, and then assign the parent index value to the child 
     * index value for the next comparison. */
    while ( i > 0 && 
        (( _minHeap[i].getValue()).compareTo( _minHeap[(i - 1) / 2].getValue()) < 0 )){
      IndexedValueElement.interchange(_minHeap[i], _minHeap[(i - 1) / 2]);
      i = (i - 1) / 2;
    }
    
  }

  /**
   * Extracts the minimum element of the binary heap.
   * @return Element with minimum value stored wrapped in a indexedValueElement.
   */
  public IndexedValueElement extractMin() {
    // Returns the root without removing it; it is null when the heap is empty.
    return _minHeap[0];
  }

  /**
   * Deletes the minimum element of the binary heap from the heap.
   */
  public void deleteMin() {
    
    if (_minHeap[0] == null) {
      return;
    } else if (_lastElement == 0) {
      /* Only contain the root element, delete this element directly.*/
      _minHeap[0] = null;
      _lastElement--;
      return;
    }
    
    // The last element moves to the root before trickling down, keeping the tree complete.
    _minHeap[0] = _minHeap[_lastElement];
    _minHeap[_lastElement] = null;
    _lastElement--;
    
    /* Trickle the new root down iteratively. */
    int index = 0;
    while (true) {
      
      if (_lastElement == 0) {
        /* Only has the root element. 
         * After delete the minimum element, the heap is empty.*/
        break;
      } else {
        /* Contains more than one element. 
         * trickleDown the new root node if needed. */
        
        int left = 2*index + 1;
        int right= 2*index + 2;
        
        // right > _lastElement with left in range means a single child; that child is a leaf, so
        // one swap ends the work.
        if (right > _lastElement) {
          /* Only has left child node (without a right child node).
           * If this last node has smaller value than its parent node,
           * swap them and break the while loop.*/
          if ( (_minHeap[index].getValue()).compareTo(_minHeap[left].getValue()) > 0 ) {
            IndexedValueElement.interchange(_minHeap[index], _minHeap[left]);
          }
          break;
        } else {
        	
          // Equal values do not swap, which stops the loop as early as possible.
          if ( (_minHeap[index].getValue()).
              compareTo( IndexedValueElement.minValue(_minHeap[left], _minHeap[right]) ) <= 0 ) {
            break;
          } else {
            
            if ( (_minHeap[left].getValue()).compareTo(_minHeap[right].getValue()) <= 0) {
              IndexedValueElement.interchange(_minHeap[index], _minHeap[left]);
              index = left;
            } else {
              IndexedValueElement.interchange(_minHeap[index], _minHeap[right]);
              index = right;
            }
            
            /* The node the has been swapped, keep reiterate this 
             * algorithm until the binary-heap is intact. */
            if ( index < (_lastElement + 1) / 2){
              continue;
            } else {
              break;
            }
          }
        }
      }
    }
  }

  /**
   * Takes an unordered Indexed priority queue and turn it into a heap, using the buildHeap method.
   */
  public void buildHeap() {
    
    /* _percolateDown is recursively called (lgn) 
     * times in the worst case. n is _lastElement.*/
    for (int index = _lastElement/2; index > -1; index--){
      _percolateDown(index);
    }
    
  }

  /**
   * Is the Min-Priority Queue empty?
   * @return true if the MinBinaryHeap is empty, otherwise false.
   */
  public boolean isEmpty() {
    // Depends on deleteMin nulling emptied slots and insert filling slot 0 first.
    if (_minHeap[0] == null) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Percolate down the indexed value element.
   * @param index index of _minHeap.
   * @return always true.
   */
  private boolean _percolateDown(int index) {
    /* Index of the left child. Child(x) = 2x + 1, Parent(x) = (x - 1) / 2 */
    int left;

    /* Index of the right child. Child(x) = 2x + 2, Parent(x) = (x - 2) / 2 */
    int right;

    /* The node has no children. */
    if (index >= (_lastElement + 1) / 2) {
      /* Reach the last node in the tree. */
      return true;
    }

    left = 2 * index + 1;
    right = 2 * index + 2;

    if (right > _lastElement) {
      /* only left child node (without right child node) */
      if ( (_minHeap[index].getValue()).
          compareTo(_minHeap[left].getValue()) > 0) {
        IndexedValueElement.interchange(_minHeap[index], _minHeap[left]);
        _percolateDown(left);
      }
      return true;
    }

    /* Stop when the node is already smaller than both of its children. */
    if ( (_minHeap[index].getValue()).
        compareTo(IndexedValueElement.minValue( (IndexedValueElement) (_minHeap[left]),
        (IndexedValueElement) (_minHeap[right]))) < 0) {
      return true;

    }

    /* Swap with the smaller child and keep trickling down. */
    if ( (_minHeap[left].getValue()).compareTo(_minHeap[right].getValue()) < 0) {
      IndexedValueElement.interchange(_minHeap[index], _minHeap[left]);
      _percolateDown(left);
    }
    else {
      IndexedValueElement.interchange(_minHeap[index], _minHeap[right]);
      _percolateDown(right);
    }

    return true;

  }

}

package net.belvetor.mbat.cart;

import java.io.File;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.mbObject;

/**
 * Single shared cart, reached through getInstance(). It holds the objects and saves or restores
 * them through mbCartStore.
 */
public class mbManagerCart
{
  /**
   * Data members
   */

  private static mbManagerCart m_mbManagerCart;

  private Vector<mbObject> m_vObjects = new Vector<mbObject>();

  /**
   * Protected constructor
   */
  protected mbManagerCart()
  {
  }

  /**
   * Access instance of this class
   */
  public static mbManagerCart getInstance()
  {
    // Created lazily on the first call.
    if (null == m_mbManagerCart)
    {
      m_mbManagerCart = new mbManagerCart();
    }
    return m_mbManagerCart;
  }

  /**
   * Getter for cart objects
   */
  public Vector<mbObject> getObjects()
  {
    // Returns the live vector, not a copy. Changes made through it skip the duplicate check in
    // add().
    return m_vObjects;
  }

  /**
   * Add an object to the cart (guard against adding the same object twice)
   */
  public void add(mbObject result)
  {
    // Duplicates are judged by equals(), through Vector.contains().
    if (!m_vObjects.contains(result)) m_vObjects.add(result);
  }

  /**
   * Remove an object from the cart
   */
  public void remove(mbObject result)
  {
    // Removes only the first equal element. An absent object is ignored.
    m_vObjects.remove(result);
  }

  /**
   * Remove all objects from the cart
   */
  public void clear()
  {
    m_vObjects.clear();
  }

  /**
   * get cart result object
   */
  public mbObject get(int i)
  {
    return m_vObjects.get(i);
  }

  /**
   * Store cart contents in a file
   * No fields are omitted from the serialized data
   *
   */

  public void storeCartContents(File targetFile)
  {
    Vector<String> omitFields = new Vector<String>();
    try {
    	// Any exception from freeze is printed here and passed to the caller as an unchecked exception.
    	mbCartStore.freeze(m_vObjects,omitFields,targetFile);
    	}
    catch(Exception exp) {
    	exp.printStackTrace();
    	throw new RuntimeException(exp);
    	}
  }

  /**
   * Restore Cart contents from a file
   */

  public void restoreCartContents(File inputFile,boolean retaintCartContents) throws Exception
  {
	  // The cart is cleared before thaw runs, so a failing restore leaves it empty when
	  // retaintCartContents is false.
	  if(!retaintCartContents) clear();
	  m_vObjects.addAll(mbCartStore.thaw(inputFile));
  }

}

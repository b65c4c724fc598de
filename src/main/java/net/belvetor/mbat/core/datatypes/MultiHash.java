package net.belvetor.mbat.core.datatypes;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Utility class which implements a HashMap which allow multiple values for each key
 */
public class MultiHash<K, V> {
	  /**
	   * Data members
	   */

	  private HashMap<K, ArrayList<V>> theMap;

	  /**
	   * Constructors
	   */

	  public MultiHash()
	  {
	    theMap = new HashMap<K, ArrayList<V>>();
	  }

	  /**
	   * Methods
	   */
	  // add a new key, value pair
	  public void put(K key, V value)
	  {
	    ArrayList<V> list;

	    // A list is created only for a new key, and later values append to the same list. Putting
	    // the existing list back does no harm.
	    if (!theMap.containsKey(key))
	    {
	      list = new ArrayList<V>();
	    }
	    else
	    {
	      list = (ArrayList<V>)theMap.get(key);
	    }
	    list.add(value);
	    theMap.put(key, list);
	  }

	  // get an ArrayList of values for the given key
	  public ArrayList<V> get(K key)
	  {
	    // Returns null for an unknown key. Otherwise it returns the stored list itself, so changes
	    // to it change the map.
	    return theMap.get(key);
	  }

	  // check if the map contains a given key
	  public boolean containsKey(K key)
	  {
	    return theMap.containsKey(key);
	  }

	  // end of class
	}

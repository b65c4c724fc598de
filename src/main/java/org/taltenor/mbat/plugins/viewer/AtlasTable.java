package org.taltenor.mbat.plugins.viewer;

import java.util.Iterator;
import java.util.Vector;

/**
 * Two parallel vectors kept in step by addEntry, so a row index refers to the same entry in both.
 */
public class AtlasTable {
    private Vector<Integer> refs  = null;
    private Vector<String> names = null;

    public AtlasTable() {
        refs  = new Vector<Integer>();
        names = new Vector<String>();
    }
    /**
     * Add a row to the table.
     * 
     * @param ref Integer reference for the item.
     * @param name The name of the item.
     */
    public void addEntry(int ref, String name) {
        // Both lists grow together; duplicates are allowed.
        refs.add(ref);
        names.add(name);
    }
    /**
     * Get the reference for the given index.
     * 
     * @param index The index of the item.
     * @return Integer containing the reference.
     */
    public int getRef(int index) {
        return refs.elementAt(index).intValue();
    }
    /**
     * Get the name of the given index.
     * 
     * @param index The index of the item.
     * @return String containing the name.
     */
    public String getName(int index) {
        return names.elementAt(index);
    }
    /**
     * Get the number of rows.
     * 
     * @return Integer containing the number of rows.
     */
    public int size() {
        return names.size();
    }
    /**
     * Find the index of the row whose name matches, ignoring case.
     * 
     * @param tentative The name to look for.
     * @return Index of the last matching row, or -1 if none matches.
     */
    public int indexOfSet(String tentative) {
        // Scans every row without stopping, so with duplicate names the last match wins; null
        // input returns -1.
        int result =-1;
        if (tentative != null) {
            Iterator<String> iter = names.iterator();
            int index = 0;
            while (iter.hasNext()) {
            	if (tentative.equalsIgnoreCase(iter.next())) { result = index; }
            	index++;
            }
        }
        return result;
    }
}

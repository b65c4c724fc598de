package org.taltenor.mbat.plugins.viewer;

import java.util.Vector;

/**
 * This class defines the nodes on the tree that represent an image
 * catalog in the Neuroanatomy viewer module of MBAT.  A node may 
 * represent an image set, a category, an animal or even individual
 * images; this is because it is impossible to know <em>a priori</em> 
 * what sort of hierarchy will be used.
 */
public class CatalogNode {
  /**
   * Children keep their insertion order, which is the order they appeared in the catalog file.
   */
  private Vector<CatalogNode> itsChildren;
  private CatalogNode itsParent;
  private String itsName;
  private String itsURL;
  private String itsTip;

  /**
   * A new node has no parent, name, URL or tip and no children.
   */
  public CatalogNode() {
    itsParent = null;
    itsName = itsURL = itsTip = null;
    itsChildren = new Vector<CatalogNode>();
  }

  /**
   * Returns an integer for the number of children within this
   * category.  If no subcategories are present, then the result
   * is zero.
   * 
   * @return the number of children in this node 
   */
  public int numChildren() {
    int result;

    result = 0;
    // The constructor always creates the list, but this guard keeps the method safe if the list is
    // ever null.
    if (itsChildren != null)
      result = itsChildren.size();
    return result;
  }

  /**
   * Returns the child corresponding to a given index within this
   * category.
   * 
   * @param childIndex the index of interest
   * @return the catalog node corresponding to the specified index
   */
  public CatalogNode getChild(int childIndex) {
    CatalogNode result;

    result = null;
    if (itsChildren != null) {
      if ((childIndex >= 0) && (childIndex < itsChildren.size()))
        result = itsChildren.get(childIndex);
    }
    return result;
  }

  /**
   * Returns the index that corresponds to the sub-category that is 
   * passed in as an argument.  If no matching sub-category is found, 
   * then the result is -1.  
   * 
   * @param child the desired sub-category
   * @return the index of child
   */
  public int getIndexOfChild(Object child) {
    int result;

    result = -1;
    if (itsChildren != null) {
      result = itsChildren.indexOf(child);
    }
    return result;
  }

  /**
   * Returns the parent node for this category.
   *   
   * @return the parent node
   */
  public CatalogNode getParent() {
    return itsParent;
  }

  /**
   * Returns the name of this category.
   * 
   * @return the category name
   */
  public String getName() {
    return itsName;
  }

  /**
   * Returns the URL associated with this category.
   * 
   * @return a URL
   */
  public String getURL() {
    return itsURL;
  }

  /**
   * Returns the tip for this category (used for creating additional
   * information on the GUI).
   * 
   * @return the tip for the category
   */
  public String getTip() {
    return itsTip;
  }

  /**
   * Adds another child to this category.
   * 
   * @param newChild the child to be added
   */
  public void addChild(CatalogNode newChild) {
    if (newChild != null) {
      if (itsChildren == null)
        itsChildren = new Vector<CatalogNode>();
      itsChildren.add(newChild);
    }
  }

  /**
   * Defines a new parent for this category.
   * 
   * @param theParent
   */
  public void setParent(CatalogNode theParent) {
    itsParent = theParent;
  }

  /**
   * Sets the name for this category.
   * 
   * @param newName
   */
  public void setName(String newName) {
    itsName = newName;
  }

  /**
   * Sets the URL associated with this category.
   * 
   * @param newURL
   */
  public void setURL(String newURL) {
    itsURL = newURL;
  }

  /**
   * Sets the tool tip to be displayed for this category.
   * @param newTip
   */
  public void setTip(String newTip) {
    itsTip = newTip;
  }
}

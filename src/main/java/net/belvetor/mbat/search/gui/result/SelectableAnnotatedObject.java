package net.belvetor.mbat.search.gui.result;

import net.belvetor.common.util.SelectableObject;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;

/**
 * <h1>SelectableAnnotatedObject </h1>
 * <p>
 * A support class to allow for rows in a
 * JTable to be selectable (i.e., via a JCheckBox)
 *
 * @see JTable
 */

public class SelectableAnnotatedObject extends SelectableObject
{
    /**
     * Stored as passed in, so it may be null.
     */
    private mbAnnotatedObject m_mbAnnotatedObject;

    /*
    * Constructor
    */
    public SelectableAnnotatedObject(mbAnnotatedObject obj)
    {
        super();
        // Goes through the setter so construction and later replacement share one path.
        setAnnotatedObject(obj);
    }
    //------------------------------------
    // Getter for AnnotatedObject
    //------------------------------------
    public mbAnnotatedObject getAnnotatedObject()
    {
        return m_mbAnnotatedObject;
      }

    /*
    * Setter for AnnotatedObject
    */
    public void setAnnotatedObject(mbAnnotatedObject obj)
    {
        m_mbAnnotatedObject = obj;
    }
}

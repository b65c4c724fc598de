package net.belvetor.hierarchyEditor;

/**
 *  HierarchyObserver is an observer interface designed to be implemented by
 *  observers of a HierarchyModel.  The interface requires supporting the
 *  hierarchyChanged() method which will be called when a user has made a change
 *  to one or more nodes or changing parent-child relationships in the hierarchy.
 *  See the HierarchyModel interface for more information on how to support
 *  observers.
 * @see HierarchyModel
 */
public interface HierarchyObserver {
	/**
	 *  Called when a change is made to the HierarchyModel to which this
	 *  HierarchyObserver object is attached.
	 *
	 *@param  changeEvent  The HierarchyChangeEvent object describing the change
	 *      that has occurred.
	 */
	public void hierarchyChanged(HierarchyChangeEvent changeEvent);

}

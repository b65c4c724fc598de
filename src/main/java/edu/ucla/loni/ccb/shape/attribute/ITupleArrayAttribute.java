package edu.ucla.loni.ccb.shape.attribute;

/**
 * An array attribute whose elements are tuples.
 */
public interface ITupleArrayAttribute extends IArrayAttribute
{
	/**
	 * The element is one whole tuple array and replaces that row as a unit.
	 */
	public void setElement(long index, Object element) throws IllegalArgumentException;
}

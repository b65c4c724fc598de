/*
 * Adds an element count and indexed read access to IAttribute.
 */
package edu.ucla.loni.ccb.shape.attribute;

/**
 * An array of values.
 */
public interface IArrayAttribute extends IAttribute
{
	public long size();
	public Object getElement(long index) throws IllegalArgumentException;
}

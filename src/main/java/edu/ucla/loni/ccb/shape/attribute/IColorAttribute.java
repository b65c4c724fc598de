package edu.ucla.loni.ccb.shape.attribute;

/**
 * Marker interface for color attributes.
 */
public interface IColorAttribute
{
}

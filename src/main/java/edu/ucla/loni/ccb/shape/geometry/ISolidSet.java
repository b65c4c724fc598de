package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.IShapeComponent;

/**
 * The solids of a shape.
 */
public interface ISolidSet extends IShapeComponent
    {
    }

package edu.ucla.loni.ccb.shape.geometry;

import edu.ucla.loni.ccb.shape.ShapeComponent;

/**
 * Base class of the point sets: a shape component with attributes that holds points.
 */
public abstract class PointSet extends ShapeComponent implements IPointSet
    {
    }

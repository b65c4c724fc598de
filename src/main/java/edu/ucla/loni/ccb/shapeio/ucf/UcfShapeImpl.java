/*
 * Subclass of ShapeImpl that adds no fields or behavior.
 */
package edu.ucla.loni.ccb.shapeio.ucf;

import edu.ucla.loni.ccb.shape.ShapeImpl;

public class UcfShapeImpl extends ShapeImpl
{
}

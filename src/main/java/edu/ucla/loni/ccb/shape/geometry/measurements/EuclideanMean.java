/*
 * Averages a point set one dimension at a time over the [dimension][point] layout from getPoints,
 * giving one value per dimension.
 */
package edu.ucla.loni.ccb.shape.geometry.measurements;

import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.math.ArithmeticAverage;

/**
 * The mean of a point set, dimension by dimension.
 */
public class EuclideanMean implements IPointSetMean
{
	private IPointSet _points;

	public EuclideanMean(IPointSet points)
	{	_points = points;
	}

	public float[] calculate()
	{	float[][] coords = _points.getPoints();
		float[] mean = new float[coords.length];
		ArithmeticAverage averager = new ArithmeticAverage();
		// For example, points (0,2) and (4,6) give the mean (2,4).
		for (int dim=0;dim<coords.length;dim++)
			mean[dim] = averager.average(coords[dim]);
		return mean;
	}
}

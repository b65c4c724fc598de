package edu.ucla.loni.ccb.shape.geometry.measurements;

import edu.ucla.loni.ccb.shape.geometry.IPointSet;
import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;
import edu.ucla.loni.ccb.shape.math.VectorMath;

/** Utility class for measurements on <code>IPointSet</code>s: mean and
per-dimension extrema of coordinates.
 */
public class PointSetMeasurements 
{
	/** Calculates the Euclidean mean of the coordinates of the
	specified <code>IPointSet</code>.
	@param points
	@return	A one-dimensional array of floats that represents a 
	given dimension within an element's index.
	 */
	public static float[] mean( IPointSet points )
	{	EuclideanMean meanMaker = new EuclideanMean(points);
		return meanMaker.calculate();
	}
	
	/** Determines the minimum and maximum values of coordinates per dimension
	found in the specified <code>IPointSet</code>.
	@param points
	@return A two-dimensional array of float point values.  The first dimension
	is indexed by the dimension in the <code>IPointSet</code>'s geometry.
	Object <code>[i][j]</code> is the minimum (if j = 0) or maximum (j=1) value
	of coordinates in dimension i.  Internally, the contents of this array are
	initialized to <code>Float.MAX_VALUE</code> in the minimum positions and to
	<code>-Float.MIN_VALUE</code> in the maximum positions.  If the <code>IPointSet</code>
	does not have any <code>IPoint</code> objects in it, these values are the contents
	of the entire array.
	 */
	public static float[][] extrema( IPointSet points )
	{	int pointDimensions = points.getPointDimensions();
		// Holds [dim][0] = min and [dim][1] = max for each dimension.
		float[][] extrema = new float[pointDimensions][2];
		for (int dim=0;dim<pointDimensions;dim++)
		{	extrema[dim][0] = Float.MAX_VALUE;	//	Min value in dimension dim
			// -Float.MIN_VALUE is the smallest negative float, not the most negative one, and it
			// is what an empty set returns.
			extrema[dim][1] = -Float.MIN_VALUE;	//	Max value in dimension dim
		}
		// An empty set gives the sentinel values above, not real coordinates.
		if (points.size() < 1) return extrema;
		// Points come dimension-major, so coords[dim] lists one axis over all points.
		float[][] coords = points.getPoints();
		for (int dim=0;dim<pointDimensions;dim++)
		{	extrema[dim][0] = VectorMath.min(coords[dim]);
			extrema[dim][1] = VectorMath.max(coords[dim]);
		}
		return extrema;
	}
	
	/** Determines the minimum and maximum values of coordinates per dimension
	found in the set of specified <code>IPointSet</code>s.
	@param pointSets
	@return The results of the calculation, identical to a call to
	<code>extrema(IPointSet)</code> for each point set separately, followed
	by calculating min/max in all dimensions for each of these.
	<p>
	Unlike <code>extrema(IPointSet)</code>, this method takes into
	account uninstantiated <code>IPointSet</code> objects in the input array.
	A null element in <code>pointSets</code> does not produce any change in
	the results.
	@throws InappropriateGeometryException If a non-null <code>IPointSet</code>
	in <code>pointSets</code> has a dimension count different from that of the
	first non-null <code>IPointSet</code>.
	 */
	public static float[][] extrema( IPointSet[] pointSets )
		throws InappropriateGeometryException
	{	//	First, get the index and the number of corresponding point dimensions for
		//	the first non-null point set.
		int pointDimensions = 0;
		// If every entry is null this stays 0 and extrema(null) is called below.
		int firstNotNullIndex = 0;
		for (int setIndex=0;setIndex<pointSets.length;setIndex++)
		{	if (pointSets[setIndex] != null)
			{	firstNotNullIndex = setIndex;
				pointDimensions = pointSets[setIndex].getPointDimensions();
				break;
			}
		}
		//	Second, verify that the dimensions of the point sets are the same.
		for (int setIndex=1;setIndex<pointSets.length;setIndex++)
			if (	(pointSets[setIndex] != null) &&
					(pointDimensions != pointSets[setIndex].getPointDimensions()) )
				throw new InappropriateGeometryException(
					"Mismatched point set dimensions  at point set index:"
					+ setIndex + " Expected: " + pointDimensions
					+ " found: " + pointSets[setIndex].getPointDimensions());
		//	Third, merge the extrema of the remaining non-null point sets.
		float[][] extrema = extrema(pointSets[firstNotNullIndex]);
		boolean haveValues = pointSets[firstNotNullIndex].size() > 0;
		for (int setIndex=firstNotNullIndex+1;setIndex<pointSets.length;setIndex++)
		{	if ((pointSets[setIndex] != null) && (pointSets[setIndex].size() > 0))
			{	float[][] thisExtrema = extrema(pointSets[setIndex]);
				if (!haveValues)
				{	extrema = thisExtrema;
					haveValues = true;
					continue;
				}
				for (int dim=0;dim<pointDimensions;dim++)
				{	if (thisExtrema[dim][0] < extrema[dim][0]) extrema[dim][0] = thisExtrema[dim][0];
					if (thisExtrema[dim][1] > extrema[dim][1]) extrema[dim][1] = thisExtrema[dim][1];
				}
			}
		}
		return extrema;
	}
}

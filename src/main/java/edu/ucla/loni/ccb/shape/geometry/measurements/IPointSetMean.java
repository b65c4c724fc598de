package edu.ucla.loni.ccb.shape.geometry.measurements;

/** Interface definition for an object that calculates the mean (average) value
of the coordinates in the <code>IPointSet</code> maintained by an implementation
of <code>IPointSet</code>.
 */
public interface IPointSetMean
{
	/** Calculates the mean of <code>IPointSet</code> for all dimensions.
	@return A float array in which element n corresponds to dimension n.
	 */
	public float[] calculate();
}

package edu.ucla.loni.ccb.shape.geometry.measurements;

import edu.ucla.loni.ccb.shape.math.CalculationException;

/** Interface for an object that calculates a single floating-point value from
the points in an <code>IPointSet</code>.
 */
public interface	PointSetScalar
{
	/**	Calculates the scalar value.
	@return	The scalar for the entire point set.
	 * @throws CalculationException 
	 */
	public	float[]	calculate() throws CalculationException;
	
	/**	Calculates the scalar value for a point in the point set.
	@param	index	Index of the point in the point set.
	@return	The scalar for the point set.
	@throws IllegalArgumentException	If <code>index</code> is out of the range
	 * 									of indices of this object's point set. 
	 * @throws CalculationException 
	 */
	public	float calculate(int index) throws IllegalArgumentException, CalculationException;
}

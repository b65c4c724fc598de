package edu.ucla.loni.ccb.shape.math;

import ru.sscc.spline.Spline;
import ru.sscc.spline.polynomial.OddSplineCreator;
import ru.sscc.spline.polynomial.POddSplineCreator;
import ru.sscc.util.CalculatingException;
import ru.sscc.util.data.RealVector;

public class ThreadedSplineInterpolation
{
	/**
	 *  Interpolates every ordinate row of y at the new abscissae newX with
	 * 	odd-degree polynomial splines, using one solver thread per row.
	 * 
	 * @param x - array of x values (original samples)
	 * @param y - array of n-dimensional samples specified by x [nDims][x.length]
	 * @param newX - desired x values
	 * @param splineOrder - order of the spline that best fits the data
	 * @return the interpolated ordinates, one row per row of y
	 */
	public static float[][] InterpolateBySplines
		(float[] x, float[][] y, float[] newX, int splineOrder)
		throws CalculationException
	{
		// nSamples and nLocations are never read; the interpolators take lengths from the arrays
		// passed to them.
		int nSamples = x.length;
		int nLocations = newX.length;
		
		// Check input.
		if (x.length != y[0].length)
			throw new IllegalArgumentException
				("The number of Abscissa and Ordinate values differ.");

		// Create the spline creator from the original abscissae.
		OddSplineCreator creator = new POddSplineCreator
			(splineOrder, RealVector.by(x));

		// Prepare the solver without smoothing.
		try {
			// A smoothing parameter of 0 makes the splines pass exactly through the samples
			// instead of smoothing them.
			creator.prepareSolver(0.0);
		} catch (CalculatingException ce) {
			throw new CalculationException(ce.getMessage());
		}
		
		// One spline per ordinate row.
		int nDims = y.length;
		Spline[] s = new Spline[nDims];
		// These splines are built and then discarded; each solver thread builds its own from the
		// shared creator.
		for (int i = 0; i < nDims; i++)
			s[i] = creator.constructSpline
				(RealVector.by(y[i]));
			
		// Final result
		float[][] ynew = new float[nDims][]; 
        float ticks = 0;

       	// Launch threads and wait for closure
   		// Create a thread group. Enumerate is simpler this way.
    	ThreadGroup splines = new ThreadGroup("Spline Solvers");
    	// Every thread added to this group must be an OddSplineInterpolator, because _finished
    	// casts each member to that class.
    	OddSplineInterpolator[] solvers = new OddSplineInterpolator[nDims];      
    	for(int i=0; i<nDims ;i++) {
    		solvers[i] = new OddSplineInterpolator
    			(splines, "Ordinate #" + i, creator, y[i], newX);
    		solvers[i].start();
    	}

    	// Busy-wait until every solver has finished.
    	while(! _finished(splines));

    	// Retrieve the thread results.
    	for(int i=0; i<nDims;i++) {
    		ynew[i] = solvers[i].getOrdinates();
    	}

       	return ynew;
	}

   // -----------------------------------------------------------------------
    /**
     * Enumerates threads in a thread group and returns whether
     * every thread is finished. 
     * @param g - the thread group to test
     * @return true if no more active threads. 
     */
    public static boolean _finished(ThreadGroup g)
    {
    	OddSplineInterpolator     si;
    	
		// activeCount is only an estimate, so enumerate can return fewer threads than the array
		// holds; only the first numThreads entries are filled.
		Thread[]  ta = new Thread[g.activeCount()];
		int numThreads = g.enumerate(ta);
		for (int i = 0; i < numThreads; i++) {
			// A thread of any other class in the group would throw ClassCastException here.
			si = (OddSplineInterpolator)ta[i];
			if (!si.isFinished()) return false;
		}

		return true;
    }

}

package edu.ucla.loni.ccb.shape.math;

import edu.ucla.loni.ccb.shape.geometry.InappropriateGeometryException;

import ru.sscc.spline.Spline;
import ru.sscc.spline.polynomial.OddSplineCreator;
import ru.sscc.spline.polynomial.POddSplineCreator;
import ru.sscc.util.CalculatingException;
import ru.sscc.util.data.RealVector;

/**
 * This file has only one function, but it is useful for shape matching.
 * InterpolateBySplines is used to resample a set of ordinates at a new set
 * of abscissae for comparing to another set.
 */
public class SplineInterpolation
{
    /**
     * Processes a set of ordinate values Y at Abscissae values X
     * using odd-degree splines and outputs the interpolated values
     *
     * The input Abscissae is given as MX1 vector
     * The input Ordinates is given as NXM array
     *
     * The output is a NXK array of Ordinates associated with the
     * K new Abscissae.
     *
     * @param abscissae A <code>float[]</code> of vertex positions to process.
     * @param ordinates A <code>float[][]</code> of data to associate with
     * abscissae.
     * @param newAbscissae A <code>float[]</code> of positions at which to
     * evaluate the splines.
     * @param splineOrder An <code>int</code> which describes the order of a
     * spline to use.
     * @return A <code>float[][]</code> of new ordinates, one row per
     * ordinate dimension and one column per new abscissa.
     * @exception InappropriateGeometryException If the spline creator could
     * not be constructed for the given order and abscissae
     * @exception CalculationException If there were some problems with
     * preparing the solver
     */
    public static float[][] InterpolateBySplines(float[] abscissae, float[][] ordinates,
                                                 float[] newAbscissae, int splineOrder)
            throws CalculationException, InappropriateGeometryException
    {
        int numOriginalVertices = abscissae.length;
        int numInterpolatedVertices = newAbscissae.length;

        // Each ordinate row must have one value per abscissa, and only row 0 is checked; ordinates
        // must be non-empty.
        if (numOriginalVertices != ordinates[0].length)
            throw new IllegalArgumentException(
                    "The number of Abscissa and Ordinate values differ.");

        OddSplineCreator creator = null;
        try
        {
            creator
                    = new POddSplineCreator(splineOrder, RealVector.by(abscissae));
        }
        catch (IllegalArgumentException iae)
        {
            // An IllegalArgumentException from the spline library is rethrown as a geometry error
            // that names the order.
            throw new InappropriateGeometryException(
                    "Unable to construct POddSplineCreator of order:"
                    + splineOrder
                    + ".  Reason:"
                    + iae.getMessage());
        }
        // no support for smoothing
        try
        {
            // An alpha of 0 means exact interpolation with no smoothing. The solver must be
            // prepared before any spline is built.
            creator.prepareSolver(0.0);
        }
        catch (CalculatingException ce)
        {
            throw new CalculationException("Unable to prepare solver. alpha="
                                           + ce.getMessage());
        }

        int numOrdinates = ordinates.length;

        Spline[] interpolatingSplines = new Spline[numOrdinates];
        // One spline per ordinate dimension, all sharing one prepared solver; e.g. x,y,z rows give
        // three splines.
        for (int dim = 0; dim < numOrdinates; dim++)
            interpolatingSplines[dim] =
                    creator.constructSpline(RealVector.by(ordinates[dim]));

        float[][] newOrdinates = new float[numOrdinates][numInterpolatedVertices];
        float arcLength = 0;
        for (int newIndex = 0; newIndex < numInterpolatedVertices; newIndex++)
        {
            for (int whichOrdinate = 0; whichOrdinate < numOrdinates; whichOrdinate++)
            {
                // Output is dimension-major: newOrdinates[d][k] is dimension d at newAbscissae[k].
                newOrdinates[whichOrdinate][newIndex] =
                        (float) interpolatingSplines[whichOrdinate].value(newAbscissae[newIndex]);
            }
        }

        return newOrdinates;
    }
}

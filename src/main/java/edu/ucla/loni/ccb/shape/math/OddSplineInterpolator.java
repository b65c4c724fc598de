package edu.ucla.loni.ccb.shape.math;

import ru.sscc.spline.Spline;
import ru.sscc.spline.polynomial.OddSplineCreator;
import ru.sscc.util.data.RealVector;

/**
 * This file provides a wrapper for an odd spline interpolation,
 * which will run in its own Thread.
 */
public class OddSplineInterpolator
    extends Thread
{
    private boolean _finished = false;
    private OddSplineCreator _creator;
    private float[] _ordinates;
    private float[] _newAbscissae;
    private float[] _newOrdinates;

    /**
     * Low-level constructor using the default thread group and name.
     *
     * @param creator A spline creator to use.
     * @param ordinates A <code>float[]</code> list of values to interpolate.
     * @param newAbscissae A <code>float[]</code> list of values to use for
     * query points in the interpolation.
     *
     * @see ru.sscc.spline.polynomial.OddSplineCreator
     */
    public OddSplineInterpolator(OddSplineCreator creator,
                                 float[] ordinates, float[] newAbscissae)
    {
        // This constructor leaves _newOrdinates null; run allocates it.
        _creator = creator;
        _ordinates = ordinates;
        _newAbscissae = newAbscissae;
    }

    /**
     * Low-level constructor which can use a different ThreadGroup
     *
     * @param group The ThreadGroup to associate with this Thread
     * @param name The name to associate with this Thread
     * @param creator A spline creator to use.
     * @param ordinates A <code>float[]</code> list of values to interpolate.
     * @param newAbscissae A <code>float[]</code> list of values to use for
     * query points in the interpolation.
     *
     * @see ru.sscc.spline.polynomial.OddSplineCreator
     */
    public OddSplineInterpolator(ThreadGroup group, String name,
                                 OddSplineCreator creator,
                                 float[] ordinates, float[] newAbscissae)
    {
        super(group, name);
        _creator = creator;
        _ordinates = ordinates;
        _newAbscissae = newAbscissae;

        // Preallocated here, so run reuses this array.
        _newOrdinates = new float[_newAbscissae.length];
    }

    /**
     * Performs the interpolation on this Thread.
     */
    @Override
    public void run()
    {
        // _finished is not volatile, so another thread polling isFinished is not guaranteed to see
        // updates; join() gives that visibility.
        _finished = false;

        // The creator must already have its solver prepared, as InterpolateBySplines does before
        // building splines.
        Spline interpolatingSpline
                = _creator.constructSpline(RealVector.by(_ordinates));

        int numInterpolatedVertices = _newAbscissae.length;
        // Covers the first constructor, which does not allocate the output.
        if (_newOrdinates == null)
            _newOrdinates = new float[numInterpolatedVertices];
        for (int newIndex = 0; newIndex < numInterpolatedVertices; newIndex++) {
            _newOrdinates[newIndex]
                    = (float) interpolatingSpline.value(_newAbscissae[newIndex]);
        }

        // Set only after every ordinate is written; if constructSpline throws, it stays false.
        _finished = true;
    }

    /**
     * @return Whether the interpolation has completed.
     */
    public boolean isFinished()
    {
        return _finished;
    }


    /**
     * @return The interpolated ordinates.
     */
    public float[] getOrdinates()
    {
        // Null before run when the first constructor is used; the array is shared, not copied.
        return _newOrdinates;
    }

}

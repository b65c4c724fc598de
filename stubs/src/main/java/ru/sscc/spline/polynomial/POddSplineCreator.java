/*
 * Replacement for the ru.sscc spline library, which no registry serves: the creator of odd
 * polyharmonic splines with their polynomial part (see OddSplineCreator).
 */
package ru.sscc.spline.polynomial;

import ru.sscc.util.data.RealVector;

public class POddSplineCreator extends OddSplineCreator
{
    public POddSplineCreator(int order, RealVector knots)
    {
        super(order, knots);
    }
}

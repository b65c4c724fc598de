/*
 * Replacement for the ru.sscc spline library, which no registry serves: a spline in one variable.
 */
package ru.sscc.spline;

public interface Spline
{
    double value(double x);
}

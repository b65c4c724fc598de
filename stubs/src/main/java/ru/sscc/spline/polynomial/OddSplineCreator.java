/*
 * Replacement for the ru.sscc spline library, which no registry serves: odd polyharmonic
 * (natural) splines of order m in one variable, of degree 2m-1. A spline is
 * s(x) = sum_i l_i G(x - x_i) + p(x), with G(r) = (-1)^m |r|^(2m-1) / (2 (2m-1)!) and p a
 * polynomial of degree m-1 orthogonal to the l_i; for smoothing parameter alpha it solves
 * (G(x_i - x_j) + alpha I) l + P c = y, P^T l = 0, which for alpha = 0 interpolates y at the
 * knots x_i. The linear algebra is Jama's.
 */
package ru.sscc.spline.polynomial;

import Jama.LUDecomposition;
import Jama.Matrix;
import ru.sscc.spline.Spline;
import ru.sscc.util.CalculatingException;
import ru.sscc.util.data.RealVector;

public abstract class OddSplineCreator
{
    private final int _order;
    private final double[] _knots;
    private LUDecomposition _solver;

    /**
     * @param order m, at least 1; the spline has degree 2m-1 (2 gives cubic splines)
     * @param knots the abscissae, at least m of them
     */
    protected OddSplineCreator(int order, RealVector knots)
    {
        if (order < 1)
            throw new IllegalArgumentException("The spline order must be at least 1: " + order);
        if (knots.size() < order)
            throw new IllegalArgumentException("A spline of order " + order + " needs at least "
                    + order + " knots, not " + knots.size());
        _order = order;
        _knots = new double[knots.size()];
        for (int i = 0; i < _knots.length; i++)
            _knots[i] = knots.get(i);
    }

    /**
     * Factors the system of the knots for smoothing parameter alpha (0: interpolation).
     *
     * @throws CalculatingException if two knots coincide
     */
    public void prepareSolver(double alpha) throws CalculatingException
    {
        int n = _knots.length;
        Matrix system = new Matrix(n + _order, n + _order);
        for (int i = 0; i < n; i++)
        {
            for (int j = 0; j < n; j++)
            {
                if (i != j && _knots[i] == _knots[j])
                    throw new CalculatingException("Knots " + i + " and " + j + " coincide");
                system.set(i, j, _kernel(_knots[i] - _knots[j]) + ((i == j) ? alpha : 0));
            }
            for (int k = 0; k < _order; k++)
            {
                system.set(i, n + k, Math.pow(_knots[i], k));
                system.set(n + k, i, Math.pow(_knots[i], k));
            }
        }
        LUDecomposition solver = new LUDecomposition(system);
        if (!solver.isNonsingular())
            throw new CalculatingException("The spline system is singular");
        _solver = solver;
    }

    /**
     * @param values one value for each knot
     * @return the spline through (or, with alpha > 0, near) the values at the knots
     */
    public Spline constructSpline(RealVector values)
    {
        if (_solver == null)
            throw new IllegalStateException("prepareSolver has not been called");
        int n = _knots.length;
        if (values.size() != n)
            throw new IllegalArgumentException(n + " values are needed, not " + values.size());
        Matrix right = new Matrix(n + _order, 1);
        for (int i = 0; i < n; i++)
            right.set(i, 0, values.get(i));
        final double[] coefficients = _solver.solve(right).getColumnPackedCopy();
        return new Spline()
        {
            public double value(double x)
            {
                double sum = 0;
                for (int i = 0; i < n; i++)
                    sum += coefficients[i] * _kernel(x - _knots[i]);
                for (int k = 0; k < _order; k++)
                    sum += coefficients[n + k] * Math.pow(x, k);
                return sum;
            }
        };
    }

    private double _kernel(double r)
    {
        int degree = 2 * _order - 1;
        double factorial = 1;
        for (int i = 2; i <= degree; i++)
            factorial *= i;
        return ((_order % 2 == 0) ? 1 : -1) * Math.pow(Math.abs(r), degree) / (2 * factorial);
    }
}

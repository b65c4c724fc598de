/*
 * Replacement for the ru.sscc spline library, which no registry serves: a calculation that has
 * no solution.
 */
package ru.sscc.util;

public class CalculatingException extends Exception
{
    private static final long serialVersionUID = 1L;

    public CalculatingException(String message)
    {
        super(message);
    }
}

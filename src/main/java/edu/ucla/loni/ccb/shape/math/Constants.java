package edu.ucla.loni.ccb.shape.math;

/**
 * Place all math constants in Constants.  Easy and simple
 */
public class Constants
{

    // PI
    public static final float PI = 3.1415927f;

    // 2PI
    public static final float TWOPI = 6.2831855f;

    // Converts radian measures to degrees
    public static final float RADIANS_TO_DEGREES = 57.29578f;

}

package edu.ucla.loni.ccb.discretedata;

/**
 * Version of the discrete data library.
 */
public class About {
    public static String version() {
        // The version is fixed here, so a new release means editing this string.
        return "1.0.0";
    }

    public static String copyrights() {
        return "RegularDiscreteDataTools library";
    }
}

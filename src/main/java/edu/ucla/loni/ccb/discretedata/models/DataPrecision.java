package edu.ucla.loni.ccb.discretedata.models;

/**
 * The number type in which data values are held.
 */
public enum DataPrecision {
    /**
     * This is the only precision, so DataPointFactory returns float points whatever is asked.
     */
    FLOAT
}

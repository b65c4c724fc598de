package edu.ucla.loni.ccb.discretedata;

import edu.ucla.loni.ccb.discretedata.models.DataPrecision;
import edu.ucla.loni.ccb.discretedata.models.IDataPoint;
import edu.ucla.loni.ccb.discretedata.models.impl.FloatDataPoint;

public class DataPointFactory {
    /**
     * @return a data point of size values of the precision
     */
    public static IDataPoint create(DataPrecision precision, int size) {
        // FLOAT is the only precision, so the argument is never consulted.
        return new FloatDataPoint(size);
    }
}

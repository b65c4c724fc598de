package edu.ucla.loni.ccb.functions.io;

import edu.ucla.loni.ccb.discretedata.io.ArrayIO;
import edu.ucla.loni.ccb.functions.estimation.LandmarkOperations;
import edu.ucla.loni.ccb.functions.estimation.LandmarkSet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Functions to write LandmarkSet objects to a file on disk, 
 * and to read them back in from that file.
 */
public class LandmarkIO
{    
    /** 
     * Preferred suffix to indicate Landmark file 
     * 
     * @see ArrayIO#readFloatArray2D(BufferedReader) 
     */
    public static final String SUFFIX = ".lm";

    
    /**
     * Reads a LandmarkSet file from some source. 
     * 
     * @param r reader from which to read a landmark set.
     * 
     * @return A new LandmarkSet ready for estimation
     * 
     * @throws IOException   when there is a problem reading the landmarks
     * 
     * @see #write(OutputStream, LandmarkSet)
     */
     public static LandmarkSet read( BufferedReader r ) throws IOException
     {    
          // A landmark file is just a float array2D and thankfully we have 
          // a class for that. 
          float [][] points = ArrayIO.readFloatArray2D(r);
          
          // the array read holds one row per point
          return LandmarkOperations.constructFromNumDimArray(points);
     }
         
    /**
     * Writes a LandmarkSet to disk. 
     *  
     * @param stream      OutputStream to write landmark data to
     * @param lms         LandmarkSet to be written to disk
     * @throws IOException    when there is a problem writing the landmarks
     * 
     * @see #read(BufferedReader)
     */
     public static void write(OutputStream stream, LandmarkSet lms) throws IOException
     {
          // automatically flush
          PrintStream ps = new PrintStream(stream, true);
          
          // Landmark files are just float array 2ds and thankfully we've got 
          // a class that does that...
          float [][] points = lms.toNumDimArray();
          
          // Written with one row per point, the layout that read expects through
          // constructFromNumDimArray.
          ArrayIO.writeArray(points, ps);          
     }
         
    
}

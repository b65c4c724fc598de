package edu.ucla.loni.ccb.shapeio.vtk.parser;

import edu.ucla.loni.ccb.shape.Shape;

import java.io.IOException;

/**
 * This class is the abstract interface for parsing VTK type files into
 * {@link Shape} objects.
 */
public abstract class VtkShapeParser
{
    /**
     * Set the input object as a source from which the VTK shape data can be
     * read when <code>read</code> is called.
     *
     * @param input The data input source
     */
    public abstract void setInput(Object input);

    /**
     * Read the VTK shape data from the input source as set through
     * the <code>setInput</code> method.
     *
     * @return the Shape object representation of the VTK data
     * @throws  IOException
     *          If there is an IO exception during the read.
     */
    public abstract Shape read() throws IOException;


    /**
     * This method checks to see if the file format type, read in from the VTK file,
     * is either "ASCII" or "BINARY" (case insensitive). If it matches either of these
     * two patterns, the method returns true, and false otherwise.
     * 
     * @param format = the type of file (i.e. "ASCII" or "BINARY")
     * return boolean whether format is "ASCII" or "binary" (case-insensitive)
     */
    protected boolean _validateFormatType(String format) {
        // The whole string must match, in any letter case, so "ASCII data" fails. A null format
        // throws NullPointerException.
        boolean isValid = true;
        if ( (!format.equalsIgnoreCase("ASCII")) && (!format.equalsIgnoreCase("BINARY")) ) {
            isValid = false;
        }
        return isValid;
    }
}

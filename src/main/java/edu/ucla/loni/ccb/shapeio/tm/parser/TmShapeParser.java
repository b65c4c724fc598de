/*
 * Contract for TM parsers: set an input, then read() one Shape from it.
 */
package edu.ucla.loni.ccb.shapeio.tm.parser;

import edu.ucla.loni.ccb.shape.Shape;

import java.io.IOException;

public interface TmShapeParser {

    public void setInput(Object input);

    Shape read()
        throws IOException;

    public Object _nextToken()
        throws IOException;

    public void setVerbose(boolean verbose);

}

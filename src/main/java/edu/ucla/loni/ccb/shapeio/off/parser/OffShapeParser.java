package edu.ucla.loni.ccb.shapeio.off.parser;

import edu.ucla.loni.ccb.shape.Shape;

import java.io.IOException;

/**
 * Interface to the parsing portions of the Object File Format (OFF) handlers.
 * All objects that parse OFF files in this package and sub-packages
 * implement this interface.
 */
public interface OffShapeParser
{
    /**
     * Set the file from which the parser is to read.
     * @param input the identity of an input source that can be passed to
     * @link DataReaderWriterFactory#getDataReader(Object)
     */
    public void setInput( Object input );

    /**
     * Reads an OFF file.
     * @throws IOException if an error occurs when reading the data.
     */
    public Shape read()
         throws IOException;

    /**
     * Returns next token.
     * @throws IOException <code>IOException</code> exception if error
     *                     occurs when reading the file.
     * @return The next token.
     */
    public Object _nextToken()
         throws IOException;

    /**
     * Control whether to print info about invalid texts in input.
     */
    public void setVerbose( boolean b );
}

package edu.ucla.loni.ccb.shapeio.uif.plugin.image;

import java.io.IOException;

/**
 * This class invokes the appropriate ShapeToolsImageReader. These are the LONI Shapetools readers
 * that convert from any of the Shape Image Formats into a buffered image, and data buffer. The data
 * recovered is access by the implementation of the reader, but the data that is obtained is provided 
 * by the data readers and writers in the shapetools implementation.
 */
public abstract class ShapeToolsImageReaderSPI{

    /**
     *
     * @param source The source object to check. This must be accepted as an input types.
     * @return true if the source can be read, false otherwise.
     * @throws IOException if unable to create a data reader
     * @throws IllegalArgumentException if input source not supported type or an invalid source
     * has been recieved.
     */
    public abstract boolean canDecodeInput(Object source) throws IOException, IllegalArgumentException;

    /**
     *
     * @param source the source object to construct the reader for
     * @return an ShapeToolsImageReader which will read the source object's data
     */
    public abstract ShapeToolsImageReader createReaderInstance(Object source);

    /**
     * Looks up a ShapeToolsImageReader for the source.
     * @param source The source for this reader.
     * @return Currently always <code>null</code>.
     */
    public static ShapeToolsImageReader getReader(Object source)
    {
        // No lookup is performed. Every caller receives null and must handle a missing reader
        // itself.
        ShapeToolsImageReader reader = null;
        return reader;
    }

}

package edu.ucla.loni.ccb.shapeio.uif.plugin.image;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.io.IOException;

/**
 * This class decodes a ShapeTools image. All image readers of this type must read the data into a 
 * buffered image and data buffer. The image readers obtain data according to the Data Reader provided
 * that reads the data. From this image data a buffered image of the appropriate type must be created.
 * This is dependant upon the reader implementation
 */
public interface ShapeToolsImageReader {

    /**
     * Set an input source for this reader to lookup image information.
     * @param source Amoung the valid image sources this may be a stream or file
     * pointer to the information of this file type
     */
    public void setInput(Object source);

    /**
     * Decodes the shapeTools uif file and returns a previously formed BufferedImage
     * @return The BufferedImage containing the image information obtained
     * @throws IllegalStateException
     * @throws IOException
     */
    public BufferedImage read() throws IllegalStateException, IOException;


    /**
     * Get the DataBuffer for this image type
     * @return the DataBuffer holding the image data
     */
    public DataBuffer getDataBuffer() throws IllegalStateException, IOException;


}

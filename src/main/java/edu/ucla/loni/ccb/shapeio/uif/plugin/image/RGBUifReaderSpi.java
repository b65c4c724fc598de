package edu.ucla.loni.ccb.shapeio.uif.plugin.image;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;

import java.io.IOException;

/**
 * Accepts only RGB UIF images of 256 by 256 pixels.
 */
public class RGBUifReaderSpi extends UIFReaderSpi{

    /**
     *
     * @param source The source object to check. This must be accepted as an input type by the
     * 	ShapeToolsImageReaderSpi implementation
     * @return true if the source holds a 256x256 RGB UIF image, false otherwise.
     * @throws IOException
     * @throws IllegalArgumentException
     */
    public boolean canDecodeInput(Object source) throws IOException, IllegalArgumentException
    {
        DataReader dataReader;
        // Conform that a reader can be created for this object type
        try{
            dataReader = DataReaderWriterFactory.getDataReader(source);
        } catch (IllegalArgumentException ex){
            throw new IllegalArgumentException("Could not create reader. Unsupported data source: " + source.getClass().getName());
        }
        // Mark the data reader, so we don't destroy the file position for the image reader
        dataReader.mark();
        // Read the UIF header
        UIFHeader uifHeader = UIFHeaderReader.readUIFHeader(source);
        //Reset the data reader
        dataReader.reset();
        //Test validity
        if(uifHeader == null){
            // A header whose type is not RGB gives false, not an error.
            return false;
        }
        if(!(uifHeader.getType() instanceof UIFReaderSpi.UIF_TYPES)){
            return false;
        }
        if(!uifHeader.getType().name().equalsIgnoreCase(UIFReaderSpi.UIF_TYPES.RGB.name())){
            return false;
        }
        // A wrong size throws instead of returning false, so callers see an exception for an RGB
        // image of any other size.
        if(uifHeader.getHeight() != 256){
            throw new IllegalArgumentException("RGB Uif Shape image height must be 256" + uifHeader.getHeight());
        }
        if(uifHeader.getWidth() != 256){
            throw new IllegalArgumentException("RGB Uif Shape image width must be 256" + uifHeader.getWidth());
        }
        return true;
    }

    /**
     *
     * @param source the source object to construct the reader for
     * @return an ShapeToolsImageReader which will read the source objects data
     */
    public ShapeToolsImageReader createReaderInstance(Object source)
    {
        // The input is set here, so the returned reader can read without a further setInput.
        ShapeToolsImageReader reader = new RGBUifReader();
        reader.setInput(source);
        return reader;
    }

}

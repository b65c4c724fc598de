package edu.ucla.loni.ccb.shapeio.uif.plugin.image;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;

import java.io.IOException;

/**
 * This class reads the header of "UIF" formatted data.
 */

public class UIFHeaderReader {


    /**
     * Reads the UIF Header and returns an UIFHeader object
     * containing its contents.
     * @param source Source from which image info can be read.
     * @return A UIFHeader object corresponding to the input source.
     * @throws IllegalArgumentException if no data reader exists for the source object
     * and the byte information contained does not correspond to the UIF specification.
     */
    public static UIFHeader readUIFHeader(Object source) throws IllegalArgumentException,IOException {
        DataReader dataReader;
        // Conform that a reader can be created for this object type
        try{
            dataReader = DataReaderWriterFactory.getDataReader(source);
        } catch (IllegalArgumentException ex){
            throw new IllegalArgumentException("Could not create reader. Unsupported data source: " + source.getClass().getName());
        }
        // Both overloads go through this path, so both apply the same full-header length check.
        return readUIFHeader(dataReader);
    }


    /**
     * Reads the UIF Header and returns an UIFHeader object
     * containing its contents.
     * @param dataReader a DataReader which will read the image UIF header information.
     * @return A UIFHeader object corresponding to the input source.
     */
    public static UIFHeader readUIFHeader(DataReader dataReader) throws IllegalArgumentException,IOException {
        // Exactly UIF_HEADER_SIZE (512) bytes are expected from one read call. A shorter read
        // throws IOException rather than parsing a partial header.
        byte[] uifHeader = new byte[UIFReaderSpi.UIF_HEADER_SIZE];
        int numBytesRead = dataReader.read(uifHeader);
        if (numBytesRead != UIFReaderSpi.UIF_HEADER_SIZE) {
            throw new IOException("Unable to read entire UIF Header. Read " +
                    numBytesRead + "/" + UIFReaderSpi.UIF_HEADER_SIZE +
                    " bytes expected");
        }
        // The DataReader is left just past the header, which is where RGBUifReader starts reading
        // pixel bytes.
        UIFHeader header = new UIFHeader(uifHeader);
        return header;
    }


}

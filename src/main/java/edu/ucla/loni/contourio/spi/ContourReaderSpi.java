/*
 * Provider for one contour reader. On top of the shared descriptors checked by
 * ContourReaderWriterSpi, it requires the classes accepted as input and can name related writer
 * providers. ContourIO uses canDecodeInput and createReaderInstance to pick and build readers, and
 * ContourReader.setInput checks sources against getInputTypes.
 */
package edu.ucla.loni.contourio.spi;

import edu.ucla.loni.contourio.ContourReader;

import java.io.IOException;

public abstract class ContourReaderSpi extends ContourReaderWriterSpi {
    
    protected ContourReaderSpi(String vendorName, String version, String[]
            formatNames, String[] fileSuffixes, String[] mimeTypes, String
            readerClassName, Class[] inputTypes, String[] writerSpiNames, 
            String nativeStreamMetadataFormatName, String
            nativeStreamMetadataFormatClassName, String
            nativeContourSetMetadataFormatName, String
            nativeContourSetMetadataFormatClassName, String
            nativeContourMetadataFormatName, String
            nativeContourMetadataFormatClassName) {
        
        super(vendorName, version, formatNames, fileSuffixes, mimeTypes, 
                readerClassName, nativeStreamMetadataFormatName, 
                nativeStreamMetadataFormatClassName, 
                nativeContourSetMetadataFormatName, 
                nativeContourSetMetadataFormatClassName, 
                nativeContourMetadataFormatName, 
                nativeContourMetadataFormatClassName);

        // The superclass constructor runs first, so a missing format name or plugin class name is
        // reported before a missing input type.
        if (inputTypes == null || inputTypes.length == 0) {
            String msg = "A Class for reading input data must be supplied.";
            throw new IllegalArgumentException(msg);
        }
                
        _inputTypes = inputTypes.clone();
        
        // An empty writer name array is stored as null, so getContourWriterSpiNames returns null
        // rather than an empty array.
        if (writerSpiNames != null && writerSpiNames.length > 0) {
            _writerSpiNames = writerSpiNames.clone();
        }
        
    }
    
    /**
     * Returns a copy so callers cannot change the accepted types; it is never null because the
     * constructor requires at least one.
     */
    public Class[] getInputTypes() {
        return _inputTypes.clone();
    }
    
    public abstract boolean canDecodeInput(Object source) throws IOException;
    
    public abstract ContourReader createReaderInstance();
    
    public String[] getContourWriterSpiNames() {
        return _writerSpiNames == null ? null : _writerSpiNames.clone(
                );
    }
    
    protected Class[] _inputTypes;
    protected String[] _writerSpiNames;
    
}

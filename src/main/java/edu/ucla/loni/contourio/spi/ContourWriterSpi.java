/*
 * Provider for one contour writer, mirroring ContourReaderSpi. On top of the shared descriptors it
 * requires the classes accepted as output destinations and can name related reader providers.
 * ContourIO calls createWriterInstance for each match, and ContourWriter.setOutput checks
 * destinations against getOutputTypes.
 */
package edu.ucla.loni.contourio.spi;

import edu.ucla.loni.contourio.ContourWriter;

public abstract class ContourWriterSpi extends ContourReaderWriterSpi {
    
    protected ContourWriterSpi(String vendorName, String version, String[]
            formatNames, String[] fileSuffixes, String[] mimeTypes, String
            writerClassName, Class[] outputTypes, String[] readerSpiNames, 
            String nativeStreamMetadataFormatName, String
            nativeStreamMetadataFormatClassName, String
            nativeContourSetMetadataFormatName, String
            nativeContourSetMetadataFormatClassName, String
            nativeContourMetadataFormatName, String
            nativeContourMetadataFormatClassName) {

        super(vendorName, version, formatNames, fileSuffixes, mimeTypes, 
                writerClassName, nativeStreamMetadataFormatName, 
                nativeStreamMetadataFormatClassName, 
                nativeContourSetMetadataFormatName, 
                nativeContourSetMetadataFormatClassName, 
                nativeContourMetadataFormatName, 
                nativeContourMetadataFormatClassName);
        
        // Runs after the superclass checks, so format name and plugin class name errors are
        // reported first; at least one output type is required.
        if (outputTypes == null || outputTypes.length == 0) {
            String msg = "A Class for writing output data must be supplied.";
            throw new IllegalArgumentException(msg);
        }
        
        _outputTypes = outputTypes.clone();
        
        // An empty reader name array is stored as null, so getContourReaderSpiNames returns null,
        // never an empty array.
        if (readerSpiNames != null && readerSpiNames.length > 0) {
            _readerSpiNames = readerSpiNames.clone();
        }

    }
    
    /**
     * Returns a copy; it is never null because the constructor requires a non-empty array.
     */
    public Class[] getOutputTypes() {
        return _outputTypes.clone();
    }
    
    public abstract ContourWriter createWriterInstance();

    public String[] getContourReaderSpiNames() {
        return _readerSpiNames == null ? null : _readerSpiNames.clone(
                );
    }

    protected Class[] _outputTypes;
    protected String[] _readerSpiNames;
    
}

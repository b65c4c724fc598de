/*
 * Abstract base for contour readers, each created by a ContourReaderSpi that it keeps as its
 * originating provider. Callers attach a source with setInput, which checks it against the
 * provider's input types and records the seek and metadata flags. They then query counts, metadata
 * and contour data by contour set index and contour index through the abstract methods each format
 * implements.
 */
package edu.ucla.loni.contourio;

import edu.ucla.loni.contourio.spi.ContourReaderSpi;

import java.awt.image.DataBuffer;
import java.io.IOException;

import javax.imageio.metadata.IIOMetadata;

public abstract class ContourReader {

    protected ContourReader(ContourReaderSpi originatingProvider) {
        _originatingProvider = originatingProvider;
    }
    
    public ContourReaderSpi getOriginatingProvider() {
        return _originatingProvider;
    }

    /**
     * A non-null input must be an instance of at least one class from the provider's
     * getInputTypes. Otherwise IllegalArgumentException is thrown and the previous input is kept.
     * The check is skipped when the reader has no provider. Passing null clears the input but
     * leaves the seek, metadata and minimum-index values from the previous call unchanged.
     */
    public void setInput(Object input, boolean seekForwardOnly, boolean 
            ignoreMetadata) {
        if (input != null) {
            if (_originatingProvider != null) {
                boolean isAllowableType = false;
                Class[] inputTypes = _originatingProvider.getInputTypes();
                for (int i = 0;i < inputTypes.length;i++) {
                    if (inputTypes[i].isInstance(input))
                        isAllowableType = true;
                }
                if (!isAllowableType) {
                    String msg = "The Contour Reader cannot decode the input " +
                            "source.";
                    throw new IllegalArgumentException(msg);
                }
            }
            _seekForwardOnly = seekForwardOnly;
            _ignoreMetadata = ignoreMetadata;
            // Every newly attached input starts again from index zero.
            _minIndex = 0;
        }
        _input = input;
    }
    
    /**
     * These shorter overloads default each omitted flag to false, so seeking back is allowed and
     * metadata is read.
     */
    public void setInput(Object input, boolean seekForwardOnly) {
        setInput(input, seekForwardOnly, false);
    }
    
    public void setInput(Object input) {
        setInput(input, false, false);
    }
    
    public Object getInput() {
        return _input;
    }
    
    public boolean isSeekForwardOnly() {
        return _seekForwardOnly;
    }
    
    public int getMinIndex() {
        return _minIndex;
    }
    
    public abstract int getNumberOfContourSets(boolean allowSearch) throws 
            IOException;
    
    public abstract int getNumberOfContours(boolean allowSearch, int 
            contourSetIndex) throws IOException;
    
    public abstract IIOMetadata getStreamMetadata() throws IOException;

    public abstract IIOMetadata getContourSetMetadata(int contourSetIndex) 
            throws IOException;
    
    public boolean isIgnoringMetadata() {
        return _ignoreMetadata;
    }

    public abstract IIOMetadata getContourMetadata(int contourSetIndex, int 
            contourIndex) throws IOException;
    
    public abstract DataBuffer getContour(int contourSetIndex, 
            int contourIndex) throws IOException;
    
    protected ContourReaderSpi _originatingProvider;
    protected Object _input;
    protected boolean _seekForwardOnly;
    protected boolean _ignoreMetadata;
    protected int _minIndex = 0;

}

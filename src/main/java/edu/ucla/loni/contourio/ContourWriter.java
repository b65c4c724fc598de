/*
 * Abstract base for contour writers created by a ContourWriterSpi. setOutput checks the
 * destination against the provider's output types before storing it. Subclasses implement write,
 * which takes optional stream, contour set and contour metadata together with the contour data,
 * and they supply default metadata objects. Writing contour sets and sequences is off by default,
 * and the end methods throw until a subclass overrides them.
 */
package edu.ucla.loni.contourio;

import edu.ucla.loni.contourio.spi.ContourWriterSpi;

import java.awt.image.DataBuffer;
import java.io.IOException;

import javax.imageio.metadata.IIOMetadata;

public abstract class ContourWriter {

    protected ContourWriter(ContourWriterSpi originatingProvider) {
        _originatingProvider = originatingProvider;
    }
    
    public ContourWriterSpi getOriginatingProvider() {
        return _originatingProvider;
    }
    
    /**
     * Follows the same type rule as ContourReader.setInput: a non-null output must match one of
     * getOutputTypes, or IllegalArgumentException is thrown and the old output is kept. Null
     * simply clears the output.
     */
    public void setOutput(Object output) {
        if (output != null) {
            if (_originatingProvider != null) {
                boolean isAllowableType = false;
                Class[] outputTypes = _originatingProvider.getOutputTypes();
                for (int i = 0;i < outputTypes.length;i++) {
                    if (outputTypes[i].isInstance(output))
                        isAllowableType = true;
                }
                if (!isAllowableType) {
                    String msg = "The Contour Writer cannot write to the " +
                            "output destination.";
                    throw new IllegalArgumentException(msg);
                }
            }
        }
        _output = output;
    }
    
    public Object getOutput() {
        return _output;
    }
    
    public abstract IIOMetadata getDefaultStreamMetadata();
    
    public abstract IIOMetadata getDefaultContourSetMetadata();
    
    public abstract IIOMetadata getDefaultContourMetadata();

    public abstract void write(IIOMetadata streamMetadata, 
            IIOMetadata contourSetMetadata, IIOMetadata contourMetadata, 
            DataBuffer contourData) throws IOException;
    
    /**
     * Convenience form that passes null for all three metadata arguments, so the concrete write
     * must cope with absent metadata.
     */
    public void write(DataBuffer contourData) throws IOException {
        write(null, null, null, contourData);
    }
    
    /**
     * Both capability checks return false here, matching the end methods below that throw
     * UnsupportedOperationException, so callers can test support before calling them.
     */
    public boolean canWriteContourSetSequence() {
        return false;
    }
    
    public boolean canWriteContourSet() {
        return false;
    }
    
    public void endWriteContourSet() throws IOException {
        String msg = "Cannot end writing a contour set.";
        throw new UnsupportedOperationException(msg);
    }
    
    public void endWriteContourSetSequence() throws IOException {
        String msg = "Cannot end writing a contour set sequence.";
        throw new UnsupportedOperationException(msg);
    }
    
    protected ContourWriterSpi _originatingProvider;
    protected Object _output;

}

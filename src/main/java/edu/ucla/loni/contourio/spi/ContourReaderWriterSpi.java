/*
 * Shared base for contour reader and writer providers, built on the Image I/O IIOServiceProvider
 * that holds the vendor name and version. The constructor checks and copies the format names,
 * plugin class name, suffixes and MIME types. It also stores the names of the native stream,
 * contour set and contour metadata formats and the classes implementing them. The format objects
 * themselves are not kept: each native format getter loads its class reflectively and returns what
 * that class's static getInstance gives. Array getters return copies, so the stored arrays cannot
 * be changed from outside.
 */
package edu.ucla.loni.contourio.spi;

import java.lang.reflect.Method;

import javax.imageio.metadata.IIOMetadataFormat;
import javax.imageio.spi.IIOServiceProvider;

/**
 * IIOServiceProvider declares getDescription abstract, so each concrete subclass must provide it.
 */
public abstract class ContourReaderWriterSpi extends IIOServiceProvider {
    
    protected ContourReaderWriterSpi(String vendorName, String version,
            String[] formatNames, String[] fileSuffixes, String[] mimeTypes, 
            String pluginClassName, String nativeStreamMetadataFormatName, 
            String nativeStreamMetadataFormatClassName, String 
            nativeContourSetMetadataFormatName, String 
            nativeContourSetMetadataFormatClassName, String 
            nativeContourMetadataFormatName, String 
            nativeContourMetadataFormatClassName) {
        
        super(vendorName, version);

        // At least one format name is required, which lets ContourIO iterate the names without a
        // null check. The array is cloned so later changes to the caller's array have no effect.
        if (formatNames == null || formatNames.length == 0) {
            String msg = "A human-readable format name must be supplied.";
            throw new IllegalArgumentException(msg);
        }
                
        _formatNames = formatNames.clone();
        
        // Checked after the format names, so when both are missing the format name message is the
        // one thrown.
        if (pluginClassName == null) {
            String msg = "A Class name must be associated with this SPI.";
            throw new IllegalArgumentException(msg);
        }
        
        _pluginClassName = pluginClassName;
        
        // Suffixes and MIME types are optional; null and empty arrays are both stored as null, and
        // the getters pass that null on.
        if (fileSuffixes != null && fileSuffixes.length > 0) {
            _fileSuffixes = fileSuffixes.clone();
        }
        
        if (mimeTypes != null && mimeTypes.length > 0) {
            _mimeTypes = mimeTypes.clone();
        }
        
        // Metadata format names and class names are stored without checks and may be null.
        _nativeStreamMetadataFormatName = nativeStreamMetadataFormatName;
        _nativeStreamMetadataFormatClassName = 
                nativeStreamMetadataFormatClassName;
        _nativeContourSetMetadataFormatName = 
                nativeContourSetMetadataFormatName;
        _nativeContourSetMetadataFormatClassName = 
                nativeContourSetMetadataFormatClassName;
        _nativeContourMetadataFormatName = nativeContourMetadataFormatName;
        _nativeContourMetadataFormatClassName = 
                nativeContourMetadataFormatClassName;

    }

    public String[] getFormatNames() {
        return _formatNames.clone();
    }

    public String[] getFileSuffixes() {
        return _fileSuffixes == null ? null : _fileSuffixes.clone();
    }
    
    public String[] getMimeTypes() {
        return _mimeTypes == null ? null : _mimeTypes.clone();
    }
    
    public String getPluginClassName() {
        return _pluginClassName;
    }
    
    public String getNativeStreamMetadataFormatName() {
        return _nativeStreamMetadataFormatName;
    }
    
    /**
     * Builds a format object on every call rather than caching one; throws IllegalStateException
     * if the class name is null or the class cannot be loaded.
     */
    public IIOMetadataFormat getNativeStreamMetadataFormat() {
        return _createMetadataFormat(_nativeStreamMetadataFormatClassName);
    }
    
    public String getNativeContourSetMetadataFormatName() {
        return _nativeContourSetMetadataFormatName;
    }
    
    public IIOMetadataFormat getNativeContourSetMetadataFormat() {
        return _createMetadataFormat(_nativeContourSetMetadataFormatClassName);
    }
    
    public String getNativeContourMetadataFormatName() {
        return _nativeContourMetadataFormatName;
    }
    
    public IIOMetadataFormat getNativeContourMetadataFormat() {
        return _createMetadataFormat(_nativeContourMetadataFormatClassName);
    }
    
    /**
     * Loads the named class through the system class loader, initializing it, and invokes its
     * public no-argument getInstance with a null target, which works only for a static method. Any
     * failure is rethrown as IllegalStateException with the original exception as its cause. This
     * covers a null name, a missing class or method, a non-static method, or a result that is not
     * an IIOMetadataFormat.
     */
    private IIOMetadataFormat _createMetadataFormat(String className) {
        
        try {
            Class metadataClass = Class.forName(className, true, ClassLoader.
                    getSystemClassLoader());
            // Reflection treats the null parameter and argument arrays as empty, so the
            // no-argument overload is both selected and called.
            Class[] types = null;
            Method method = metadataClass.getMethod("getInstance", types);
            Object[] nullObjectArray = null;
            Object nullObject = null;
            return (IIOMetadataFormat)method.invoke(nullObject, 
                    nullObjectArray);
        }
        catch (Exception e) {
            String msg = "Unable to create an instance of \"" + className + 
                    "\".";
            RuntimeException exception = new IllegalStateException(msg);
            exception.initCause(e);
            throw exception;
        }
        
    }
    
    protected String[] _formatNames;
    protected String[] _fileSuffixes;
    protected String[] _mimeTypes;
    protected String _pluginClassName;
    protected String _nativeStreamMetadataFormatName;
    protected String _nativeStreamMetadataFormatClassName;
    protected String _nativeContourSetMetadataFormatName;
    protected String _nativeContourSetMetadataFormatClassName;
    protected String _nativeContourMetadataFormatName;
    protected String _nativeContourMetadataFormatClassName;

}

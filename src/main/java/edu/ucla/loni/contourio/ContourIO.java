/*
 * Static entry point for finding contour reader and writer providers held in one shared
 * CIORegistry instance. Callers first run scanForPlugins to register providers from the classpath.
 * Each query then walks the registry's ContourReaderSpi or ContourWriterSpi providers and filters
 * them by input source, format name or file suffix. It either gathers the advertised strings into
 * a String array through _toArray, or creates a fresh reader or writer for each match and returns
 * an Iterator over them. Nothing is cached, so every call sees the registry as it stands at that
 * moment.
 */
package edu.ucla.loni.contourio;

import edu.ucla.loni.contourio.spi.CIORegistry;
import edu.ucla.loni.contourio.spi.ContourReaderSpi;
import edu.ucla.loni.contourio.spi.ContourWriterSpi;

import java.util.Iterator;
import java.util.Vector;

public class ContourIO {

    // disable the constructor
    private ContourIO(){}
    
    /**
     * Register the ContourReaderSpi and ContourWriterSpi objects in the
     * caller's classpath with the central repository for ContourIO SPIs.
     */
    public static void scanForPlugins() {
        // Delegates entirely to the registry; the providers registered here are the ones every
        // later lookup in this class iterates over.
        _registry.registerApplicationClasspathSpis();
    }
    
    /**
     * Concatenates every reader provider's format names in iteration order and keeps duplicates;
     * for example, providers listing {"a","b"} and {"c"} give a three-element array. The loop
     * needs no null check because ContourReaderWriterSpi rejects a null or empty format name list
     * at construction.
     */
    public static String[] getReaderFormatNames() {
        Iterator iter = _registry.getServiceProviders(ContourReaderSpi.class, 
                true);
        Vector names = new Vector();
        while (iter.hasNext()) {
            ContourReaderSpi spi = (ContourReaderSpi)iter.next();
            String[] formatNames = spi.getFormatNames();
            for (int i = 0;i < formatNames.length;i++)
                names.add(formatNames[i]);
        }
        return _toArray(names);
    }
    
    /**
     * Suffixes are optional on a provider, and getFileSuffixes returns null when none were given,
     * so such providers are skipped; with no contributing provider the result is an empty array,
     * not null.
     */
    public static String[] getReaderFileSuffixes() {
        Iterator iter = _registry.getServiceProviders(ContourReaderSpi.class, 
                true);
        Vector suffixes = new Vector();
        while (iter.hasNext()) {
            ContourReaderSpi spi = (ContourReaderSpi)iter.next();
            String[] fileSuffixes = spi.getFileSuffixes();
            if (fileSuffixes != null)
                for (int i = 0;i < fileSuffixes.length;i++)
                    suffixes.add(fileSuffixes[i]);
        }
        return _toArray(suffixes);
    }
    
    /**
     * Returns a new reader from each provider whose canDecodeInput accepts the source, so readers
     * are never shared between calls. A null source is rejected before any provider is probed.
     */
    public static Iterator getContourReaders(Object source) {
        if (source == null) {
            String msg = "A non-null input source is required.";
            throw new IllegalArgumentException(msg);
        }
        Iterator iter = _registry.getServiceProviders(ContourReaderSpi.class, 
                true);
        Vector readers = new Vector();
        while (iter.hasNext()) {
            ContourReaderSpi spi = (ContourReaderSpi)iter.next();
            try {
                if (spi.canDecodeInput(source)) {
                    // createReaderInstance is also inside the try, so a provider that accepts the
                    // source but throws while building its reader is left out as well.
                    readers.add(spi.createReaderInstance());
                }
            }
            catch (Exception e) {
                // providers that fail while probing the source are skipped
            }
        }
        return readers.iterator();
    }
    
    /**
     * Compares the name case-sensitively with equals against each provider's format names. A
     * provider that lists the same name twice yields two readers, and an unknown name gives an
     * empty iterator.
     */
    public static Iterator getContourReadersByFormatName(String formatName) {
        if (formatName == null) {
            String msg = "A non-null format name is required.";
            throw new IllegalArgumentException(msg);
        }
        Iterator iter = _registry.getServiceProviders(ContourReaderSpi.class, 
                true);
        Vector readers = new Vector();
        while (iter.hasNext()) {
            ContourReaderSpi spi = (ContourReaderSpi)iter.next();
            String[] formatNames = spi.getFormatNames();
            for (int i = 0;i < formatNames.length;i++) {
                if (formatName.equals(formatNames[i])) {
                    readers.add(spi.createReaderInstance());
                }
            }
        }
        return readers.iterator();
    }
    
    /**
     * Same matching as the format-name lookup but on file suffixes, compared exactly, so letter
     * case and any leading dot must agree with the provider's entries. Providers without suffixes
     * never match.
     */
    public static Iterator getContourReaderByFileSuffix(String fileSuffix) {
        if (fileSuffix == null) {
            String msg = "A non-null file suffix is required.";
            throw new IllegalArgumentException(msg);
        }
        Iterator iter = _registry.getServiceProviders(ContourReaderSpi.class, 
                true);
        Vector readers = new Vector();
        while (iter.hasNext()) {
            ContourReaderSpi spi = (ContourReaderSpi)iter.next();
            String[] fileSuffixes = spi.getFileSuffixes();
            if (fileSuffixes != null) {
                for (int i = 0;i < fileSuffixes.length;i++) {
                    if (fileSuffix.equals(fileSuffixes[i])) {
                        readers.add(spi.createReaderInstance());
                    }
                }
            }
        }
        return readers.iterator();
    }
    
    /**
     * Writer-side counterpart of getReaderFormatNames, collecting from ContourWriterSpi providers
     * with duplicates kept.
     */
    public static String[] getWriterFormatNames() {
        Iterator iter = _registry.getServiceProviders(ContourWriterSpi.class, 
                true);
        Vector names = new Vector();
        while (iter.hasNext()) {
            ContourWriterSpi spi = (ContourWriterSpi)iter.next();
            String[] formatNames = spi.getFormatNames();
            for (int i = 0;i < formatNames.length;i++)
                names.add(formatNames[i]);
        }
        return _toArray(names);
    }
    
    /**
     * Collects writer suffixes and skips providers whose getFileSuffixes is null.
     */
    public static String[] getWriterFileSuffixes() {
        Iterator iter = _registry.getServiceProviders(ContourWriterSpi.class, 
                true);
        Vector suffixes = new Vector();
        while (iter.hasNext()) {
            ContourWriterSpi spi = (ContourWriterSpi)iter.next();
            String[] fileSuffixes = spi.getFileSuffixes();
            if (fileSuffixes != null)
                for (int i = 0;i < fileSuffixes.length;i++)
                    suffixes.add(fileSuffixes[i]);
        }
        return _toArray(suffixes);
    }
    
    /**
     * Creates a writer with createWriterInstance for every format-name match. There is no try
     * block here, unlike getContourReaders, so an exception from a provider reaches the caller.
     */
    public static Iterator getContourWritersByFormatName(String formatName) {
        if (formatName == null) {
            String msg = "A non-null format name is required.";
            throw new IllegalArgumentException(msg);
        }
        Iterator iter = _registry.getServiceProviders(ContourWriterSpi.class, 
                true);
        Vector writers = new Vector();
        while (iter.hasNext()) {
            ContourWriterSpi spi = (ContourWriterSpi)iter.next();
            String[] formatNames = spi.getFormatNames();
            for (int i = 0;i < formatNames.length;i++) {
                if (formatName.equals(formatNames[i])) {
                    writers.add(spi.createWriterInstance());
                }
            }
        }
        return writers.iterator();
    }

    /**
     * Suffix lookup for writers, using the same exact-match rule as the reader variant; a null
     * suffix is rejected before the registry is touched.
     */
    public static Iterator getContourWriterByFileSuffix(String fileSuffix) {
        
        if (fileSuffix == null) {
            String msg = "A non-null file suffix is required.";
            throw new IllegalArgumentException(msg);
        }

        Iterator iter = _registry.getServiceProviders(ContourWriterSpi.class, 
                true);
        Vector writers = new Vector();
        
        while (iter.hasNext()) {
            ContourWriterSpi spi = (ContourWriterSpi)iter.next();
            String[] fileSuffixes = spi.getFileSuffixes();
            if (fileSuffixes != null) {
                for (int i = 0;i < fileSuffixes.length;i++) {
                    if (fileSuffix.equals(fileSuffixes[i])) {
                        writers.add(spi.createWriterInstance());
                    }
                }
            }
        }
        
        return writers.iterator();
        
    }
    
    /**
     * Copies the collected elements into a String array of exactly the vector's size. The cast
     * holds because callers only add strings taken from provider arrays.
     */
    private static String[] _toArray(Vector strings) {
        
        String[] array = new String[strings.size()];
        for (int i = 0;i < strings.size();i++) {
            array[i] = (String)strings.elementAt(i);
        }
        
        return array;
        
    }

    /**
     * Shared registry obtained once when the class initializes; scanForPlugins and every lookup
     * act on this same instance.
     */
    private static CIORegistry _registry = CIORegistry.getInstance();

}

package edu.ucla.loni.ccb.shapeio;

import edu.ucla.loni.ccb.shapeio.spi.ShapeIORegistry;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.EOFException;
import java.util.Iterator;
import java.util.Vector;

/**
 * The ShapePluginIO class provides a plugable,
 * extensible (readers and writers must exist in the
 * classpath) file-format IO class.  To use the ShapePluginIO
 * class, perform the following tasks.
 * 
 * <ol><li>Scan the application classpath for reader and
 * writer service providers (SPIs).</li><li>Retrieve a
 * ShapeReader or ShapeWriter by format name, file suffix
 * or input source.</li><li>Set the input of the reader and
 * read the shapes.</li></ol>
 * 
 * <pre>
 *     ShapePluginIO.scanForPlugins();
 *     Iterator readers =
 *       ShapePluginIO.getShapeReadersByFormatName(formatName);
 *     if (readers.hasNext() == false) {
 *       return;
 *     }
 *     ShapeReader reader = (ShapeReader)readers.next();
 *     reader.setInput(input);
 *     Shape shape = reader.getShape();
 * </pre>
 * 
 * @see ShapeReader
 */
public class ShapePluginIO {
	
	/**
	 * Every lookup queries this one shared registry, so providers registered once are visible to
	 * all methods.
	 */
	private static ShapeIORegistry _registry = 
		ShapeIORegistry.getInstance();
	
	/**
	 * Creates an ShapePluginIO object.
	 */
	private ShapePluginIO() {}
	
	/**
	 * Scans the application classpath and registers all
	 * found ShapeReader and ShapeWriter service
	 * provider objects.
	 */
	public static void scanForPlugins() {
		// The lookups below see only providers already in the registry, so call this before them
		// to include classpath plugins.
		_registry.registerApplicationClasspathSpis();
	}
	
	/**
	 * Returns an array of currently available ShapePluginIO
	 * reader format names.
	 * 
	 * @return An array of currently available ShapePluginIO
	 * reader format names.
	 */
	public static String [] getReaderFormatNames() {
		
		Iterator iter =
			_registry.getServiceProviders(ShapeReaderSpi.class, true);
			
		// Names keep provider order, and duplicates across providers are not removed.
		Vector names = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeReaderSpi spi = (ShapeReaderSpi)iter.next();
			
			// Format names are not checked for null here, unlike file suffixes below.
			String [] formatNames = spi.getFormatNames();
			
			for (int i=0 ; i<formatNames.length ; i++)
				names.add(formatNames[i]);
		}
		
		return _toArray(names);
	}
	
	/**
	 * Returns an array of currently available ShapePluginIO
	 * shape file suffixes.
	 * 
	 * @return An array of currently available ShapePluginIO
	 * shape file suffixes.
	 */
	public static String [] getReaderFileSuffixes() {
		
		Iterator iter =
			_registry.getServiceProviders(ShapeReaderSpi.class, true);
			
		Vector suffixes = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeReaderSpi spi = (ShapeReaderSpi)iter.next();
			
			String [] fileSuffixes = spi.getFileSuffixes();
			
			// Providers that declare no suffixes are skipped.
			if (fileSuffixes == null)
				continue;
			
			for (int i=0 ; i<fileSuffixes.length ; i++)
				suffixes.add(fileSuffixes[i]);
		}
		
		return _toArray(suffixes);
	}
	
	/**
	 * Returns an Iterator containing readers for the selected
	 * shape source input (those readers able to decode the
	 * provided input).
	 * 
	 * @param source A file, InputStream, or ImageInputStream
	 * containing line data.
	 * 
	 * @return An Iterator containing readers for the selected
	 * shape source input (those readers able to decode the
	 * provided input).
	 * @throws IllegalArgumentException Thrown if the source
	 * is null.
	 */
	public static Iterator getShapeReaders(Object source) {
		
		// A null source is rejected up front because errors thrown while probing are only printed
		// below.
		if (source == null) {
			String msg = "A non-null input source is required.";
			throw new IllegalArgumentException(msg);
		}
		
		Iterator iter =
			_registry.getServiceProviders(ShapeReaderSpi.class, true);
			
		Vector readers = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeReaderSpi spi = (ShapeReaderSpi)iter.next();
			
			// A provider that throws while probing is reported on stderr and skipped, so the
			// remaining providers are still tried. An EOFException usually means the input is
			// shorter than the provider reads.
			try {
				if (spi.canDecodeInput(source)) {
					// Each matching provider contributes a new reader instance. Instances are not
					// shared between calls.
					readers.add(spi.createReaderInstance());
				}
			} catch(EOFException e) {
				System.err.println(
					"ShapePluginIO decoder \"End of File\" error:" +
					e.getMessage()
				);
			}
			catch(Exception e) {
				System.err.println(
					"ShapePluginIO decoder [" + spi.toString() +
					"] error:" + e.getMessage()
				);
			}
		}
		
		// When nothing matches, an empty iterator is returned, never null.
		return readers.iterator();
	}
	
	/**
	 * Returns an Iterator containing readers having the
	 * provided format name.
	 * 
	 * @param formatName The name of the shape format.
	 * 
	 * @return An Iterator containing readers having the
	 * provided format name.
	 */
	public static Iterator getShapeReadersByFormatName(String formatName) {
		
		if (formatName == null) {
			String msg = "A non-null format name is required.";
			throw new IllegalArgumentException(msg);
		}
		
		Iterator iter =
			_registry.getServiceProviders(ShapeReaderSpi.class, true);
			
		Vector readers = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeReaderSpi spi = (ShapeReaderSpi)iter.next();
			
			String [] formatNames = spi.getFormatNames();

			// Names are compared exactly. A provider that lists the same name twice contributes
			// two readers.
			for (int i=0; i<formatNames.length ; i++) {
				if (formatName.equals(formatNames[i])) {
					readers.add(spi.createReaderInstance());
				}
			}
		}
		
		return readers.iterator();
	}
	
	/**
	 * Returns an Iterator containing shape readers having
	 * the provided file suffix.
	 * 
	 * @param fileSuffix The suffix of the shape file.
	 * 
	 * @return An Iterator containing readers having the
	 * provided file suffix.
	 */
	public static Iterator getShapeReaderByFileSuffix(String fileSuffix) {
		
		if (fileSuffix == null) {
			String msg = "A non-null file suffix is required.";
			throw new IllegalArgumentException(msg);
		}
		
		Iterator iter =
			_registry.getServiceProviders(ShapeReaderSpi.class, true);
			
		Vector readers = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeReaderSpi spi = (ShapeReaderSpi)iter.next();
			
			String [] fileSuffixes = spi.getFileSuffixes();
			if (fileSuffixes == null)
				continue;
			
			for (int i=0; i<fileSuffixes.length ; i++) {
				// Suffixes are compared exactly and case-sensitively.
				if (fileSuffix.equals(fileSuffixes[i])) {
					readers.add(spi.createReaderInstance());
				}
			}
		}
		
		return readers.iterator();
	}	
	
	/**
	 * Returns an array of currently available ShapePluginIO
	 * writer format names.
	 * 
	 * @return An array of currently available ShapePluginIO
	 * writer format names.
	 */
	public static String [] getWriterFormatNames() {
		
		Iterator iter =
			_registry.getServiceProviders(ShapeWriterSpi.class, true);
			
		Vector names = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeWriterSpi spi = (ShapeWriterSpi)iter.next();
			
			String [] formatNames = spi.getFormatNames();
			
			for (int i=0 ; i<formatNames.length ; i++)
				names.add(formatNames[i]);
		}
		
		return _toArray(names);
	}
	
	/**
	 * Returns an array of currently available ShapePluginIO
	 * writer file suffixes.
	 * 
	 * @return An array of currently available ShapePluginIO
	 * writer file suffixes.
	 */
	public static String [] getWriterFileSuffixes() {
		
		Iterator iter =
			_registry.getServiceProviders(ShapeWriterSpi.class, true);
			
		Vector suffixes = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeWriterSpi spi = (ShapeWriterSpi)iter.next();
			
			String [] fileSuffixes = spi.getFileSuffixes();
			
			if (fileSuffixes == null)
				continue;
			
			for (int i=0 ; i<fileSuffixes.length ; i++)
				suffixes.add(fileSuffixes[i]);
		}
		
		return _toArray(suffixes);
	}
	
	/**
	 * Returns an Iterator containing currently available ShapePluginIO
	 * shape writers having the provided format name.
	 * 
	 * @param formatName The name of the shape format.
	 * 
	 * @return An Iterator containing currently available ShapePluginIO
	 * shape writers having the provided format name.
	 */
	public static Iterator getShapeWritersByFormatName(String formatName) {
		
		if (formatName == null) {
			String msg = "A non-null format name is required.";
			throw new IllegalArgumentException(msg);
		}
		
		Iterator iter =
			_registry.getServiceProviders(ShapeWriterSpi.class, true);
			
		Vector writers = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeWriterSpi spi = (ShapeWriterSpi)iter.next();
			
			String [] formatNames = spi.getFormatNames();

			for (int i=0; i<formatNames.length ; i++) {
				if (formatName.equals(formatNames[i])) {
					// A new writer instance is created for every matching name.
					writers.add(spi.createWriterInstance());
				}
			}
		}
		
		return writers.iterator();
	}
	
	/**
	 * Returns an Iterator containing currently available ShapePluginIO
	 * shape writers having the provided file suffix.
	 * 
	 * @param fileSuffix The suffix of the shape file.
	 * 
	 * @return An Iterator containing currently available ShapePluginIO
	 * shape writers having the provided file suffix.
	 */
	public static Iterator getShapeWriterByFileSuffix(String fileSuffix) {
		
		if (fileSuffix == null) {
			String msg = "A non-null file suffix is required.";
			throw new IllegalArgumentException(msg);
		}
		
		Iterator iter =
			_registry.getServiceProviders(ShapeWriterSpi.class, true);
			
		Vector writers = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeWriterSpi spi = (ShapeWriterSpi)iter.next();
			
			String [] fileSuffixes = spi.getFileSuffixes();
			if (fileSuffixes == null)
				continue;
			
			for (int i=0; i<fileSuffixes.length ; i++) {
				if (fileSuffix.equals(fileSuffixes[i])) {
					writers.add(spi.createWriterInstance());
				}
			}
		}
		
		return writers.iterator();
	}
	
	/**
	 * Returns an Iterator containing the distinct file format
	 * descriptions of the currently available ShapePluginIO
	 * shape readers and writers.
	 * 
	 * @return An Iterator containing currently available ShapePluginIO
	 * shape readers and writers properties.
	 */
	public static Iterator getFileFormatProperties() {
		
		Iterator iter =
			_registry.getServiceProviders(ShapeReaderSpi.class, true);
		
		Vector properties = new Vector();
		
		while(iter.hasNext()) {
			
			ShapeReaderSpi spi = (ShapeReaderSpi)iter.next();
			// Descriptions are compared with equals, so a format served by both a reader and a
			// writer appears once. Reader entries come first.
			Object o = spi.getFileFormatDescription(); 
			if (properties.contains(o) == false)
				properties.add(o);
		}
		
		iter =
			_registry.getServiceProviders(ShapeWriterSpi.class, true);
			
		while(iter.hasNext()) {
			
			ShapeWriterSpi spi = (ShapeWriterSpi)iter.next();
			Object o = spi.getFileFormatDescription(); 
			if (properties.contains(o) == false)
				properties.add(o);
		}
		
		return properties.iterator();
	}
	
	/**
	 * Returns an array of Strings representing the
	 * strings of the provided Vector of Strings.
	 * 
	 * @param strings A Vector of Strings to be returned
	 * in an array.
	 * 
	 * @return An array of Strings representing the
	 * strings of the provided Vector of Strings.
	 */
	private static String [] _toArray(Vector strings) {
		
		// Each entry is cast to String, so the Vector must hold only Strings.
		String [] stringArray = new String[strings.size()];
		for (int i=0 ; i<strings.size() ; i++) {
			stringArray[i] = (String)strings.elementAt(i);
		}
		return stringArray;
	}
}

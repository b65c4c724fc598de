package edu.ucla.loni.ccb.shapeio.spi;

import java.lang.reflect.Method;

import javax.imageio.metadata.IIOMetadataFormat;
import javax.imageio.spi.IIOServiceProvider;

 /**
 * A superclass encapsulating common functionality for
 * {@code ShapeReaderSpi}s and
 * {@code ShapeWriterSpi}s.
 *
 */
public abstract class ShapeReaderWriterSpi extends IIOServiceProvider
{
  /* The human readible names of this format.  */
  protected String[] _formatNames;

  /* The file suffixes associated with this format.  */
  protected String[] _fileSuffixes;

  /* The MIME types associated with this format.  */
  protected String[] _mimeTypes;

  /* The fully-qualified name of the plug-in class.  */
  protected String _pluginClassName;


  /*
   * The name and the class name of the native shape metadata format.
   */
  protected String _nativeShapeMetadataFormatName;
  /**
   * Loaded by name through the system class loader when getNativeShapeMetadataFormat is called.
   */
  protected String _nativeShapeMetadataFormatClassName;
  
  /* The format properties of this plugin.  */
  protected FileFormatProperties _properties;


  /**
   * Constructs an {@code ShapeReaderWriterSpi} with a given set of values.
   *
   * @param vendorName  The name of the vendor responsible for the
   * implementation of this Shape* interface.
   * @param version  The version identifier for this implementation; must
   * not be {@code null}.
   * @param formatNames  An array of {@code String}s to be returned from
   * {@code getFormatNames}.  The array will be cloned prior to
   * being stored for internal use.  The first element should be
   * human-readable.
   * @param fileSuffixes {@code String}s to be returned from
   * {@code getFileSuffixes}.  The array will be cloned prior to
   * being stored for internal use.
   * @param mimeTypes  {@code String}s to be returned from
   * {@code getMimeTypes}.  The array will be cloned prior to
   * being stored for internal use.  
   * @param pluginClassName  The fully-qualified name of the
   * associated {@code ShapeReader} or
   * {@code ShapeWriter} class, as a
   * {@code String}.
   * @param nativeShapeMetadataFormatName  The name of the native shape 
   * stream metadata format for this reader or writer, or {@code null}.
   * @param nativeShapeMetadataFormatClassName  The name of the ShapeMetadata class
   * for this reader or writer's native shape stream metadata format, or 
   * {@code null}.
   * @param properties  The format properties of this plugin.
   *
   * @exception IllegalArgumentException  If {@code formatNames}
   * is {@code null}, or has length 0, or if {@code pluginClassName} is null.
   */
  protected ShapeReaderWriterSpi(String vendorName,
                                String version,
                                String[] formatNames,
                                String[] fileSuffixes,
                                String[] mimeTypes,
                                String pluginClassName,
                                String nativeShapeMetadataFormatName,
                                String nativeShapeMetadataFormatClassName,
                                FileFormatProperties properties)
  {
    // IIOServiceProvider itself rejects a null vendor name or version.
    super(vendorName, version);

    // At least one format name is required, because getFormatNames promises length of at least
    // one.
    if ((formatNames == null) || (formatNames.length == 0))
    {
      String msg = "A human-readable format name must be supplied.";
      throw new IllegalArgumentException(msg);
    }

    _formatNames = formatNames.clone();

    if (pluginClassName == null)
    {
      String msg = "A Class name must be associated with this SPI.";
      throw new IllegalArgumentException(msg);
    }

    _pluginClassName = pluginClassName;

    // Suffixes and MIME types are optional; null and empty arrays both leave the field null.
    if ((fileSuffixes != null)  &&  (fileSuffixes.length > 0))
    {
      _fileSuffixes = fileSuffixes.clone();
    }
    
    if ((mimeTypes != null)  &&  (mimeTypes.length > 0))
    {
      _mimeTypes = mimeTypes.clone();
    }

    _nativeShapeMetadataFormatName = nativeShapeMetadataFormatName;
    _nativeShapeMetadataFormatClassName = nativeShapeMetadataFormatClassName;

    // Stored by reference and not copied, so later changes to the properties object are seen
    // through getFileFormatDescription.
    _properties = properties;
  }


  /**
   * Constructs an {@code ShapeReaderWriterSpi} with a given set of values.
   *
   * @param vendorName  The name of the vendor responsible for the
   * implementation of this Shape* interface.
   * @param version  The version identifier for this implementation; must
   * not be {@code null}.
   * @param formatNames  An array of {@code String}s to be returned from
   * {@code getFormatNames}.  The array will be cloned prior to
   * being stored for internal use.  The first element should be
   * human-readable.
   * @param fileSuffixes {@code String}s to be returned from
   * {@code getFileSuffixes}.  The array will be cloned prior to
   * being stored for internal use.
   * @param mimeTypes  {@code String}s to be returned from
   * {@code getMimeTypes}.  The array will be cloned prior to
   * being stored for internal use.  
   * @param pluginClassName  The fully-qualified name of the
   * associated {@code ShapeReader} or
   * {@code ShapeWriter} class, as a
   * {@code String}.
   * @param properties  The format properties of this plugin.
   *
   * @exception IllegalArgumentException  If {@code formatNames}
   * is {@code null}, or has length 0, or if {@code pluginClassName} is null.
   */
  protected ShapeReaderWriterSpi(String vendorName,
                                String version,
                                String[] formatNames,
                                String[] fileSuffixes,
                                String[] mimeTypes,
                                String pluginClassName,
                                FileFormatProperties properties)
  {
    super(vendorName, version);

    if ((formatNames == null) || (formatNames.length == 0))
    {
      String msg = "A human-readable format name must be supplied.";
      throw new IllegalArgumentException(msg);
    }

    _formatNames = formatNames.clone();

    if (pluginClassName == null)
    {
      String msg = "A Class name must be associated with this SPI.";
      throw new IllegalArgumentException(msg);
    }

    _pluginClassName = pluginClassName;

    if ((fileSuffixes != null)  &&  (fileSuffixes.length > 0))
    {
      _fileSuffixes = fileSuffixes.clone();
    }
    
    if ((mimeTypes != null)  &&  (mimeTypes.length > 0))
    {
      _mimeTypes = mimeTypes.clone();
    }

    // This form leaves both metadata format fields null.
    _properties = properties;
  }


  /**
   * Returns an array of {@code String}s     describing the data
   * encoding formats supported by this reader or writer.
   *
   * @return an array of {@code String}s with length at least 1.
   **/
  public String[] getFormatNames()
  {
    return _formatNames.clone();
  } 


  /**
   * Returns an array of {@code String}s     describing the file
   * extensions associated with the input or output formats supported
   * by this reader or writer.
   *
   * @return an array of {@code String}s with length at least 1, or
   * {@code null}.
   **/
  public String[] getFileSuffixes()
  {
    return (_fileSuffixes == null) ? null : 
                                     _fileSuffixes.clone();
  } 


  /**
   * Returns an array of {@code String}s     describing the MIME types
   * associated with the input or output formats supported by this
   * reader or writer.
   *
   * @return an array of {@code String}s     with length at least 1, or
   * {@code null}.
   **/
  public String[] getMimeTypes()
  {
    return (_mimeTypes == null) ? null : _mimeTypes.clone();
  } 


  /**
   * Returns the name of the shape reader or writer plug-in class
   * associated with this service provider.
   *
   * @return the plug-in class name as a {@code String}.
   **/
  public String getPluginClassName()
  {
    return _pluginClassName;
  }


  /**
   * Returns the name of the native shape stream metadata format for this 
   * reader or writer, or {@code null} if there is no such format.
   *
   * @return The metadata format name.
   */
  public String getNativeShapeMetadataFormatName()
  {
    return _nativeShapeMetadataFormatName;
  }


  /**
   * Returns the native shape stream metadata format for this reader or
   * writer, obtained from the static {@code getInstance} method of the
   * metadata format class.
   *
   * @return The metadata format.
   *
   * @exception IllegalStateException  If the metadata format cannot be
   * created.
   */
  public IIOMetadataFormat getNativeShapeMetadataFormat()
  {
    // With a null class name Class.forName throws, and that is reported here as
    // IllegalStateException.
    return _createMetadataFormat(_nativeShapeMetadataFormatClassName);
  }


  /**
   * Returns the format properties of this reader or writer service
   * providor.
   *
   * @return The format properties.
   */
  public FileFormatProperties getFileFormatDescription()
  {
    return _properties;
  }


  // Convenience method to create a format.
  private IIOMetadataFormat _createMetadataFormat(String className)
  {
    try
    {
      // Uses the system class loader, so a format class visible only to another loader is not
      // found.
      Class c = Class.forName(className,
                                    true,
                                    ClassLoader.getSystemClassLoader());
                                    
      Class[] noParameterTypes = null;
                                    
      // The format class needs a public static no-argument getInstance method; invoking it with a
      // null target works only because it is static.
      Method method = c.getMethod("getInstance", noParameterTypes);
      
      Object[] noArguments = null;
      Object noTarget = null;
      
      return (IIOMetadataFormat)method.invoke(noTarget, noArguments);
    }
    catch(Exception e)
    {
      String msg = "Unable to create an instance of \"" + 
                    className + "\".";
      // Every failure, whether a missing class, a missing method, a wrong return type or an
      // exception from getInstance, becomes an unchecked IllegalStateException with the original
      // kept as the cause.
      RuntimeException exception = new IllegalStateException(msg);

      exception.initCause(e);
      throw exception;
    }
  }

}

package edu.ucla.loni.ccb.shapeio.spi;

import edu.ucla.loni.ccb.shapeio.ShapeWriter;

/**
 * A service-provider registration class for classes of type {@code ShapeWriter}.
 * Instances of this class supply information about a particular
 * {@code ShapeWriter} implementation, supply default values
 * for subsequent interactions with a writer, and create, or
 * instantiate, a writer instance on demand.
 *
 */
public abstract class ShapeWriterSpi extends ShapeReaderWriterSpi
{
  /* 
   * The data types this {@code ShapeWriter} can encode.
   */
  protected Class[] _outputTypes;

  /* 
   * The names of all known readers compatible with this writer.
   */
  protected String[] _readerSpiNames;

  /**
   * Constructs a {@code ShapeWriterSpi} with a given set of values.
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
   * @param writerClassName  The fully-qualified name of the
   * associated {@code ShapeWriter} class, as a
   * {@code String}.
   * @param outputTypes  An array of {@code Class}s of length at
   * least 1, to be returned from {@code getOutputTypes}.  The array
   * will be cloned prior to being stored for internal use.
   * @param readerSpiNames  An array of {@code String}s naming the
   * readers compatible with this writer, or {@code null}.
   * @param properties  The format properties of this writer.
   *
   * @exception IllegalArgumentException  If {@code formatNames}
   * is {@code null}, or has length 0, or if {@code outputTypes}
   * is {@code null} or has length 0.
   */
  protected ShapeWriterSpi(String vendorName,
                          String version,
                          String[] formatNames,
                          String[] fileSuffixes,
                          String[] mimeTypes,
                          String writerClassName,
                          Class[] outputTypes,
                          String[] readerSpiNames,
                          FileFormatProperties properties)
  {
    // This form gives no metadata format, so getNativeShapeMetadataFormat fails for such writers.
    super(vendorName,
          version,
          formatNames,
          fileSuffixes,
          mimeTypes,
          writerClassName,
          properties);
          
    // Mirrors the reader's check: at least one output type must be given, which is what
    // getOutputTypes relies on.
    if ((outputTypes == null) || (outputTypes.length == 0))
    {
      String msg = "A Class for writing output data must be supplied.";
      throw new IllegalArgumentException(msg);
    }
    _outputTypes = outputTypes.clone();

    // Null and empty arrays both leave the field null, so getShapeReaderSpiNames returns null or a
    // non-empty array.
    if ((readerSpiNames != null)  &&  (readerSpiNames.length > 0))
    {
      _readerSpiNames = readerSpiNames.clone();
    }

  }


  /**
   * Constructs a {@code ShapeWriterSpi} with a given set of values.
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
   * @param writerClassName  The fully-qualified name of the
   * associated {@code ShapeWriter} class, as a
   * {@code String}.
   * @param outputTypes  An array of {@code Class}s of length at
   * least 1, to be returned from {@code getOutputTypes}.  The array
   * will be cloned prior to being stored for internal use.
   * @param readerSpiNames  An array of {@code String}s naming the
   * readers compatible with this writer, or {@code null}.
   * @param nativeSurfaceMetadataFormatName  The name of the native shape 
   * stream metadata format for this writer, or {@code null}.
   * @param nativeSurfaceMetadataFormatClassName  The name of the metadata format class
   * for this writer's native shape stream metadata format, or {@code null}.
   * @param properties  The format properties of this writer.
   *
   * @exception IllegalArgumentException  If {@code formatNames}
   * is {@code null}, or has length 0, or if {@code outputTypes}
   * is {@code null} or has length 0.
   */
  protected ShapeWriterSpi(String vendorName,
                          String version,
                          String[] formatNames,
                          String[] fileSuffixes,
                          String[] mimeTypes,
                          String writerClassName,
                          Class[] outputTypes,
                          String[] readerSpiNames,
                          String nativeSurfaceMetadataFormatName,
                          String nativeSurfaceMetadataFormatClassName,
                          FileFormatProperties properties)
  {
    super(vendorName,
          version,
          formatNames,
          fileSuffixes,
          mimeTypes,
          writerClassName,
          nativeSurfaceMetadataFormatName,
          nativeSurfaceMetadataFormatClassName,
          properties);
          
    if ((outputTypes == null) || (outputTypes.length == 0))
    {
      String msg = "A Class for writing output data must be supplied.";
      throw new IllegalArgumentException(msg);
    }
    _outputTypes = outputTypes.clone();

    if ((readerSpiNames != null)  &&  (readerSpiNames.length > 0))
    {
      _readerSpiNames = readerSpiNames.clone();
    }

  }


  /**
   * Returns an array of {@code Class} objects indicating what
   * types of object may be used as arguments to the writer's
   * {@code setOutput} method. 
   *
   * @return a non-{@code null} array of {@code Class}s of
   * non-zero length.
   */
  public Class[] getOutputTypes()
  {
    // Returns a copy so callers cannot change the stored types.
    return _outputTypes.clone();
  }


  /**
   * Returns an instance of the {@code ShapeWriter}
   * implementation associated with this service provider.
   *
   * @return a {@code ShapeWriter} instance.
   **/
  public abstract ShapeWriter createWriterInstance();


  /**
   * Returns the names of the reader service providers compatible
   * with this writer, or {@code null} if no such readers are known.
   *
   * @return an array of {@code String}s with nonzero length
   * or {@code null}.
   *
   **/
  public String[] getShapeReaderSpiNames()
  {
    return (_readerSpiNames == null) ? null : 
                              _readerSpiNames.clone();
  }
}

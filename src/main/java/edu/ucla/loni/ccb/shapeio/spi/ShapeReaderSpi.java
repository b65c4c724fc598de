package edu.ucla.loni.ccb.shapeio.spi;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shapeio.ShapeReader;

import java.io.IOException;

/**
 * A service-provider registration class for classes of type {@code ShapeReader}.
 * Instances of this class supply information about a particular
 * {@code ShapeReader} implementation, supply default values for
 * subsequent interactions with a reader, and create, or instantiate, a
 * reader instance on demand.
 *
 */
public abstract class ShapeReaderSpi extends ShapeReaderWriterSpi
{
  /*
   * The data types this {@code ShapeReader} can decode.
   */
  protected Class[] _inputTypes;

  /* 
   * The names of all known writers compatible with this reader.
   */
  protected String[] _writerSpiNames;
  
  
  /* 
   * The DataReader of this {@code ShapeReader}.
   */
  protected DataReader _dataReader;
  
  /**
   * Constructs a {@code ShapeReaderSpi} with a given set of values.
   *
   * @param vendorName  The name of the vendor responsible for the
   * implementation of this ShapeReader interface.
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
   * @param readerClassName  The fully-qualified name of the
   * associated {@code ShapeReader} class, as a
   * {@code String}.
   * @param inputTypes  An array of {@code Class}s of length at
   * least 1, to be returned from {@code getInputTypes}.  The array
   * will be cloned prior to being stored for internal use.
   * @param writerSpiNames  An array of {@code String}s naming the
   * writers compatible with this reader, or {@code null}.
   * @param nativeShapeMetadataFormatName  The name of the native shape 
   * stream metadata format for this reader, or {@code null}.
   * @param nativeShapeMetadataFormatClassName  The name of the ShapeMetadata class
   * for this reader's native shape stream metadata format, or {@code null}.
   * @param properties  The format properties of this reader.
   *
   * @exception IllegalArgumentException  If {@code formatNames}
   * is {@code null}, or has length 0, or if {@code inputTypes}
   * is {@code null} or has length 0 or if {@code readerClassName} is null.
   */
  protected ShapeReaderSpi(String vendorName,
                          String version,
                          String[] formatNames,
                          String[] fileSuffixes,
                          String[] mimeTypes,
                          String readerClassName,
                          Class[] inputTypes,
                          String[] writerSpiNames,
                          String nativeShapeMetadataFormatName,
                          String nativeShapeMetadataFormatClassName,
                          FileFormatProperties properties)
  {
    // The superclass checks the format names and the class name first, so those errors are raised
    // before the input types are checked.
    super(vendorName,
          version,
          formatNames,
          fileSuffixes,
          mimeTypes,
          readerClassName,
          nativeShapeMetadataFormatName,
          nativeShapeMetadataFormatClassName,
          properties);

    // An empty array is refused as well as null, which is what lets getInputTypes promise at least
    // one entry.
    if ((inputTypes == null) || (inputTypes.length == 0))
    {
      String msg = "A Class for reading input data must be supplied.";
      throw new IllegalArgumentException(msg);
    }

    // The array is cloned so later changes to the caller's array cannot alter which inputs this
    // provider accepts.
    _inputTypes  = inputTypes.clone();

    // Null and empty arrays both leave the field null, so getShapeWriterSpiNames returns either
    // null or a non-empty array and never an empty one.
    if ((writerSpiNames != null)  &&  (writerSpiNames.length > 0))
    {
      _writerSpiNames = writerSpiNames.clone();
    }
  }


  /**
   * Constructs a {@code ShapeReaderSpi} with a given set of values.
   *
   * @param vendorName  The name of the vendor responsible for the
   * implementation of this ShapeReader interface.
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
   * @param readerClassName  The fully-qualified name of the
   * associated {@code ShapeReader} class, as a
   * {@code String}.
   * @param inputTypes  An array of {@code Class}s of length at
   * least 1, to be returned from {@code getInputTypes}.  The array
   * will be cloned prior to being stored for internal use.
   * @param writerSpiNames  An array of {@code String}s naming the
   * writers compatible with this reader, or {@code null}.
   * @param properties  The format properties of this reader.
   *
   * @exception IllegalArgumentException  If {@code formatNames}
   * is {@code null}, or has length 0, or if {@code inputTypes}
   * is {@code null} or has length 0 or if {@code readerClassName} is null.
   */
  protected ShapeReaderSpi(String vendorName,
                          String version,
                          String[] formatNames,
                          String[] fileSuffixes,
                          String[] mimeTypes,
                          String readerClassName,
                          Class[] inputTypes,
                          String[] writerSpiNames,
                          FileFormatProperties properties)
  {
    // This form passes no metadata format names, so the superclass leaves both fields null and
    // getNativeShapeMetadataFormat cannot succeed.
    super(vendorName,
          version,
          formatNames,
          fileSuffixes,
          mimeTypes,
          readerClassName,
          properties);

    if ((inputTypes == null) || (inputTypes.length == 0))
    {
      String msg = "A Class for reading input data must be supplied.";
      throw new IllegalArgumentException(msg);
    }

    _inputTypes  = inputTypes.clone();

    if ((writerSpiNames != null)  &&  (writerSpiNames.length > 0))
    {
      _writerSpiNames = writerSpiNames.clone();
    }
  }

  /**
   * Returns an array of {@code Class} objects indicating what
   * types of object may be used as arguments to the reader's
   * {@code setInput} method.
   *
   * @return a non-{@code null} array of {@code Class}s of
   * non-zero length.
   *
   * @see #canDecodeInput
   */
  public Class[] getInputTypes()
  {
    // Returns a copy, so callers cannot change the stored types.
    return _inputTypes.clone();
  }
  
  
  /**
   * Returns {@code true} if the {@code ShapeReader}
   * implementation associated with this service provider can decode the
   * supplied source object.
   *
   * <p> While it is legal for this method to return {@code true}
   * for an object that the reader may not be able to decode, it
   * should not return {@code true} if it is almost certain that the
   * data cannot be decoded.
   *
   * @param source an object of one of the types returned by
   * {@code getInputTypes}.
   *
   * @return {@code true} if the reader is likely to be able to
   * parse the supplied source.
   *
   * @exception IOException  if an I/O error occurs while reading the stream.
   *
   * @see #getInputTypes
   */
  public abstract boolean canDecodeInput(Object source) throws IOException;

  /**
   * Returns an instance of the {@code ShapeReader}
   * implementation associated with this service provider.
   *
   * @return a {@code ShapeReader} instance.
   */
  public abstract ShapeReader createReaderInstance();


  /**
   * Returns the names of the writer service providers compatible
   * with this reader, or {@code null} if no such writers are known.
   *
   * @return an array of {@code String}s with nonzero length
   * or {@code null}.
   *
   **/
  public String[] getShapeWriterSpiNames()
  {
    // Returns a copy so callers cannot edit the stored names; null means no compatible writers
    // were given.
    return (_writerSpiNames == null) ? null : 
                            _writerSpiNames.clone();
  }


  /**
   * Returns {@code true} if the supplied source object is of an
   * allowable input type.
   *
   * @param source A source object to be tested for allowable input type.
   *
   * @return {@code true} if the source is an instance of one of the
   * input types; {@code false} otherwise, including for {@code null}.
   */
  protected boolean _isAllowedInput(Object source)
  {
    // A null source matches none of the types, because isInstance returns false for null.
    boolean isAllowableType = false;
    
    // Goes through getInputTypes, so a subclass that overrides it decides what counts as allowed.
    Class[] inputTypes = getInputTypes();
    for (int i = 0; i < inputTypes.length; ++i)
      if (inputTypes[i].isInstance(source))
        isAllowableType = true;
    
    return (isAllowableType);
  }

}

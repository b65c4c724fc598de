package edu.ucla.loni.ccb.shapeio.uif.plugin;

import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.uif.plugin.image.RGBUifReaderSpi;
import edu.ucla.loni.ccb.shapeio.uif.plugin.image.UIFFormatProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.imageio.stream.ImageInputStream;

/**
 * Spi for the RGB UIF Shape Reader.
 * 
 * 
 */
public class RGBUIFShapeReaderSpi extends ShapeReaderSpi
{
	/**
	 * Description
	 */

	public final static String DESCRIPTION = "LONI RGB UIF encoded contour reader";
	
	/*
	 * Class Variables
	 */

	private static String   _vendorName = "Laboratory of Neuro Imaging (LONI)";
	private static String   _version    = "1.0";
	/**
	 * Both lower and upper case spellings are listed, together with the shared file type constant.
	 */
	private static String[] _formatNames = { "uif", "UIF", FileTypes.LONI_RGB_UIF };
	private static String[] _fileSuffixes = { "uif" };
	private static String[] _mimeTypes   = { "contour/uif" };
	private static String   _reader      = RGBUIFShapeReader.class.getName();
	private static Class[]  _inputTypes =
	{ File.class, DataReader.class, InputStream.class,
			ImageInputStream.class
		};
	/**
	 * A single null entry, so no writer Spi is paired with this reader.
	 */
	private static String[] _writerSpis  = { null };

	/**
	 * Constructor.
	 */
	public RGBUIFShapeReaderSpi()
	{
		super( _vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes,
			   _reader, _inputTypes, _writerSpis, new UIFFormatProperties() );
	}

	/**
	 * Returns true if the source object can be decoded by this type of reader.
	 * The implementation delegates to an RGBUifReaderSpi.
	 * @param source Source object to be evaluated.
	 * @return True if this source object is decodeable by the reader implementation.
	 * @throws IOException
	 */
	public boolean canDecodeInput( Object source ) throws IOException
	{
		// A new image-level Spi is made on every call. It returns false for headers that are not
		// RGB, but throws IllegalArgumentException for RGB images that are not 256x256 and for
		// unsupported sources.
		RGBUifReaderSpi spi = new RGBUifReaderSpi();		
		return spi.canDecodeInput( source );		
	}

	/**
	 * Returns a description of this reader.
	 * @param locale Not used.
	 * @return Basic description of this reader.
	 */
	public String getDescription( Locale locale )
	{
		return DESCRIPTION;
	}

	/**
	 * Getter method for the shape reader.
	 * 
	 * @return The shape reader for this Spi.
	 */
	public ShapeReader createReaderInstance()
	{
		// Passing this Spi satisfies the reader constructor's check on the provider type.
		return new RGBUIFShapeReader( this );
	}
	
}

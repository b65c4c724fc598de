package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.stream.ImageInputStream;

/**
 * A ServiceProviderInterface for Minc shape reader.
 * 
 */
public class MincAsciiLineShapeReaderSpi extends ShapeReaderSpi
{
	private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";

	private static String _version = "1.1";

	private static String[] _formatNames =
		{ "obj", "OBJ", FileTypes.MINC_LINES_OBJ };

	private static String[] _fileSuffixes =
		{ "obj" };

	private static String[] _mimeTypes =
		{ "contours/minc" };

	private static String _reader = MincAsciiLineShapeReader.class.getName();

	private static Class[] _inputTypes =
		{ InputStream.class, ImageInputStream.class };

	/**
	 * No writer provider is linked to this reader provider.
	 */
	private static String[] _writerSpis =
	{ null };

	/**
	 * Default constructor: Passes parameters to super class.
	 */
	public MincAsciiLineShapeReaderSpi()
	{
		super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes,
				_reader, _inputTypes, _writerSpis,
				new MincAsciiLineObjFileProperties());
	}

	/**
	 * Test whether or not the specified input source can be decoded.
	 * 
	 * @param source -
	 *            The object to be decoded for the input. Typically this will be
	 *            an InputStream.
	 * 
	 * @return true if the input is recognized by the reader associated with
	 *         this provider.
	 */
	public boolean canDecodeInput(Object source) throws IOException
	{
		// The caret anchors the match, so the identifier must start the data rather than merely
		// appear somewhere in the first bytes.
		String mincObjPatterns[] =
			{ "^" + MincShapeConversions.ASCII_LINES_OBJECT_FILE_IDENTIFIER };
		if (source == null)
		{
			String msg = "Cannot have a null source.";
			throw new IllegalArgumentException(msg);
		}

		// only works with ImageInputStreams
		if (!(source instanceof ImageInputStream))
		{
			// Any other source type, including a plain InputStream listed in the input types, is
			// reported as undecodable rather than rejected.
			return false;
		}

		// now that we know that source is an ImageInputStream, we cast to an
		// ImageInputStream
		ImageInputStream surfaceStream = (ImageInputStream) source;

		// mark the stream in case we want to do something else with it
		surfaceStream.mark();

		boolean valid = false;
		byte[] formatIdentifierData;

		// Only the first 32 bytes are inspected, so the identifier must fit within them.
		formatIdentifierData = new byte[32];

		// read the data into a buffer and convert it to a String so we can
		// apply regular expressions
		surfaceStream.read(formatIdentifierData);
		// Decoding uses the platform default charset. A short read leaves zero bytes at the end of
		// the buffer, and the anchored pattern does not look at them.
		String mincObjData = new String(formatIdentifierData);

		Pattern mincObjPattern = null;
		Matcher mincObjMatch = null;
		for (int patternIndex = 0; patternIndex < mincObjPatterns.length
				&& valid == false; patternIndex++)
		{
			mincObjPattern = Pattern.compile(mincObjPatterns[patternIndex]);
			mincObjMatch = mincObjPattern.matcher(mincObjData);
			if (mincObjMatch.find())
			{
				valid = true;
			}
		}

		// reset the stream mark to what it was before seeing if it can be
		// decoded
		surfaceStream.reset();
		// The stream was reset to its mark, so the reader that decodes it next sees the header
		// again.
		return valid;
	}

	/**
	 * Get a description of this plug-in. This will be a localized version of
	 * the description if available.
	 * 
	 * @return a string describing this plug-in in the given locale.
	 */
	public String getDescription(Locale locale)
	{
		return "Minc ascii line shape reader";
	}

	/**
	 * Create and return a ShapeReader for this provider.
	 * 
	 * @return a ShapeReader to read shapes in "obj" format.
	 */
	public ShapeReader createReaderInstance()
	{
		return new MincAsciiLineShapeReader(this);
	}

}

package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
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
public class MincAsciiPolygonShapeReaderSpi extends ShapeReaderSpi
{
	private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";

	private static String _version = "1.1";

	private static String[] _formatNames =
		{ "obj", "OBJ", FileTypes.MINC_ASCII_OBJ };

	private static String[] _fileSuffixes =
		{ "obj" };

	private static String[] _mimeTypes =
		{ "surface/minc" };

	private static String _reader =
			MincAsciiPolygonShapeReader.class.getName();

	private static Class[] _inputTypes =
		{ InputStream.class, ImageInputStream.class };

	/**
	 * Links this reader provider to the ASCII polygon writer provider.
	 */
	private static String[] _writerSpis =
		{ MincAsciiShapeWriterSpi.class.getName() };

	/**
	 * Default constructor: Passes parameters to super class.
	 */
	public MincAsciiPolygonShapeReaderSpi()
	{
		super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes,
				_reader, _inputTypes, _writerSpis,
				new MincAsciiObjFileProperties());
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
			{ "^" + MincShapeConversions.ASCII_OBJECT_FILE_IDENTIFIER };

		if (source == null)
		{
			String msg = "Cannot have a null source.";
			throw new IllegalArgumentException(msg);
		}

		// only works with the allowed input types
		if (!_isAllowedInput(source))
		{
			// Sources that are not allowed input types are reported as undecodable, not rejected.
			return false;
		}

		// The data reader is kept in a field of this provider, so every check on one provider
		// instance shares that field.
		_dataReader = DataReaderWriterFactory.getDataReader(source);

		// mark the stream in case we want to do something else with it
		_dataReader.mark();

		boolean valid = false;
		byte[] formatIdentifierData;

		// Only the first 32 bytes are inspected, so the identifier must fit within them.
		formatIdentifierData = new byte[32];

		// read the data into a buffer and convert it to a String so we can
		// apply regular expressions
		_dataReader.read(formatIdentifierData);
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
		_dataReader.reset();

		// The reader was reset to its mark, so decoding starts again from the header.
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
		return "Minc ascii polygon shape reader";
	}

	/**
	 * Create and return a ShapeReader for this provider.
	 * 
	 * @return a ShapeReader to read shapes in "obj" format.
	 */
	public ShapeReader createReaderInstance()
	{
		return new MincAsciiPolygonShapeReader(this);
	}

}

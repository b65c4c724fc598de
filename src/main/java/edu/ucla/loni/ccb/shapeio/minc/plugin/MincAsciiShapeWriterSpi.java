package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

/**
 * Registers the ASCII polygon writer. It shares the obj suffix and the polygon file properties
 * with the ASCII polygon reader.
 */
public class MincAsciiShapeWriterSpi extends ShapeWriterSpi
{
	private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";

	private static String _version = "1.1";

	private static String[] _formatNames =
		{ "minc", FileTypes.MINC_ASCII_OBJ };

	private static String[] _fileSuffixes =
		{ "obj" };

	private static String[] _mimeTypes =
		{ "obj/minc" };

	private static String _writer = MincAsciiShapeWriter.class.getName();

	private static Class[] _outputTypes =
		{ OutputStream.class, ImageOutputStream.class };

	/**
	 * Links this writer provider to the ASCII polygon reader provider.
	 */
	private static String[] _readSpis =
		{ MincAsciiPolygonShapeReaderSpi.class.getName() };

	/**
	 * Default constructor.
	 */
	public MincAsciiShapeWriterSpi()
	{
		// pass arrays with information to super class
		super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes,
				_writer, _outputTypes, _readSpis,
				new MincAsciiObjFileProperties());
	}

	/**
	 * Get a description of this plug-in. This will be a localized version of
	 * the description if available.
	 * 
	 * @return a string describing this plug-in in the given locale.
	 */
	public String getDescription(Locale locale)
	{
		return "Minc ascii polygon object writer";
	}

	/**
	 * Create and return a new minc shape writer for this service provider.
	 * 
	 * @return a ShapeWriter that writes .obj format.
	 * 
	 */
	public ShapeWriter createWriterInstance()
	{
		// A new writer is created for each call, because each writer closes its output after one
		// shape.
		return new MincAsciiShapeWriter(this);
	}

}

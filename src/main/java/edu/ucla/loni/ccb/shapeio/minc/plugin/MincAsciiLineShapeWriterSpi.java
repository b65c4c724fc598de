package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

/**
 * Registers the ASCII line writer. It shares the obj suffix and the line file properties with the
 * line reader.
 */
public class MincAsciiLineShapeWriterSpi extends ShapeWriterSpi
{
	private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";

	private static String _version = "1.0";

	private static String[] _formatNames =
		{ "minc", FileTypes.MINC_LINES_OBJ };

	private static String[] _fileSuffixes =
		{ "obj" };

	private static String[] _mimeTypes =
		{ "obj/minc" };

	private static String _writer = MincAsciiLineShapeReader.class.getName();

	private static Class[] _outputTypes =
		{ OutputStream.class, DataOutputStream.class, ImageOutputStream.class };

	/**
	 * Links this writer provider to the matching line reader provider.
	 */
	private static String[] _readSpis =
		{ MincAsciiLineShapeReaderSpi.class.getName() };

	/**
	 * Default constructor.
	 */
	public MincAsciiLineShapeWriterSpi()
	{
		// pass arrays with information to super class
		super(_vendorName, _version, _formatNames, _fileSuffixes, _mimeTypes,
				_writer, _outputTypes, _readSpis,
				new MincAsciiLineObjFileProperties());
	}

	/**
	 * Get a description of this plug-in. This will be a localized version of
	 * the description if available.
	 * 
	 * @return a string describing this plug-in in the given locale.
	 */
	public String getDescription(Locale locale)
	{
		return "Minc ascii line object writer";
	}

	/**
	 * Create and return a new minc shape writer for this service provider.
	 * 
	 * @return a ShapeWriter that writes "ascii lines obj" format.
	 * 
	 */
	public ShapeWriter createWriterInstance()
	{
		// A new writer is created for each call, because each writer closes its output after one
		// shape.
		return new MincAsciiLineShapeWriter(this);
	}

}

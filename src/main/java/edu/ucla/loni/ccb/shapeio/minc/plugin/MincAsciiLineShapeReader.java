package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.data.DataReader;
import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.minc.parser.MincAsciiLineParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;

/**
 * Reads MINC line object files in ASCII format.
 * 
 */
public class MincAsciiLineShapeReader extends ShapeReader
{

	/**
	 * Caches the parsed shape. Null means the current input has not been parsed yet.
	 */
	protected Shape _mincPolylines = null;

	public MincAsciiLineShapeReader(ShapeReaderSpi originatingProvider)
	{
		super(originatingProvider);
	}

	/**
	 * Sets the input source to use, This method allows most loosely-typed input
	 * sources, so a cast may be required. Clears any previously read shape.
	 */
	public void setInput(Object input, boolean seekForwardOnly)
	{
		super.setInput(input, seekForwardOnly, false);
		// Clearing the cache makes the next getShape call parse the new input instead of returning
		// the shape from the old one.
		_mincPolylines = null;
	}

	public Shape getShape() throws IOException
	{
		if (null == _mincPolylines)
		{
			if (null == getInput())
			{
				throw new IOException("Input souce may is not set.");
			}

			DataReader reader = DataReaderWriterFactory.getDataReader(getInput());
			if (null == reader)
			{
				throw new IOException("Unsupported input source: "
						+ getInput().getClass().getName());
			}

			// Parsing happens only on the first call for each input. Later calls return the same
			// Shape instance.
			_mincPolylines = new MincAsciiLineParser().read(reader);
		}
		return _mincPolylines;
	}

	public int getNumberOfShapes(boolean allowSearch) throws IOException
	{
		// A line object file always holds exactly one shape, so no search is done and allowSearch
		// is ignored.
		return 1;
	}

}

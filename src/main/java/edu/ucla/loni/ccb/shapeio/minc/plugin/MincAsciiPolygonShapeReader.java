/*
 * Reads MINC ASCII polygon objects through the MincPolygonShapeReader superclass by installing a
 * MincAsciiSurfaceParser as its _parser, and reports itself as ASCII.
 */
package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.minc.parser.MincAsciiSurfaceParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

/**
 * Reads MINC polygon object files in ASCII format.
 * 
 */
public class MincAsciiPolygonShapeReader extends MincPolygonShapeReader
{
	public MincAsciiPolygonShapeReader(ShapeReaderSpi originatingProvider)
	{
		super(originatingProvider);

		// Any provider other than MincAsciiPolygonShapeReaderSpi is rejected with
		// IllegalArgumentException.
		if ((originatingProvider instanceof MincAsciiPolygonShapeReaderSpi) == false)
		{
			String msg = "Originating provider must be a "
					+ "MincShapeReaderSpi.";
			throw new IllegalArgumentException(msg);
		}

		_parser = new MincAsciiSurfaceParser();
	}

	public boolean isAscii()
	{
		return true;
	}

}

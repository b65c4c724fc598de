package edu.ucla.loni.ccb.shapeio.minc.plugin;

import edu.ucla.loni.ccb.shapeio.minc.parser.MincBinarySurfaceParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

/**
 * An implementation of the MincPolygonShapeReader for
 * reading Minc binary OBJ surfaces.
 *
 */
public class MincBinaryPolygonShapeReader extends MincPolygonShapeReader
{
    /**
     * Creates ShapeReader based on the originatingProvider
     * passed in
     * 
     * @param originatingProvider The ShapeReaderSpi associated with the 
     * reader
     */
    public MincBinaryPolygonShapeReader(ShapeReaderSpi originatingProvider)
    {
        super(originatingProvider);
        // Only a MincBinaryPolygonShapeReaderSpi may create this reader; any other provider is
        // rejected after the superclass has already been constructed.
        if (!(originatingProvider instanceof MincBinaryPolygonShapeReaderSpi))
        {
            String msg = "Originating provider must be a " +
                    "MincBinaryPolygonShapeReaderSpi.";
            throw new IllegalArgumentException(msg);
        }
        
        // Must be set here, since the base class passes input to the parser only when _parser is
        // non-null.
        _parser = new MincBinarySurfaceParser();
    }

}

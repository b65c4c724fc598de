/*
 * Reads one shape per input by handing the input to a BmShapeParser and caching the parsed result.
 * setInput must be called first: it clears the cached shape and points the parser at the new
 * source, and getShape or getNumberOfShapes then parse on first use.
 */
package edu.ucla.loni.ccb.shapeio.ccbbm.plugin;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.ccbbm.parser.BmShapeParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;

/**
 * This class reads shapes in the bm format.
 */

public class BmShapeReader extends ShapeReader
{
  protected Shape _BmShape = null;
  protected static String ERROR_NO_INPUT =  
    "Error: BmSurfaceReader input source not set";


  protected BmShapeParser _parser = null;

  public BmShapeReader(ShapeReaderSpi originatingProvider)
  {
    super(originatingProvider);
    // Any other provider type is rejected with IllegalArgumentException.
    if (!(originatingProvider instanceof BmShapeReaderSpi))
    {
      String msg = "Originating provider must be a BmShapeReaderSpi.";
      throw new IllegalArgumentException(msg);
    }
  }

  public boolean isAscii()
  {
    return true;
  }

  public void setInput(Object input, boolean seekForwardOnly)
  {
    super.setInput(input, seekForwardOnly, false);
    // Clearing the cache makes the next getShape parse the new input instead of returning the
    // previous shape.
    _BmShape = null;
    if (_parser==null){
      _parser = new BmShapeParser();
    }
    _parser.setInput(input);
  }

  public Shape getShape() throws IOException
  {
    if (_BmShape == null)
    {
      _readShapeFromStream();
    }
    return _BmShape;
  }

  public int getNumberOfShapes(boolean allowSearch) throws IOException
  {
    if (getInput() == null)
    {
      throw new IllegalStateException("BmShape Input source unset");
    }
    if (_BmShape == null)
    {
      _readShapeFromStream();
    }
    // Returns one whenever no exception is thrown; the read above only fills the cache, so a parse
    // failure surfaces here as IOException.
    return 1;
  }

  private void _readShapeFromStream() throws IOException
  {
	  // The parser exists only after setInput, so calling getShape before it fails here.
	  if (_parser == null){
		  throw new IOException("No Parser found. ");
	  }
	  Shape BmShape = _parser.read();
	  _BmShape = BmShape;
  }
}

package edu.ucla.loni.ccb.shapeio.ccbbm.plugin;

import edu.ucla.loni.ccb.shape.data.DataReaderWriterFactory;
import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeReader;
import edu.ucla.loni.ccb.shapeio.ccbbm.parser.BmShapeParser;
import edu.ucla.loni.ccb.shapeio.spi.ShapeReaderSpi;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.imageio.stream.ImageInputStream;

/**
 * This class is the service provider interface (SPI) for 
 * edu.ucla.loni.ccb.shapeio.ccbbm.plugin.BmShapeReader  
 *
 */

public class BmShapeReaderSpi extends ShapeReaderSpi
{
  // Maximum number of characters read from the first line when
  // checking the file header
  public static int MAX_CHARS_LINE = 32;
  private static String _vendorName = "Laboratory of Neuro Imaging (LONI)";
  private static String _version = "1.1";
  private static String [] _formatNames = {"bm", "BM", FileTypes.CCBBM};
  private static String [] _fileSuffixes = { "bm" };
  private static String [] _mimeTypes = { "shape/bm" };
  private static String _reader = 
    "edu.ucla.loni.ccb.shapeio.ccbbm.plugin.BmShapeReader";
  private static Class [] _inputTypes = 
  { InputStream.class, ImageInputStream.class };
  private static String [] _writerSpis = {};

  public BmShapeReaderSpi()
  {
    super(_vendorName, _version, _formatNames, _fileSuffixes, 
      _mimeTypes, _reader, _inputTypes, _writerSpis, 
      new BmFormatProperties());
  }

  public boolean canDecodeInput(Object source) throws IOException
  {
    // Check for a null source.
    if (source == null)
    {
      String msg = "Cannot have a null source.";
      throw new IllegalArgumentException(msg);
    }

    // is the source input an allowed type?
    if(!_isAllowedInput(source)){
      return false;
    }
    
    // Wrap the source in a Data Reader.
    _dataReader = DataReaderWriterFactory.getDataReader(source);
    // Mark before reading so the probe can reset and leave the stream where it started.
    _dataReader.mark();

    // Read in the first line.
    String l1;
    boolean valid = false;
    //let us just deal with the first 32 characters
  	l1 = _dataReader.readLine(MAX_CHARS_LINE);
  	// Comment characters and spaces both split tokens, so a line of only those gives no token and
  	// is rejected.
  	String delimiters=BmShapeParser.COMMENT + " ";//if it is a mix of spaces and comments, then return false;
	StringTokenizer sTok = new StringTokenizer(l1, delimiters );
	if (sTok.hasMoreTokens()){
		String nextToken = sTok.nextToken();
		//it is OK if CCBBM is just part of the nextToken,(there could be some garbage characters in the beginning)
		if (nextToken.startsWith("CCBBM")) {
			valid = true;
	  	}
	}

    // Reset runs whether or not the header matched, so the next reader sees the stream from the
    // start.
    _dataReader.reset();
    return valid;
  }

  public String getDescription(Locale locale)
  {
    return "BM shape reader";
  }

  public ShapeReader createReaderInstance()
  {
    return new BmShapeReader(this);
  }
}

/*
 * Registers the BM writer with the shape I/O provider framework. Static fields give the vendor,
 * version, format names, suffixes, MIME type, writer class name, accepted output type and matching
 * reader provider, and the constructor passes them with a BmFormatProperties to the superclass.
 */
package edu.ucla.loni.ccb.shapeio.ccbbm.plugin;

import edu.ucla.loni.ccb.shapeio.FileTypes;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.spi.ShapeWriterSpi;

import java.util.Locale;

import javax.imageio.stream.ImageOutputStream;

/**
 * BmShapeWriterSpi is responsible for SPI registration for this format.  
 */

public class BmShapeWriterSpi extends ShapeWriterSpi
{
  private static String _vendorName = 
    "Laboratory of Neuro Imaging (LONI)";
  private static String _version = "1.0";
  private static String [] _formatNames = {"bm", "BM", FileTypes.CCBBM};
  private static String [] _fileSuffixes = { "bm", "BM" };
  private static String [] _mimeTypes = { "shape/bm" };
  private static String _writer = 
    "edu.ucla.loni.ccb.shapeio.ccbbm.plugin.BmShapeWriter";
  private static Class [] _outputTypes = 
  { ImageOutputStream.class };
  /**
   * Links this writer to the BM reader provider by class name.
   */
  private static String [] _readSpis = { 
    "edu.ucla.loni.ccb.shapeio.ccbbm.plugin.BmShapeReaderSpi" };

  public BmShapeWriterSpi()
  {
    super(_vendorName, _version, _formatNames, _fileSuffixes, 
      _mimeTypes, _writer, _outputTypes, _readSpis, 
      new BmFormatProperties());
  }

  public String getDescription(Locale locale)
  {
    return "CCBBM shape writer";
  }

  public ShapeWriter createWriterInstance()
  {
    // Each call returns a new writer bound to this provider.
    return new BmShapeWriter(this);
  }
}

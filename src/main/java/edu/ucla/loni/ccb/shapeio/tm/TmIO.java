package edu.ucla.loni.ccb.shapeio.tm;

import edu.ucla.loni.ccb.shape.Shape;
import edu.ucla.loni.ccb.shape.data.ImageInputStreamAdapter;
import edu.ucla.loni.ccb.shapeio.ShapeIO;
import edu.ucla.loni.ccb.shapeio.ShapeWriter;
import edu.ucla.loni.ccb.shapeio.tm.plugin.TmAsciiShapeReader;
import edu.ucla.loni.ccb.shapeio.tm.plugin.TmAsciiShapeReaderSpi;
import edu.ucla.loni.ccb.shapeio.tm.plugin.TmAsciiShapeWriterSpi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

/**
 * Convenience methods for reading and writing TM shape data.
 *
 */
public class TmIO extends ShapeIO
{
  /* Size in bytes for each reader's read ahead buffer.  */
  public static int READAHEAD_BUFFER = 1 << 10;

  /**
   * Loads data from the specified tmfile into a Shape object.
   *
   * @param fileName the file name.
   *
   * @return Shape object that contains the shape data.
   *
   * @throws IOException if the file cannot be read.
   */
  public static Shape read(String fileName)
                        throws IOException
  {
    // The file stream is handed to the reader and never closed here.
    BufferedInputStream bis =
          new BufferedInputStream(new FileInputStream(fileName));

    return read(bis);
  }


  /**
   * Loads data from the specified TM stream into a Shape object.
   *
   * @param inputStream TM stream
   *
   * @return Shape object that contains the shape data.
   *
   * @throws IOException if the stream cannot be read.
   */
  public static Shape read(InputStream inputStream)
                        throws IOException
  {
    // Wraps the plain stream so the input-stream overload of _read is not chosen.
    ImageInputStreamAdapter adapter =
                          new ImageInputStreamAdapter(inputStream);

    return _read(adapter);
  }


  /**
   * Loads data from the specified TM stream into a Shape object.
   *
   * @param iis TM stream
   *
   * @return Shape object that contains the shape data.
   *
   * @throws IOException if the stream cannot be read.
   */
  public static Shape read(ImageInputStream iis)
                        throws IOException
  {
    return _read(iis);
  }


  /**
   * Convenience method for writing a Shape object.
   *
   * @param shape the shape to write.
   * @param fileName the file name.
   *
   * @throws IOException if the file cannot be written.
   */
  public static void write(Shape shape, String fileName)
                            throws IOException
  {
    // Always writes the ASCII TM form.
    TmAsciiShapeWriterSpi writerSpi = new TmAsciiShapeWriterSpi();
    ShapeWriter writer = writerSpi.createWriterInstance();

    File outputFile = new File(fileName);
    // The output stream is not closed or flushed here, so whether data reaches the file depends on
    // the writer.
    ImageOutputStream ios = new FileImageOutputStream(outputFile);


    writer.setOutput(ios);
    writer.write(shape);
  }
  
  
  /**
   * Convenience method to return the default Id used to locate vertex
   * data in a Shape object.
   *
   * @return always {@code null}.
   */
  public static Object getDefaultDataAttributeId()
  {
    return null;
    
  }


  /**
   * Reads Shape data from an InputStream.
   *
   * @param inputStream tmfile stream.
   *
   * @return Shape representation of the data in the stream.
   *
   * @throws IOException if the stream cannot be read.
   */
  private static Shape _read(InputStream inputStream)
                                        throws IOException
  {
    TmAsciiShapeReaderSpi spi = new TmAsciiShapeReaderSpi();
    TmAsciiShapeReader reader =
              (TmAsciiShapeReader)spi.createReaderInstance();
              
    // The second argument is false in both readers created here.
    reader.setInput(inputStream, false);
    
    return reader.getShape();
  }

    

  /**
   * Same steps as the InputStream form; only the setInput overload differs.
   */
  private static Shape _read(ImageInputStream iis)
                  throws IOException
  {
    TmAsciiShapeReaderSpi spi = new TmAsciiShapeReaderSpi();
    TmAsciiShapeReader reader = 
                            (TmAsciiShapeReader)spi.createReaderInstance();
                            
    reader.setInput(iis, false);
    
    return reader.getShape();
  }

}

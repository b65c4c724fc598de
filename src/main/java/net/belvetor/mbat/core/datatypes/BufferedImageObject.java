/*
 * Wraps an in-memory BufferedImage with a name so it can be handled as an mbObject. The image and
 * name are set through constructors or setters, and the type and source descriptions are fixed
 * strings.
 */
package net.belvetor.mbat.core.datatypes;

import java.awt.image.BufferedImage;
import java.util.Vector;

public class BufferedImageObject implements mbObject
{
  /**
   * Data members
   */
  private BufferedImage m_bufferedImage;
  private String m_sName;

  /**
   * Interface methods
   */
  public String getName()
  {
    return m_sName;
  }

  public String getTypeDescription()
  {
    return "BufferedImage";
  }

  /**
   * Always reports memory as the source, since the image is held by this object rather than read
   * from a file.
   */
  public String getSourceDescription()
  {
    return "Memory";
  }

  /**
   * BufferedImageObject methods...
   */

  /**
   * Constructor
   */
  public BufferedImageObject() { }

  /**
   * Constructor
   */
  public BufferedImageObject(BufferedImage bufferedImage)
  {
    setBufferedImage(bufferedImage);
  }

  /**
   * Constructor
   */
  public BufferedImageObject(BufferedImage bufferedImage, String sName)
  {
    setBufferedImage(bufferedImage);
    setName(sName);
  }

  /**
   * Setter/Getter methods
   */

  public void setName(String sName)
  {
    m_sName = sName;
  }

  public void setBufferedImage(BufferedImage bufferedImage)
  {
    m_bufferedImage = bufferedImage;
  }

  public BufferedImage getBufferedImage()
  {
    return m_bufferedImage;
  }

  /**
   * Returns null, not an empty vector, so callers must check for null before iterating.
   */
  public Vector<String> getSourceFiles()
  {
    return null;
  }

}

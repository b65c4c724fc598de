package edu.ucla.loni.ccb.shape;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * <p>Title: ShapeTools</p>
 * <p>Description: Version, author and copyright information for the ShapeTools library.</p>
 */

public class About {

	/**
	 * These are relative file paths, which Toolkit.getImage(String) resolves against the working
	 * directory, not the classpath.
	 */
	public static final String ShapeLogoPath = "images/ShapeLogo.jpg";
	public static final String SmallShapeLogoPath = "images/SmallShapeLogo.jpg";
  public static final String TinyShapeLogoPath = "images/TinyShapeLogo.jpg";
	public static final String DragonPath = "images/Dragon.jpg";


  // --------------- Class Variables ---------------
  private static int    _major      = 1;
  private static int    _minor      = 3;
  private static int    _patchlevel = 3;
  private static String _code       = "d";    // "f" marks a final release without code/release suffix
  private static int    _release    = 0;
  // --------------- End Class Variables ---------------


  /**
   * Write ShapeTools and DXJava versions to console.
   * @param args String[]
   */
  public static void main(String[] args)
  {
    // Needs the DXJava About class at run time as well.
    System.out.println("ShapeTools library version " + version() + " (uses DXJava library version: " + edu.ucla.loni.ccb.dx.About.version() + ")");
  }


  /**
   * Get ShapeTools verions.
   * @return String ShapeTools version.
   */
  public static String version()
  {
    String ver = null;

    // With the values above this yields "1.3.3d0"; only a code of "f" drops the code and release
    // suffix, giving "1.3.3".
    if( _code == "f")
      ver = _major +"."+ _minor +"."+ _patchlevel;
    else
      ver = _major +"."+ _minor +"."+ _patchlevel + _code + _release;

    return ver;
  }


  /**
   * Get major version number.
   * @return int major version number
   */
  public static int getMajorVersionNumber()
  {
    return _major;
  }


  /**
   * Get minor version number.
   * @return int minor version number
   */
  public static int getMinorVersionNumber()
  {
    return _minor;
  }


  /**
   * Get all authors separated by comma.
   * @return String delimited by comma.
   */
  public static String authors()
  {
    // Names are joined by ", " with no trailing separator.
    StringBuffer auth = new StringBuffer();

    auth.append("Dana Morgan");
    auth.append(", Sam Rivera");
    auth.append(", Lee Carter");

    return (auth.toString());
  }


  /**
   * Get copyrights
   * @return String contain copyrights of ShapeTools, JSpline+, NanoXML, etc.
   */
  public static String copyrights()
  {
    // Each entry, including the last, ends with the platform line separator, so the text differs
    // between Windows and Unix.
    String newline = System.getProperty("line.separator");

    StringBuffer copyrightText = new StringBuffer();
    copyrightText.append("ShapeTools: Copyright \u00d4\u00f8\u03a92006 by Dana Morgan, Jordan Blake. All Rights Reserved.");
    copyrightText.append(newline);
    copyrightText.append("JSpline+: Copyright \u00d4\u00f8\u03a92000-2001 by Chris Palmer. All Rights Reserved");
    copyrightText.append(newline);
    copyrightText.append("NanoXML: Copyright \u00d4\u00f8\u03a92000-2002 Robin Hayes, All Rights Reserved.");
    copyrightText.append(newline);
    copyrightText.append("JAMA: Developed 1998- U.S. National Institute of Standards.");
    copyrightText.append(newline);

    return (copyrightText.toString());
  }


  /**
   * Get the ShapeTools logo.
   * @return Image Logo Image
   */
  public static Image getLogo()
  {
    // Toolkit.getImage loads lazily and may hand back a cached Image shared by every caller of the
    // same file. A missing file does not throw here; the image simply never loads.
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    
    return toolkit.getImage( ShapeLogoPath);
  }

	public static Image getSmallLogo()
	{
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		return toolkit.getImage( SmallShapeLogoPath);
	}

  /**
   * Get the tiny ShapeTools logo.
   * @return Image Tiny logo image
   */
  public static Image getTinyLogo()
  {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    return toolkit.getImage( TinyShapeLogoPath);
  }
  
  /**
   * Get the ShapeTools logo scaled to the given size.
   *
   * @param width  Scaled width
   * @param height Scaled height
   * @return Scaled image of the ShapeTools logo.
   */
  public static Image getScaledLogo(int width, int height)
  {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    Image logoPath = toolkit.getImage( ShapeLogoPath);

    // Smooth scaling favours image quality over speed.
    int scalingHints = Image.SCALE_SMOOTH;

    // getScaledInstance throws IllegalArgumentException for a zero width or height. A negative
    // value keeps the aspect ratio, e.g. (100, -1) scales to 100 pixels wide.
    return logoPath.getScaledInstance( width, height, scalingHints);
  }

  /**
   * Get the Dragon image.
   * @return Image Dragon image
   */
  public static Image getDragon()
  {
    Toolkit toolkit = Toolkit.getDefaultToolkit();
    return toolkit.getImage( DragonPath);
  }
}

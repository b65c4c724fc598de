package net.belvetor.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * JPanel-derived class. Provides a gradient color background (left-to-right)
 * or different wallpaper styles using an existing image as the background
 * image: CENTERED, STRETCHED or TILED.
 */
public class PanelWallpaper extends JPanel
{
  public static final int CENTERED = 0;
  public static final int STRETCHED = 1;
  public static final int TILED = 2;

  private BufferedImage cache; // gradient color cache
  private BufferedImage m_imageStretched;
  private BufferedImage m_imageBackground;
  private int m_nWallpaperType = CENTERED;
  private Color m_colorStart = Color.BLACK; // gradient start color
  private Color m_colorEnd = Color.WHITE; // gradient end color
  // 0.0 = 100% transparent
  // 1.0 = 100% opaque
  private float m_alpha = 0.0f;

  /**
   * Uses a buffered image as the background image for the panel. A buffered
   * image is guaranteed to have already been parsed; hence no spurious screen
   * repaints.
   */
  public void setImageBackground(BufferedImage image)
  {
    m_imageBackground = image;
    // Clearing the stretched copy forces STRETCHED mode to rescale from the new image on the next
    // paint.
    m_imageStretched = null;
  }

  /**
   * Loads the image from the given file path into memory. If not set
   * explicitly then there is no background image.
   */
  public void setBackground(String sPath) throws IOException
  {
    m_imageBackground = ImageIO.read(new File(sPath));
    m_imageStretched = null;
  }

  /**
   * Via a URL, loads the image into memory. If not set explicitly then there
   * is no background image.
   */
  public void setBackground(URL url) throws IOException
  {
    m_imageBackground = ImageIO.read(url);
    m_imageStretched = null;
  }

  /**
   * Sets how the background image is drawn: CENTERED, STRETCHED or TILED.
   */
  public void setWallpaperType(int nType)
  {
    // The panel is not repainted here, so the new style appears on the next paint.
    m_nWallpaperType = nType;
  }

  public void setStartColor(Color color)
  {
    m_colorStart = color;
    // Clearing the cache makes the next gradient paint use the new color even if the width is
    // unchanged.
    cache = null;
  }

  public void setEndColor(Color color)
  {
    m_colorEnd = color;
    cache = null;
  }

  public void setAlpha(float alpha)
  {
    m_alpha = alpha;
  }

  @Override
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D) g;
    Composite oldComposite = g2.getComposite();
    if (m_alpha > 0.0f)
    {
      // The alpha is applied to the wallpaper only; the original composite is restored after it
      // is painted, so whatever is drawn later with this Graphics is unaffected.
      g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, m_alpha));
    }
    if (m_imageBackground != null)
    {
      // Any value other than the three constants paints nothing, and the gradient is not used
      // either.
      switch (m_nWallpaperType)
      {
        case CENTERED:
          paintCenteredImage(g2);
          break;
        case STRETCHED:
          paintStretchedImage(g2);
          break;
        case TILED:
          paintTiledImage(g2);
          break;
      }
    }
    else
    // draw gradient background
    {
      gradientPaintComponent(g2);
    }

    g2.setComposite(oldComposite);
  }

  /** Gradient painting method. */
  protected void gradientPaintComponent(Graphics2D g2)
  {
    // The gradient runs only horizontally, so a one-pixel-high strip is cached and rebuilt only
    // when the width changes; a change in height alone reuses it.
    if (cache == null || cache.getWidth() != getWidth())
    {
      cache = new BufferedImage(getWidth(), 1, BufferedImage.TYPE_INT_RGB);
      Graphics2D g2d = cache.createGraphics();
      GradientPaint paint = new GradientPaint(0, 0, m_colorStart, getWidth(), 0, m_colorEnd);
      g2d.setPaint(paint);
      g2d.fillRect(0, 0, getWidth(), 1);
      g2d.dispose();
    }
    // The strip is stretched to the full panel height. For example, an 800x1 cache fills an
    // 800x600 panel.
    g2.drawImage(cache, 0, 0, getWidth(), getHeight(), null);
  }

  private void paintCenteredImage(Graphics2D g2)
  {
    // center the image
    int x = (getWidth() - m_imageBackground.getWidth()) / 2;
    int y = (getHeight() - m_imageBackground.getHeight()) / 2;
    g2.drawImage(m_imageBackground, null, x, y);
  }

  private void paintTiledImage(Graphics2D g2)
  {
    // tile the image
    int tileWidth = m_imageBackground.getWidth();
    int tileHeight = m_imageBackground.getHeight();
    // Tiles start at the top-left, so partial tiles appear only on the right and bottom edges.
    for (int x = 0; x < getWidth(); x += tileWidth)
    {
      for (int y = 0; y < getHeight(); y += tileHeight)
      {
        g2.drawImage(m_imageBackground, null, x, y);
      }
    }
  }

  private void paintStretchedImage(Graphics2D g2)
  {
    if (m_imageStretched == null)
    {
      m_imageStretched = createScaledImage();
    }
    else
    {
      // A mismatch in either dimension means the panel was resized since the last build, so the
      // scaled copy is made again.
      if (m_imageStretched.getWidth() != getWidth() || m_imageStretched.getHeight() != getHeight())
      {
        // The window was resized; recreate the stretched with the new width and height
        m_imageStretched = createScaledImage();
      }
    }
    g2.drawImage(m_imageStretched, null, 0, 0);
  }

  /**
   * Stretches the background image to fit the entire panel, drawing it into
   * an image compatible with this panel's graphics configuration.
   */
  private BufferedImage createScaledImage()
  {
    GraphicsConfiguration gc = getGraphicsConfiguration();
    // create a compatible image for this panel
    BufferedImage newImage = gc.createCompatibleImage(getWidth(), getHeight(),
        Transparency.TRANSLUCENT);
    // paint this scaled image
    Graphics g = newImage.getGraphics();
    int width = m_imageBackground.getWidth();
    int height = m_imageBackground.getHeight();
    g.drawImage(m_imageBackground, 0, 0, getWidth(), getHeight(), 0, 0, width, height, null);
    g.dispose();
    return newImage;
  }
}

/*
 * Holds classpath locations for the application's icon images, plus static Swing helpers to
 * transform an ImageIcon, convert any AWT Image to a BufferedImage, size icon buttons and install
 * UIManager colors. transformIcon relies on toBufferedImage, which calls hasAlpha to choose
 * between an opaque and a transparent pixel format. mbSetUIProperties changes process-wide
 * UIManager defaults, so it has to run before the components it should style are created.
 */
package net.belvetor.common.constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class Icon
{
	/**
	 * Constants is an inner class, but its members are static compile-time constants, so they are
	 * read as Icon.Constants.NAME without any Icon instance. Each path starts with a slash, and
	 * Class.getResource treats such a path as absolute from the classpath root rather than
	 * relative to a package.
	 */
	public class Constants
	{
		final static public String RESOURCE_BASE = "/net/belvetor/common/resources/";
		/**
		 * Every icon path below is RESOURCE_ICONS plus a file name, so moving the icon folder
		 * means changing only these two base strings.
		 */
		final static public String RESOURCE_ICONS = RESOURCE_BASE + "icons/";
		final static public String FILE_OPEN = RESOURCE_ICONS + "folder_blue_open_28x28.png";
		final static public String FILE_OPEN_20x20 = RESOURCE_ICONS + "folder_blue_open_20x20.png";
		final static public String FILE_OPEN_ROLLOVER_20x20 = RESOURCE_ICONS + "folder_blue_open_rollover_20x20.png";
		final static public String CART = RESOURCE_ICONS + "cart.png";
		final static public String ARROW_UP = RESOURCE_ICONS + "buttonblue_arrow_up_24x24.png";
		final static public String ARROW_DOWN = RESOURCE_ICONS + "buttonblue_arrow_down_24x24.png";
		final static public String ARROW_RIGHT = RESOURCE_ICONS + "buttonblue_arrow_right_24x24.png";
		final static public String ARROW_LEFT = RESOURCE_ICONS + "buttonblue_arrow_left_24x24.png";

		/**
		 * The _GREY, _HOVER, _ROLLOVER and _PRESSED constants are separate image files paired with
		 * a base icon for other button states. The _24x24-style suffix in a file name gives its
		 * pixel size.
		 */
		final static public String ARROW_CROSS = RESOURCE_ICONS + "buttonblue_arrow_cross_24x24.png";
		final static public String ARROW_CROSS_GREY = RESOURCE_ICONS + "buttonblue_arrow_cross_24x24_grey.png";
		final static public String ARROW_STRETCH = RESOURCE_ICONS + "buttonblue_arrow_stretch_24x24.png";
		final static public String ARROW_STRETCH_GREY = RESOURCE_ICONS + "buttonblue_arrow_stretch_24x24_grey.png";
		final static public String ARROW_NEXT = RESOURCE_ICONS + "buttonblue_next_24x24.png";
		final static public String ARROW_PREV = RESOURCE_ICONS + "buttonblue_prev_24x24.png";
		final static public String PLUS = RESOURCE_ICONS+ "plus.png";
		final static public String PLUS_HOVER = RESOURCE_ICONS+ "plus_hover.png";
		final static public String MINUS = RESOURCE_ICONS+ "minus.png";
		final static public String MINUS_HOVER = RESOURCE_ICONS+ "minus_hover.png";
	    final static public String ADD = RESOURCE_ICONS + "edit_add_32x32.png";
	    final static public String ADD_SMALL = RESOURCE_ICONS + "edit_add_24x24.png";
	    final static public String ADD_SMALL_PRESSED = RESOURCE_ICONS + "edit_add_24x24_pressed.png";
	    final static public String ADD_SMALL_ROLLOVER = RESOURCE_ICONS + "edit_add_24x24_rollover.png";
        final static public String REMOVE = RESOURCE_ICONS + "edit_remove_32x32.png";
        final static public String REMOVE_SMALL = RESOURCE_ICONS + "edit_remove_24x24.png";
        final static public String REMOVE_SMALL_PRESSED = RESOURCE_ICONS + "edit_remove_24x24_pressed.png";
        final static public String REMOVE_SMALL_ROLLOVER = RESOURCE_ICONS + "edit_remove_24x24_rollover.png";
		final static public String HOME = RESOURCE_ICONS + "buttonblue_home_24x24.png";
		final static public String ACTUAL_SIZE = RESOURCE_ICONS + "buttonblue_actual_size_24x24.png";
		final static public String COLLAPSE_ALL = RESOURCE_ICONS + "buttonblue_minus_24x24.png";
		final static public String TRASHCAN_EMPTY = RESOURCE_ICONS + "trashcan_empty_24x24.png";
		final static public String TRASHCAN_FULL = RESOURCE_ICONS + "trashcan_full_24x24.png";
		final static public String CYCLE = RESOURCE_ICONS + "buttonblue_cycle_24x24.png";
		final static public String CYCLE_GREY = RESOURCE_ICONS + "buttonblue_cycle_24x24_grey.png";
		final static public String LINK = RESOURCE_ICONS + "buttonblue_link_24x24.png";
		final static public String UNLINK = RESOURCE_ICONS + "buttonblue_unlink_24x24.png";
		final static public String LINK_DIAG = RESOURCE_ICONS + "buttonblue_link_diag_24x24.png";
		final static public String CROSSHAIR = RESOURCE_ICONS + "buttonblue_crosshair_24x24.png";
		final static public String CROSSHAIR_GREY = RESOURCE_ICONS + "buttonblue_crosshair_24x24_grey.png";
		final static public String COLLAPSED = RESOURCE_ICONS + "collapsed.png";
		final static public String EXPANDED = RESOURCE_ICONS + "expanded.png";
		final static public String VIEW_LEFT_RIGHT = RESOURCE_ICONS + "view_left_right_blue_32x32.png";
		final static public String WINDOW_FULLSCREEN = RESOURCE_ICONS + "window_fullscreen_blue_32x32.png";
		final static public String ZOOM_IN = RESOURCE_ICONS + "xmag_zoom_in_24x24.png";
		final static public String ZOOM_OUT = RESOURCE_ICONS + "xmag_zoom_out_24x24.png";
		final static public String GEAR = RESOURCE_ICONS + "gear.png";
		final static public String ONTOLOGY = RESOURCE_ICONS + "braingraph_24x24.png";
		final static public String PLAY = RESOURCE_ICONS + "buttonblue_play_24x24.png";
		final static public String PAUSE = RESOURCE_ICONS + "buttonblue_pause_24x24.png";
		final static public String PLAY_ROLLOVER = RESOURCE_ICONS + "buttonblue_play_rollover_24x24.png";
		final static public String PAUSE_ROLLOVER = RESOURCE_ICONS + "buttonblue_pause_rollover_24x24.png";

		/**
		 * The orientation icons come as a minus and a plus image for each of the X, Y and Z axes
		 * plus a reset image. The _HOVER block below mirrors these seven one to one.
		 */
		final static public String ORIENTATION_X_MINUS = RESOURCE_ICONS + "cube_X_minus.png";
		final static public String ORIENTATION_X_PLUS = RESOURCE_ICONS + "cube_X_plus.png";
		final static public String ORIENTATION_Y_MINUS = RESOURCE_ICONS + "cube_Y_minus.png";
		final static public String ORIENTATION_Y_PLUS = RESOURCE_ICONS + "cube_Y_plus.png";
		final static public String ORIENTATION_Z_MINUS = RESOURCE_ICONS + "cube_Z_minus.png";
		final static public String ORIENTATION_Z_PLUS = RESOURCE_ICONS + "cube_Z_plus.png";
		final static public String ORIENTATION_RESET = RESOURCE_ICONS + "cube.png";

		final static public String ORIENTATION_X_MINUS_HOVER = RESOURCE_ICONS + "cube_X_minus_hover.png";
		final static public String ORIENTATION_X_PLUS_HOVER = RESOURCE_ICONS + "cube_X_plus_hover.png";
		final static public String ORIENTATION_Y_MINUS_HOVER = RESOURCE_ICONS + "cube_Y_minus_hover.png";
		final static public String ORIENTATION_Y_PLUS_HOVER = RESOURCE_ICONS + "cube_Y_plus_hover.png";
		final static public String ORIENTATION_Z_MINUS_HOVER = RESOURCE_ICONS + "cube_Z_minus_hover.png";
		final static public String ORIENTATION_Z_PLUS_HOVER = RESOURCE_ICONS + "cube_Z_plus_hover.png";
		final static public String ORIENTATION_RESET_HOVER = RESOURCE_ICONS + "cube_hover.png";

		final static public String EXPLORER_TRIANGLE_ICON = RESOURCE_ICONS + "triangle_icon.png";
		final static public String CONFIGURATION_ICON = RESOURCE_ICONS + "configuration_64x64.png";
		final static public String WORKSPACE_ICON = RESOURCE_ICONS + "center_center_64x64.png";
		final static public String GENERAL_ICON = RESOURCE_ICONS + "technorati_64x64.png";
		final static public String SECURITY_ICON = RESOURCE_ICONS + "key_64x64.png";
		final static public String FOLDER_GREEN_ICON = RESOURCE_ICONS + "Folder_Green_128x128.png";
		final static public String FOLDER_RED_ICON = RESOURCE_ICONS + "Folder_Red_128x128.png";
		final static public String MOUSE_MOON_ICON = RESOURCE_ICONS + "mouse_moon_128x128.png";

		final static public String SAVE = RESOURCE_ICONS + "save_24x24.png";
	}

	/**
	 * The icon is first turned into a BufferedImage because AffineTransformOp.filter works only on
	 * BufferedImage. Passing null as the destination makes filter allocate a new image sized from
	 * the transformed bounds. For example, a 0.5 scale applied to a 24x24 icon gives a 12x12
	 * result. Bilinear interpolation smooths the edges of scaled or rotated pixels. A null
	 * imageIcon throws NullPointerException on the first line.
	 */
	static public ImageIcon transformIcon(ImageIcon imageIcon, AffineTransform transform)
	{
		BufferedImage img = toBufferedImage(imageIcon.getImage());
		AffineTransformOp op = new AffineTransformOp( transform, AffineTransformOp.TYPE_BILINEAR);
		img = op.filter(img, null);

		// The result goes into a new ImageIcon, so the icon passed in keeps its own image.
		ImageIcon xformImageIcon = new ImageIcon();
		xformImageIcon.setImage(img);
		return xformImageIcon;
	}

	/**
	 * If the argument is already a BufferedImage, that same object is returned, not a copy, so
	 * drawing into the result also changes the caller's image. Otherwise wrapping the image in an
	 * ImageIcon waits for it to load, so getWidth and getHeight return real sizes rather than -1.
	 */
	static public BufferedImage toBufferedImage(Image image)
	{
	   if( image instanceof BufferedImage )
	   {
	       return( (BufferedImage)image );
	   }

       // This code ensures that all the pixels in the image are loaded
	   image = new ImageIcon(image).getImage();

	   // Determine if the image has transparent pixels
	   boolean hasAlpha = hasAlpha(image);

	   // Create a buffered image with a format that's compatible with the screen
	   BufferedImage bimage = null;
	   // A screen-compatible image is tried first so that later drawing needs no format
	   // conversion. On a system without a display, getDefaultScreenDevice throws
	   // HeadlessException, which leaves bimage null and falls through to the fallback below.
	   GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	   try
	   {
		       // Determine the type of transparency of the new buffered image
	       int transparency = Transparency.OPAQUE;
	       if(hasAlpha)
	       {
	           // BITMASK transparency keeps each pixel either fully opaque or fully transparent,
	           // unlike the ARGB type used in the fallback branch.
	           transparency = Transparency.BITMASK;
	       }

	       // Create the buffered image
	       GraphicsDevice gs = ge.getDefaultScreenDevice();
	       GraphicsConfiguration gc = gs.getDefaultConfiguration();
	       bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
	   }
	   catch (HeadlessException e)
	   {
	       // The system does not have a screen
	   }

	   // This branch runs when the screen path threw HeadlessException or produced no image.
	   if(bimage == null)
	   {
	       // Create a buffered image using the default color model
	       int type = BufferedImage.TYPE_INT_RGB;
	       if(hasAlpha)
	       {
	           type = BufferedImage.TYPE_INT_ARGB;
	       }
	       // The size is printed to standard output each time this fallback is used.
	       System.out.println("Icon::toBufferedImage(): width= "+image.getWidth(null)+" h= "+image.getHeight(null));
	       bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
	   }

	   // Copy image to buffered image
	   Graphics g = bimage.createGraphics();

	   // Paint the image onto the buffered image
	   g.drawImage(image, 0, 0, null);
	   // Disposing releases the Graphics object; the pixels already painted stay in bimage.
	   g.dispose();

	   return bimage;
	}

	/**
	 * For a BufferedImage, the answer comes straight from its color model. For other images, one
	 * pixel at 0,0 is grabbed with forceRGB false, so the grabber reports the image's own color
	 * model rather than the default RGB one.
	 */
	static public boolean hasAlpha(Image image)
	{
	   // If buffered image, the color model is readily available
	   if (image instanceof BufferedImage)
	   {
	       BufferedImage bimage = (BufferedImage)image;
	       return bimage.getColorModel().hasAlpha();
	   }

	   // Use a pixel grabber to retrieve the image's color model;
	   // grabbing a single pixel is usually sufficient
	    PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
	    try
	    {
	        // grabPixels blocks until the pixel and color model are delivered; an interruption is
	        // ignored and execution continues.
	        pg.grabPixels();
	    }
	    catch (InterruptedException e) {}

	   // Get the image's color model
	    ColorModel cm = pg.getColorModel();
	    return cm.hasAlpha();
	}

	/**
	 * Setting the minimum, maximum and preferred sizes to the same dimension stops layout managers
	 * from stretching or shrinking the button. A non-null icon clears the text so only the image
	 * shows. A null icon or null selected icon leaves the button's current text and icons as they
	 * are. Rollover is switched on so any rollover icon set on the button takes effect.
	 */
	static public void initButton(AbstractButton button, ImageIcon icon, ImageIcon iconSelected, Dimension dimension)
	{
		button.setRolloverEnabled(true);
		button.setMinimumSize(dimension);
		button.setMaximumSize(dimension);
		button.setPreferredSize(dimension);
		if (icon != null)
		{
			button.setText("");
			button.setIcon(icon);
		}
		if (iconSelected != null)
			button.setSelectedIcon(iconSelected);
	}



     /**
      * These values go into the UIManager defaults, so they apply to components created after the
      * call, not to components that already exist. The shared background is a ColorUIResource,
      * while the table colors are plain Color values.
      */
     public static void mbSetUIProperties()
	 {
		ColorUIResource bgColor = new ColorUIResource(0x8998AF);
		Color colorPurple = new Color(0x584E7E);

		UIManager.put("Panel.background", bgColor);

		UIManager.put("Button.background", bgColor);

		UIManager.put("ToggleButton.background", bgColor);

		UIManager.put("ButtonGroup.background", bgColor);

		UIManager.put("ToolBar.background", bgColor);

		// TextField colors are copied from the ComboBox entries of the look and feel current at
		// call time, so that look and feel must be installed before this runs. The casts assume
		// those entries are Colors.
		UIManager.put("TextField.background", (Color)UIManager.get("ComboBox.background"));
		UIManager.put("TextField.foreground", (Color)UIManager.get("ComboBox.foreground"));

		UIManager.put("Viewport.background", bgColor);

		UIManager.put("Table.background", colorPurple);
		UIManager.put("Table.foreground", new Color(0xffffff));

		UIManager.put("TableHeader.background", bgColor);

		UIManager.put("TabbedPane.background", bgColor);
		UIManager.put("TabbedPane.tabBackground", bgColor);

		UIManager.put("SplitPane.background", bgColor);

		UIManager.put("Label.background", bgColor);

		UIManager.put("Desktop.background", bgColor);// ---- picture behind the popup menu

		UIManager.put("OptionPane.background", bgColor);

		UIManager.put("ProgressBar.background", bgColor);

		UIManager.put("ScrollPane.background", bgColor);

		// white list text would be unreadable, use the combo box background instead
		if (((Color)UIManager.get("List.foreground")).equals(new Color(255,255,255)))
		{
			// Only opaque pure white matches here, because Color.equals compares the packed ARGB
			// value. Other light foregrounds are left unchanged.
			UIManager.put("List.foreground", (Color)UIManager.get("ComboBox.background"));
		}

		// This global setting makes every later JPopupMenu use a heavyweight window, so menus
		// still appear above heavyweight AWT or native components in the same frame.
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
	}


}

/*
 * Fixed fonts and text colors for the Swing interface. The fonts share one family and come in 12,
 * 14 and 16 point sizes, in plain, bold and italic styles.
 */
package net.belvetor.common.constants;

import java.awt.Color;
import java.awt.Font;

public class mbFont
{
	/**
	 * Font and Color objects are immutable, so these static instances can be shared by any number
	 * of components. If no font named Trebuchet is installed, AWT substitutes its default logical
	 * font at the same style and size.
	 */
	final static public Font FONT_SMALL = new Font("Trebuchet", Font.PLAIN, 14);
	final static public Font FONT_SMALL_BOLD = new Font("Trebuchet", Font.BOLD, 14);
	final static public Font FONT_LABEL = new Font("Trebuchet", Font.PLAIN, 12);
	final static public Font FONT_LABEL_BOLD = new Font("Trebuchet", Font.BOLD, 12);
	final static public Font FONT_PANEL_LABEL = new Font("Trebuchet", Font.PLAIN, 16);
	final static public Font FONT_PANEL_LABEL_BOLD = new Font("Trebuchet", Font.BOLD, 16);
	final static public Font FONT_PANEL_LABEL_ITALIC = new Font("Trebuchet", Font.ITALIC, 16);
	final static public Color FONT_COLOR_BOLD = new Color(0xAFBFEF);
	final static public Color FONT_COLOR = new Color(0xFFFFFF);

	final static public Font FONT_WELCOME_LABEL_BOLD = new Font("Trebuchet", Font.BOLD, 14);
	final static public Font FONT_WELCOME_LABEL = new Font("Trebuchet", Font.PLAIN, 14);
	final static public Color FONT_WELCOME_PANEL_COLOR = new Color(0x000000);
}

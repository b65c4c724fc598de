/*
 * Holds the shared settings for the search UI: class-path resource paths, config file names,
 * fonts, colors, and the stroke and arc sizes of the rounded panels. Most paths are built by
 * appending to PREFIX_PATH and RESOURCES_PATH. Each derived field uses only fields declared above
 * it. Paths that begin with "/" resolve from the class path root when passed to Class.getResource.
 */
package net.belvetor.mbat.search;

import java.awt.Color;
import java.awt.Font;

/**
 * A collection of constant (final) class variables. 
 */
public class Constants {
	/**
	 * Read from the system properties when the class loads, so it is the running platform's
	 * separator, such as "/" or "\". The user config path below uses a literal "/" and does not
	 * use this field.
	 */
	public static final String FILE_SEP = System.getProperties().getProperty("file.separator");
	public static final String PREFIX_PATH = "/net/belvetor/mbat/search";
	public static final String RESOURCES_PATH = PREFIX_PATH+"/resources";
	public static final String SEARCH_CONFIG_FILENAME = "mbat_search_config.xml";
	public static final String SEARCH_CONFIG_DIRNAME = ".mbat";
	/**
	 * Evaluates to ".mbat/mbat_search_config.xml", a relative path with no base directory of its
	 * own.
	 */
	public static final String SEARCH_CONFIG_FILE_USER = SEARCH_CONFIG_DIRNAME+"/"+SEARCH_CONFIG_FILENAME;
	/**
	 * Bundled copy of the config on the class path, e.g.
	 * "/net/belvetor/mbat/search/resources/mbat_search_config.xml".
	 */
	public static final String SEARCH_CONFIG_FILE_DEFAULT = RESOURCES_PATH+"/"+SEARCH_CONFIG_FILENAME;
	/**
	 * Unlike SEARCH_CONFIG_FILENAME, this holds a full class-path path:
	 * "/net/belvetor/mbat/search/resources/mbat_search_config.xsd".
	 */
	public static final String SEARCH_CONFIG_XSD_FILENAME = RESOURCES_PATH+"/mbat_search_config.xsd";
	
	// default icons used by search stuff
	public static final String DATA_SEARCH_ICON = RESOURCES_PATH+"/icons/data_progress_blue.gif";
	/**
	 * Each icon path is RESOURCES_PATH plus an "/icons/..." subpath, for example
	 * "/net/belvetor/mbat/search/resources/icons/data_ok.png".
	 */
	public static final String DATA_OK_ICON = RESOURCES_PATH+"/icons/data_ok.png";
	public static final String DATA_ERROR_ICON = RESOURCES_PATH+"/icons/data_warning.png";
	
	public static final String SEARCH_ICON = RESOURCES_PATH+"/icons/search.png";
	public static final String SEARCH_OVER_ICON = RESOURCES_PATH+"/icons/search_over.png";
	
	public static final String BACK_ICON = RESOURCES_PATH+"/icons/back.png";
	public static final String BACK_OVER_ICON = RESOURCES_PATH+"/icons/back_over.png";
	
	public static final String NEW_SEARCH_ICON = RESOURCES_PATH+"/icons/new_search.png";
	public static final String NEW_SEARCH_OVER_ICON = RESOURCES_PATH+"/icons/new_search_over.png";
	
	public static final String LOCK_ICON = RESOURCES_PATH+"/icons/lock_16.png";
	
	// html stuff
	public static final String SOURCE_LIST_HTML = RESOURCES_PATH+"/SourceList.html";
	
	
	// rounded box icons
	public static final String ROUNDED_TOP 		= RESOURCES_PATH+"/icons/box_top.png";
	/**
	 * Eight images in this group cover the top, bottom, left and right edges and the four corners
	 * of a rounded box.
	 */
	public static final String ROUNDED_TOP_RT 	= RESOURCES_PATH+"/icons/box_top_rt.png";
	public static final String ROUNDED_TOP_LT 	= RESOURCES_PATH+"/icons/box_top_lt.png";
	
	public static final String ROUNDED_BOT 		= RESOURCES_PATH+"/icons/box_bottom.png";
	public static final String ROUNDED_BOT_RT 	= RESOURCES_PATH+"/icons/box_bot_rt.png";
	public static final String ROUNDED_BOT_LT 	= RESOURCES_PATH+"/icons/box_bot_lt.png";
	
	public static final String ROUNDED_LT 		= RESOURCES_PATH+"/icons/box_left.png";
	public static final String ROUNDED_RT 		= RESOURCES_PATH+"/icons/box_rt.png";
	
	public static final String ICON_COLLAPSED = RESOURCES_PATH+"/icons/collapsed.png";
	public static final String ICON_EXPANDED = RESOURCES_PATH+"/icons/expanded.png";
	
	public static final String ANNOT_DESC_USER = "user_id";
	
	// fonts
	public static final Font FONT_SMALL = new Font("Trebuchet", Font.PLAIN, 14);
	/**
	 * Each Font is created once when the class loads and is shared by every user. All use the
	 * "Trebuchet" family at 12, 14 or 16 points. If that family is not installed, AWT falls back
	 * to its default font.
	 */
	public static final Font FONT_SMALL_BOLD = new Font("Trebuchet", Font.BOLD, 14);
	public static final Font FONT_LABEL = new Font("Trebuchet", Font.PLAIN, 12);
	public static final Font FONT_LABEL_BOLD = new Font("Trebuchet", Font.BOLD, 12);
	public static final Font FONT_PANEL_LABEL = new Font("Trebuchet", Font.BOLD, 16);
	
	// colors
	public static final Color FONT_COLOR_BOLD = new Color(0xafbfef);
	/**
	 * Colors given as one 0xRRGGBB int go through Color(int), which ignores any alpha bits, so
	 * they are fully opaque.
	 */
	public static final Color FONT_COLOR = new Color(0xffffff);
	public static final Color SEARCH_GROUP_BACKGROUND_COLOR = new Color(0x584e7e);
	public static final Color SEARCH_GROUP_BORDER_COLOR = new Color(0xc6daff);
	/**
	 * Sizes for the search-group rounded panel. The title panel uses 2 and 10, and the
	 * select-search panel uses 3 and 15.
	 */
	public static final int SEARCH_GROUP_ROUNDEDPANEL_STROKE = 3;
	public static final int SEARCH_GROUP_ROUNDEDPANEL_ARCRADIUS = 30;
	
	public static final Color SEARCH_TITLE_PANEL_BACKGROUND_COLOR = new Color(0xa9c0e7);
	public static final Color SEARCH_TITLE_PANEL_FOREGROUND_COLOR = new Color(0xefefff);
	public static final int SEARCH_TITLE_PANEL_STROKE = 2;
	public static final int SEARCH_TITLE_PANEL_ARCRADIUS = 10;
	
	/**
	 * These reuse the search-group Color objects, so the select-search panel always matches the
	 * search-group background and border.
	 */
	public static final Color SELECTSEARCHPANEL_BACKGROUND_COLOR = SEARCH_GROUP_BACKGROUND_COLOR;
	public static final Color SELECTSEARCHPANEL_FOREGROUND_COLOR = new Color(0xefefff);
	public static final Color SELECTSEARCHPANEL_BORDER_COLOR = SEARCH_GROUP_BORDER_COLOR;
	public static final int SELECTSEARCHPANEL_ROUNDEDPANEL_STROKE = 3;
	public static final int SELECTSEARCHPANEL_ROUNDEDPANEL_ARCRADIUS = 15;
	
	public static final Color DATASELECTPANEL_CHECKBOX_COLOR = new Color(0x56BE48);
	public static final String DATASELECTPANEL_SELECTALL = "Select All";
	public static final String DATASELECTPANEL_DESELECTALL = "Deselect All";
	
	/**
	 * Built from separate red, green and blue values rather than a single hex int. The result is
	 * also opaque.
	 */
	public static final Color SEARCH_LEFT_PANEL_BACKGROUND_COLOR = new Color(235,240,246);
	
	public static final Color ACTION_BAR_BORDER_COLOR = Color.gray;
	
	// GUI stuff
	public static final int MAX_PARAM_PANEL_COMPONENT_COUNT = 3;
}

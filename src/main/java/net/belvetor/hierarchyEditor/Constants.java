package net.belvetor.hierarchyEditor;

import java.awt.Color;

/**
 *  Constants used throughout the application
 */
public class Constants {
	/**
	 * Application name shown to the user.
	 */
	public final static String APP_NAME = "Graph Editor";
	
	/**
	 * Classpath-relative root for bundled resources; the help set, schema and icon paths below are
	 * built on it.
	 */
	public final static String RESOURCES_PATH = "/resources";
	public final static String HELP_HS_PATH = RESOURCES_PATH + "/help/Help.hs";
	/**
	 *  Fully-qualified name of the external-window help viewer UI class
	 */
	public final static String HELP_BROWSER_PATH = 
		"net.belvetor.hierarchyEditor.util.ExternalBrowserViewerUI";
	
	/**
	 *  Extension for files in indexed list format
	 */
	public final static String ILF_EXTENSION = "ilf";

	/**
	 * File extensions are given without the leading dot.
	 */
	public final static String BGX_EXTENSION = "bgx";
	
	public final static String LBL_EXTENSION = "lbl";
	
	public final static String OBO_EXTENSION = "obo";
	
	/**
	 * This extension has two parts, so a check on only the last dot-separated part will not match
	 * it.
	 */
	public final static String AMIRA_XML_EXTENSION = "atlas.xml";
	
	public final static String AMIRA_MESH_EXTENSION = "am";
	
	/**
	 *  Default base name for .ilf files
	 */
	public final static String DEF_ILF_BASE_FILENAME = "label";
	
	/**
	 *  ID of the root node.
	 */
	public final static int DEFAULT_ROOT_ID = 0;

	/**
	 * Color of highlighted node strokes.
	 */
	public final static int STROKE_HIGHLIGHT_COLOR = Color.BLACK.getRGB();
	
	/**
	 * Color of non-highlighted node strokes.
	 */
	public final static int STROKE_NON_HIGHLIGHT_COLOR = Color.LIGHT_GRAY.getRGB();
	
	/**
	 * Default fill color of nodes.
	 */
	public final static int DEFAULT_NODE_COLOR = Color.DARK_GRAY.getRGB();
	
	/**
	 * Base query URL; it ends in "?" so request parameters can be appended directly.
	 */
	public final static String BIOPORTAL_REST_ONTOLOGIES_BASE_URL = 
		"http://rest.bioontology.org/bioportal/ontologies?";
	
	/**
	 *  XML schema for Indexed List Format
	 */
	public final static String ILF_SCHEMA_FILE = "/resources/ILFSchema.xsd";

	/**
	 *  Length of the stack of undo events supported
	 */
	public final static int UNDO_STACK_SIZE = 100;

	/**
	 *  Maximum length of tooltip lines.
	 */
	public final static int TOOLTIP_WRAP_LEN = 40;

	/**
	 *  Node field "constants".
	 */
	/**
	 *  Node ID field
	 */
	public final static int ID_FIELD = 1;
	/**
	 *  Label for integer node ID field
	 */
	public final static String ID_FIELD_LABEL = "Label ID";
	/**
	 *  Attribute label for node ID field.
	 */
	public final static String ID_ATTRIBUTE = "id";
	/**
	 *  Node abbreviation field
	 */
	public final static int ABBREV_FIELD = 8;
	/**
	 *  Label for node abbreviation field
	 */
	public final static String ABBREV_FIELD_LABEL = "Abbreviation";
	/**
	 *  Attribute value for XML/ILF files for node abbreviation
	 */
	public final static String ABBREV_ATTRIBUTE = "abbreviation";
	/**
	 *  Node name field
	 */
	public final static int NAME_FIELD = 4;
	/**
	 *  Label for node name field
	 */
	public final static String NAME_FIELD_LABEL = "Name";
	/**
	 *  Attribute value for XML/ILF files for node name
	 */
	public final static String NAME_ATTRIBUTE = "name";
	/**
	 *  Node description field
	 */
	public final static int DESC_FIELD = 16;
	/**
	 *  Label for node description field
	 */
	public final static String DESC_FIELD_LABEL = "Description";
	/**
	 *  Attribute value for XML/ILF files for node description
	 */
	public final static String DESC_ATTRIBUTE = "description";

	/**
	 * Field identifiers are distinct powers of two (1, 2, 4, 8, 16, 32) so they can be combined as
	 * bit flags; a new field must take the next free bit, 64.
	 */
	public final static int COLOR_FIELD = 32;
	public final static String COLOR_FIELD_LABEL = "Color";
	public final static String COLOR_ATTRIBUTE = "color";

	/**
	 * The OBO ID field takes bit value 2, between ID (1) and name (4), so the numeric order of the
	 * flags does not match their declaration order here.
	 */
	public final static int OBOID_FIELD = 2;
	public final static String OBOID_FIELD_LABEL = "Ontology ID";
	public final static String OBOID_ATTRIBUTE = "oboid";

	/**
	 *  Used to identify all fields.
	 */
	public final static int ALL_FIELDS = -1;
	
	/**
	 * Classpath location of the small animated progress icon.
	 */
	public final static String SMALL_PROGRESS_ICON = RESOURCES_PATH + "/data_progress_blue.gif";
}

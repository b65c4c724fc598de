/*
 * Names of the elements and attributes of an atlas label hierarchy: meta, structure, label and
 * edge elements, and their id, color, name, url, atlas, source and target attributes. Keeping them
 * as constants means code that builds the hierarchy and code that parses it use one spelling.
 */
package net.belvetor.common.constants;

public class AtlasHierarcyLabelConstants
{
	final static public String	META_ELEMENT = "meta";

	final static public String STRUCTURE_ELEMENT = "structure";
	final static public String LABEL_ELEMENT = "label";
	final static public String EDGE_ELEMENT = "edge";

	final static public String ID_ATTRIBUTE = "id";
	final static public String COLOR_ATTRIBUTE = "color";
	final static public String ABBREV_ATTRIBUTE = "abbreviation";
	final static public String NAME_ATTRIBUTE = "name";
	final static public String DESC_ATTRIBUTE = "description";
	final static public String SHAPE_ATTRIBUTE = "shape";
	final static public String URL_ATTRIBUTE = "url";

	final static public String ATLAS_ATTRIBUTE = "atlas";

	/**
	 * These two attribute names hold the two endpoints of an edge element.
	 */
	final static public String EDGE_SRC_ATTRIBUTE = "source";
	final static public String EDGE_TARGET_ATTRIBUTE = "target";
}

/*
 * Static accessors for user preferences stored under the view/node child of this package's user
 * Preferences node. Each getter passes its own default, so an absent key yields that default.
 * clearPrefs resets by writing the defaults back rather than removing keys. Several integer
 * settings are bitmasks built from LabelMapper field codes.
 */
package net.belvetor.hierarchyEditor.util;

import java.util.prefs.Preferences;

public class Settings {

	private static final String NODE_LABEL_FIELD = "NodeLabelType";  // node label attribute type as labelType int
	private static final String NODE_TOOLTIP_FIELDS = "NodeTooltipType";  // node tooltip label attribute
	private static final String NODE_LABEL_LENGTH = "NodeLabelLength";  // max length of node label as an integer
	private static final String LAYOUT_TYPE = "layoutType";  // String label of display style
	private static final String ONTOLOGY_SEARCH_FIELDS = "ontologySearchFields";  // fields to search as bitmasks 
	private static final String TABLE_COLUMN_FIELDS = "tableColumnFields";  // fields to display as columns as bitmasks
	private static final String UNDO_STACK_SIZE = "undoStackSize";  // size for event stack 

	
	// General preference information
	public static final String NODE_PREF_PATH = "view/node";
	public static final String NODE_LABEL_LENGTH_DESC = "Maximum Length of Node Label";
	public static final String NODE_LABEL_FIELD_DESC = "Field Used as Node Label";
	public static final String LAYOUT_TYPE_DESC = "Graph Display Layout";  // String label of display style

	// default label length
	public static final int NODE_LABEL_LENGTH_DEFAULT = -1;  // max length of node label as an integer

 	public static void setMaxNodeLength(int maxLength)
	{
		// No range check is made: any int is stored, including zero or negatives.
		getPref().putInt(NODE_LABEL_LENGTH,maxLength);		
	}
		
	public static int  getMaxNodeLength()
	{
		// The default -1 equals NODE_LABEL_LENGTH_DEFAULT, and this literal and the one in
		// clearPrefs must be kept equal to it.
		return(getPref().getInt(NODE_LABEL_LENGTH,-1));		
	}
	
	public static void setNodeLabelField(Integer nodeLabelField) {
		getPref().putInt(NODE_LABEL_FIELD, nodeLabelField);
	}
	
	public static Integer getNodeLabelField() {
		// The default 8 is the Abbreviation field code in LabelMapper.
		return(getPref().getInt(NODE_LABEL_FIELD,8));
	}

	public static void setNodeTooltipFields(int fields) {
		getPref().putInt(NODE_TOOLTIP_FIELDS, fields);
	}
	
	public static int getNodeTooltipFields() {
		// The default 4 is the Name field code, so by default the tooltip mask selects only the
		// name.
		return(getPref().getInt(NODE_TOOLTIP_FIELDS,4));
	}
	
 	public static void setLayoutType(String type)
	{
		getPref().put(LAYOUT_TYPE,type);		
	}
		
	public static String  getLayoutType()
	{
		return(getPref().get(LAYOUT_TYPE,"JTree"));		
	}
	
	private static final String NODE_COLLAPSE = "nodeCollapse";
	private static final boolean NODE_COLLAPSE_DEFAULT = false;
	
	public static void setNodeCollapse(boolean b) {
		getPref().putBoolean(NODE_COLLAPSE, b);
	}
	
	public static boolean getNodeCollapse() {
		return(getPref().getBoolean(NODE_COLLAPSE,NODE_COLLAPSE_DEFAULT));
	}

	private static final String ORIENTATION = "orientation";
	  	
	public static void setOrientation(int orient) {
		getPref().putInt(ORIENTATION, orient);
	}
	
	public static int getOrientation() {
		return(getPref().getInt(ORIENTATION,2));
	}
	
	/**
	 * Zero has no bits set, so (labelField & 0) is 0 for every field and
	 * IlfUtil.getLabelArray(int) returns null for this default.
	 */
	private static final int ONTOLOGY_SEARCH_FIELDS_DEFAULT = 0;
	
	public static void setOntologySearchFields(int fields) {
		getPref().putInt(ONTOLOGY_SEARCH_FIELDS,fields);
	}
		
	public static int  getOntologySearchFields() {
		return(getPref().getInt(ONTOLOGY_SEARCH_FIELDS,ONTOLOGY_SEARCH_FIELDS_DEFAULT));		
	}
	
	/**
	 * -1 has all bits set, so every field code passes the mask test; for example, -1 & 16 is 16,
	 * which selects all six fields.
	 */
	private static final int TABLE_COLUMN_FIELDS_DEFAULT = -1;
	
	public static void setTableColumnFields(int fields) {
		getPref().putInt(TABLE_COLUMN_FIELDS,fields);
	}
		
	public static int  getTableColumnFields() {
		return(getPref().getInt(TABLE_COLUMN_FIELDS,TABLE_COLUMN_FIELDS_DEFAULT));		
	}
	
	private static final int UNDO_STACK_SIZE_DEFAULT = 100;
	
	public static void setUndoStackSize(int size) {
		getPref().putInt(UNDO_STACK_SIZE,size);
	}
		
	public static int  getUndoStackSize() {
		return(getPref().getInt(UNDO_STACK_SIZE,UNDO_STACK_SIZE_DEFAULT));		
	}	
	
	
	
	/**
	 * Each default is written explicitly, so a setting added to this class must also be added here
	 * for it to be reset.
	 */
	public static void clearPrefs()
	{
		Preferences pref = getPref();
		
		pref.putInt(NODE_LABEL_LENGTH,-1);
		pref.putInt(NODE_LABEL_FIELD, 8);
		pref.putInt(NODE_TOOLTIP_FIELDS, 4);
		pref.put(LAYOUT_TYPE,"JTree");
		pref.putBoolean(NODE_COLLAPSE, false);
		pref.putInt(ORIENTATION,2);
		pref.putInt(ONTOLOGY_SEARCH_FIELDS,ONTOLOGY_SEARCH_FIELDS_DEFAULT);
		pref.putInt(TABLE_COLUMN_FIELDS,TABLE_COLUMN_FIELDS_DEFAULT);
		pref.putInt(UNDO_STACK_SIZE,UNDO_STACK_SIZE_DEFAULT);
	}
	
	public static Preferences getPref()
	{
		// Each accessor calls this afresh, and node() with a relative path creates the view/node
		// child on first use.
		Preferences pref = Preferences.userNodeForPackage(Settings.class);
		pref = pref.node(NODE_PREF_PATH);
		return pref;
	}
}

/*
 * Collects parsed OBO stanzas, grouped by stanza type and keyed by their id text, and turns the
 * Term stanzas into an undirected prefuse Graph. Each accepted stanza adds its tag names to a
 * shared set, which later becomes the node columns, and adds an empty edge table for each new
 * relation name. buildGraph must run after every stanza has been added. It builds the node schema
 * from the collected tag names, adds one node row per term, and fills the edge tables through an
 * index on the integer id column. It then picks one of those tables as the graph's edge table.
 */
package net.belvetor.mbat.plugins.prefusecommon.io;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import prefuse.data.Graph;
import prefuse.data.Schema;
import prefuse.data.Table;
import prefuse.data.io.DataIOException;
import prefuse.data.util.Index;

public class OBOGraphBuilder 
{
	
	/**
	 * Outer key is the stanza type exactly as written in brackets, inner key is the id tag's
	 * string data, so ids need only be unique within one type.
	 */
	private HashMap<String, HashMap<String, OBOStanza>> stanzaMap;
	/**
	 * Union of tag names from all accepted stanzas of every type, not just terms; each name except
	 * id, name and is_a becomes a String node column.
	 */
	private HashSet<String> termTagNameSet;
	/**
	 * One edge table per relation name; tables are created empty by addStanza and filled only in
	 * buildGraph.
	 */
	private HashMap<String, Table> relationNameMap;
	/**
	 * Source and target hold integer OBO ids, not row numbers; the Graph is built with the id
	 * column as node key so these values resolve to nodes.
	 */
	private Schema edgeSchema;
	
	public OBOGraphBuilder()
	{
		stanzaMap = new HashMap<String, HashMap<String,OBOStanza>> ();
		termTagNameSet = new HashSet<String> ();
		relationNameMap = new HashMap<String, Table> ();
		edgeSchema = new Schema();
		edgeSchema.addColumn(Graph.DEFAULT_SOURCE_KEY, int.class);
		edgeSchema.addColumn(Graph.DEFAULT_TARGET_KEY, int.class);
		return;
	}
	
	/**
	 * Rejects, with a warning and a false result, any stanza that lacks an id or name tag or
	 * repeats an id already stored for its type; the first stanza with a given id wins. Relation
	 * and tag names are registered only for stanzas that pass these checks.
	 */
	public boolean addStanza (OBOStanza stanza, int stanzaLine)
	{
		
		if (stanza.getTag(OBOStanza.TAG_ID) == null) {
			System.err.println("OBOReader Warning: Stanza at line " +stanzaLine +" contains no ID.  Skipping.");
			return false;
		}
			
		if (stanza.getTag(OBOStanza.TAG_NAME) == null) {
			System.err.println("OBOReader Warning: Stanza at line " +stanzaLine +" contains no name.  Skipping.");
			return false;
		}
			
		final String stanzaType = stanza.getType();
		if (stanzaMap.containsKey(stanzaType)) {
			HashMap<String, OBOStanza> typeMap = stanzaMap.get(stanzaType);
			if (typeMap.containsKey(stanza.getTag(OBOStanza.TAG_ID).getStrData())) {
				System.err.println("OBOReader Warning: skipping duplicate stanza ID:  " + 
						stanza.getTag(OBOStanza.TAG_NAME).getStrData() + " at line: " + stanzaLine);
				return false;
			}
			typeMap.put(stanza.getTag(OBOStanza.TAG_ID).getStrData(), stanza);
		} else {
			// The type check runs only when a type is seen for the first time, so an unknown type
			// warns once and its stanzas are still stored.
			if (!checkStanzaType(stanzaType)) {
				System.err.println("OBOReader Warning: unrecognized stanza type at line: " + stanzaLine);
			}
			HashMap<String, OBOStanza> typeMap = new HashMap <String, OBOStanza> ();
			typeMap.put(stanza.getTag(OBOStanza.TAG_ID).getStrData(), stanza);
			stanzaMap.put(stanzaType, typeMap);
		}
		
		final String[] relationTypes = stanza.getRelationTypes();
		if (relationTypes != null) {
			checkRelationTypes(stanza.getRelationTypes());
		}
		final String[] tagNames = stanza.getTagTypes();
		if (tagNames != null) {
			checkStanzaTagNames(tagNames);
		}
		
		return true;
	}
	
	private void checkRelationTypes (String[] types)
	{
		// A table is created only on the first sighting of a name, so later stanzas with the same
		// relation share one table.
		for (String type : types) {
			if (!relationNameMap.containsKey(type)) {
				Table edgeTable = edgeSchema.instantiate();
				relationNameMap.put(type, edgeTable);
			}
		}
		
		return;
	}
	
	private void checkStanzaTagNames (String[] tagNames)
	{
		termTagNameSet.addAll(Arrays.asList(tagNames));
		return;
	}
	
	private boolean checkStanzaType (String s)
	{
		// Comparison is case-insensitive against the three known stanza types.
		if (s.equalsIgnoreCase(OBOStanza.TYPE_TERM)) {
			return true;
		}
		if (s.equalsIgnoreCase(OBOStanza.TYPE_INSTANCE)) {
			return true;
		}
		if (s.equalsIgnoreCase(OBOStanza.TYPE_TYPEDIF)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Throws DataIOException when no id or name tag name was collected, but returns null when
	 * there are no Term stanzas or no relations at all.
	 */
	public Graph buildGraph() throws DataIOException
	{	
		boolean isDirected = false;
		boolean idColumnFound = false;
		boolean nameColumnFound = false;
		Schema nodeSchema = new Schema();
		for (String columnName : termTagNameSet) {
			// id & name columns get their own fixed names and types
			if (columnName.equalsIgnoreCase(OBOStanza.TAG_ID)) {
				// Stored as int because OBO ids are reduced to the number after the colon, so
				// "HBP:0000264" becomes 264.
				nodeSchema.addColumn(OBOStanza.TAG_ID, int.class);
				idColumnFound = true;
				continue;
			}
			if (columnName.equalsIgnoreCase(OBOStanza.TAG_NAME)) {
				nodeSchema.addColumn(OBOStanza.TAG_NAME, String.class);
				nameColumnFound = true;
				continue;
			}
			// don't create columns for "is_a" tags since these represent edges, not node info
			if (columnName.equalsIgnoreCase(OBOStanza.TAG_IS_A)) {
				continue;
			}
				
			nodeSchema.addColumn(columnName, String.class);
		}
		
		// make sure OBO file includes ID & name fields
		if (!idColumnFound) {
			throw new DataIOException("No term id column found among node column names");
		}
		
		if (!nameColumnFound) {
			throw new DataIOException("No term name column found among node column names");
		}
		
		// Columns added for every node; abbreviation is filled in addStanzaNode, while color is
		// left at its default here.
		nodeSchema.addColumn("color", int.class);
		nodeSchema.addColumn("abbreviation", String.class);
		final HashMap<String, OBOStanza> termMap = stanzaMap.get(OBOStanza.TYPE_TERM);
		if (termMap == null || termMap.size() == 0) {
			System.err.println("No OBO \"term\" stanzas found.  Null graph.");
			return null;
		}
		Table nodes = nodeSchema.instantiate();
		// Top terms (no is_a nor other relation) come first: the viewers root the tree at the
		// first node.
		final LinkedList<OBOStanza> termStanzaList = new LinkedList<OBOStanza>();
		// Stanzas without relations are pushed to the front, so they appear in reverse of the
		// HashMap's unspecified iteration order.
		for (OBOStanza stanza : termMap.values()) {
			if (stanza.getRelationTypes() == null) {
				termStanzaList.addFirst(stanza);
			} else {
				termStanzaList.addLast(stanza);
			}
		}
		// add each node
		for (OBOStanza stanza : termStanzaList) {
			addStanzaNode(stanza, nodes);
		}
		// Nodes whose id could not be parsed have no row, so lookups of them in this index miss
		// and their edges are dropped.
		final Index nodeIDIndex = nodes.index("id");
		// add edges to graph
		for (OBOStanza stanza : termStanzaList) {
			addStanzaEdges(stanza, nodeIDIndex);
		}
		// default edge table is the "is_a" relation if present, otherwise the first relation found
		Table defEdgeTable;
		if (relationNameMap.containsKey(OBOStanza.TAG_IS_A)) {
			String defEdgeType = OBOStanza.TAG_IS_A;
			defEdgeTable = relationNameMap.get(defEdgeType);	
		} else {
			// Without is_a, HashMap key order is unspecified, so which relation becomes the
			// default edge table is arbitrary.
			Iterator it = relationNameMap.keySet().iterator();
			if (!it.hasNext()) {
				System.err.println("No valid OBO relations found.  Null graph.");
				return null;
			}
			String defEdgeType = (String) it.next();
			defEdgeTable = relationNameMap.get(defEdgeType);
		}
		Graph graph = new Graph(nodes, defEdgeTable, 
				isDirected, OBOStanza.TAG_ID,
				Graph.DEFAULT_SOURCE_KEY, Graph.DEFAULT_TARGET_KEY);
		return graph;
	}
	
	/**
	 * Returns false and adds no row when the id tag is missing or its text after the colon is not
	 * an integer. Other columns get the tag's string data, and columns whose tag is absent keep
	 * their default value.
	 */
	private boolean addStanzaNode (OBOStanza stanza, Table nodes)
	{
		int id;
		String nameStr;
		OBOTag tag;
		
		tag = stanza.getTag(OBOStanza.TAG_ID);
		if (tag == null) {
			return false;
		}
		try {
			id = tag.getIntData();
		} catch (NumberFormatException nfe) {
			System.err.println("Warning: error parsing id field for node \"" + tag.getStrData() + "\".  Skipping node.");
			return false;
		}
		
		tag = stanza.getTag(OBOStanza.TAG_NAME);
		if (tag == null) {
			return false;
		}
		nameStr = tag.getStrData();
		final int rowIndex = nodes.addRow();
		
		nodes.setInt(rowIndex, OBOStanza.TAG_ID, id);
		nodes.setString(rowIndex, OBOStanza.TAG_NAME, nameStr);
		
		String abbrevStr = nameStr;
		final int maxAbbrevLen = 10;
		// Names longer than ten characters are cut, e.g. "white matter rostral aspect" becomes
		// "white matt".
		if( nameStr.length() > maxAbbrevLen) {
			abbrevStr = nameStr.substring(0, maxAbbrevLen);
		}
		nodes.setString (rowIndex, "abbreviation", abbrevStr);
			
		for (String columnName : termTagNameSet) {
			// skip name & id columns since they are already handled
			if (columnName.equalsIgnoreCase(OBOStanza.TAG_ID)) {
				continue;
			}
			if (columnName.equalsIgnoreCase(OBOStanza.TAG_NAME)) {
				continue;
			}
			// no columns exist for "is_a" tags since these represent edges, not node info
			if (columnName.equalsIgnoreCase(OBOStanza.TAG_IS_A)) {
				continue;
			}
			
			// Lookup is by exact tag name, which matches because column names came from the same
			// tag names.
			tag = stanza.getTag(columnName);
			if (tag == null) {
				continue;
			}
			
			nodes.setString(rowIndex, columnName, tag.getStrData());
		}
		return true;
	}
	
	/**
	 * Walks every known relation name, not just this stanza's own, and returns true only if at
	 * least one edge row was added.
	 */
	private boolean addStanzaEdges (OBOStanza stanza, Index nodeIDIndex)
	{
		int sourceID, targetID;
		OBOTag sourceTag;
		boolean success = false;
		
		sourceTag = stanza.getTag(OBOStanza.TAG_ID);
		if (sourceTag == null) {
			return success;
		}
		try {
			sourceID = sourceTag.getIntData();
		} catch (NumberFormatException nfe) {
			System.err.println("Warning: error parsing id field for node \"" + 
					sourceTag.getStrData() + "\".  Unable to add edge data for this node.");
			return false;
		}
		
		for (String relationName : relationNameMap.keySet()) {
			Vector<OBOTag> tags = stanza.getRelationList(relationName);
			if (tags == null) {
				continue;
			}
			for (OBOTag tag : tags) {
				try {
					// The target is reduced the same way as node ids, e.g. "HBP:0000055" becomes
					// 55.
					targetID = tag.getIntData();
				} catch (NumberFormatException nfe) {
					System.err.println("Warning: error parsing node relation \"" + relationName + 
							"\" field: \"" + tag.getStrData() + "\".  Omitting graph edge.");
					continue;
				}
				// A lookup miss comes back as Integer.MIN_VALUE, so edges pointing to unknown or
				// skipped nodes are not added.
				if (nodeIDIndex.get(targetID) == Integer.MIN_VALUE) {
					System.err.println("Warning: node relation target ID: \"" + targetID + 
							"\" not found in node index.");
					System.err.println("     Omitting graph edge with source ID: \"" + sourceID);
					continue;
				}
				// The edge runs from the parent (the relation's target) to the term, so that a
				// node's out-neighbours are its children, as the viewers walk them.
				Table edgeTable = relationNameMap.get(relationName);
				final int rowIndexPos = edgeTable.addRow();
				edgeTable.setInt(rowIndexPos, Graph.DEFAULT_SOURCE_KEY, targetID);
				edgeTable.setInt(rowIndexPos, Graph.DEFAULT_TARGET_KEY, sourceID);
				success = true;
			}
		}
		return success;
	}

}

/*
 * Holds one bracketed OBO block: its type, plain tags keyed by exact tag name, and relations
 * grouped by relation name with each target kept in order. The reader fills it line by line, and
 * the graph builder later reads the id, name, tag names and relation lists back.
 */
package net.belvetor.mbat.plugins.prefusecommon.io;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

public class OBOStanza 
{
	public static final String TYPE_TERM = "Term";
	public static final String TYPE_TYPEDIF = "Typedef";
	public static final String TYPE_INSTANCE = "Instance";
	public static final String TAG_NAME = "name";
	public static final String TAG_ID = "id";
	public static final String TAG_IS_A = "is_a";
	
	private String idStr;
	private String stanzaType;
	private String name;
	private HashMap<String, Vector<OBOTag>> relationMap;
	private HashMap<String, OBOTag> tagMap;
	
	public OBOStanza(String type)
	{
		stanzaType = type;
		relationMap = new HashMap<String, Vector<OBOTag>> ();
		tagMap = new HashMap<String, OBOTag> ();
		name = null;
		idStr = null;
		return;
	}
	
	public void setName (String name)
	{
		this.name = name;
		return;
	}
	
	public String getType ()
	{
		return stanzaType;
	}
	
	/**
	 * The map keeps only the last tag per exact name, so repeated lines such as several synonyms
	 * leave just the final one. The duplicate name/id warnings match case-insensitively, while map
	 * keys keep the original case.
	 */
	public void addTag (String tagName, String data, String comment, int lineNumber)
	{
		if (tagName.equalsIgnoreCase(OBOStanza.TAG_NAME)) {
			if (name != null) {
				System.err.println("OBO Warning: multiple name tags in stanza at line: " + lineNumber);
			}
			name = data;
		} else if (tagName.equalsIgnoreCase(OBOStanza.TAG_ID)) {
			if (idStr != null) {
				System.err.println("OBO Warning: multiple id tags in stanza at line: " + lineNumber);
			}
			idStr = data;
		}
		tagMap.put(tagName, new OBOTag(tagName, data, comment));
		return;
	}
	
	public OBOTag getTag (String name)
	{
		return tagMap.get(name);
	}
	
	/**
	 * Returns null rather than an empty array when no tags were added; the graph builder checks
	 * for null.
	 */
	public String[] getTagTypes()
	{
		final int size = tagMap.size();
		if (size > 0) {
			return tagMap.keySet().toArray(new String[size]);
		}
		return null;
	}
	
	/**
	 * Relation lists grow in insertion order, so every target of a repeated relation is kept.
	 */
	public void addRelation (String typeName, String targetIDStr, String comment)
	{
		final OBOTag relation = new OBOTag(typeName, targetIDStr, comment);
	
		Vector<OBOTag> relationList;
		if (relationMap.containsKey(typeName)) {
			relationList = relationMap.get(typeName);
		} else {
			relationList = new Vector<OBOTag> ();
			relationMap.put(typeName, relationList);
		}
		relationList.add(relation);
		return;
	}
	
	public Vector<OBOTag> getRelationList (String typeName)
	{
		if (relationMap.containsKey(typeName)) {
			return relationMap.get(typeName);
		}
		return null;
	}
	
	/**
	 * Returns null when the stanza has no relations, which buildGraph treats as a top term.
	 */
	public String[] getRelationTypes ()
	{
		final int size = relationMap.size();
		if (size > 0) {
			return relationMap.keySet().toArray(new String[size]);
		}
		return null;
	}
	
	// =========== test methods
	
	void printInfo()
	{
		Formatter formatter = new Formatter(System.out);
		formatter.format("Stanza Info (id: %15s  type: %10s  name: %s)\n", idStr, stanzaType, name);
		
		Set<String> keys = relationMap.keySet();
		for (String relationType : keys) {
			Vector<OBOTag> tagList = relationMap.get (relationType);
			formatter.format("            relation: %15s  entry count: %d\n", relationType, tagList.size());
		}	
	}
}

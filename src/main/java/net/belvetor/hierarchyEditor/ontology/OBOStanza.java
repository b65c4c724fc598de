/*
 * Holds one parsed ontology stanza: its type, the file it came from, and its tags and relations,
 * each grouped by name into a map of lists. Tags arrive through addTag, which also takes the first
 * id tag as the stanza's OBOID and the last name tag as its name, while relations arrive through
 * addRelation. Lookups hand back the stored lists themselves, or null when nothing was added under
 * the asked name.
 */
package net.belvetor.hierarchyEditor.ontology;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;
import net.belvetor.mbat.plugins.prefusecommon.io.OBOTag;

/**
 * An ontology term stanza
 */
public class OBOStanza 
{
	public static final String TYPE_TERM = "Term";
	
	
	public static final String TAG_NAME = "name";
	public static final String TAG_ID = "id";
	
	private OBOID id;
	private String stanzaType;
	private String stanzaName;
	private File file;
	
	/**
	 * Relation type name to its targets in the order they were added; each OBOTag carries the
	 * target ID string as its data.
	 */
	private HashMap<String,Vector<OBOTag>>relationMap;
	
	/**
	 * Tag name, keyed exactly as passed to addTag, to every tag kept under that name, including
	 * name tags and the first id tag.
	 */
	private HashMap<String,Vector<OBOTag>>tagMap;
	
	public OBOStanza(String stanzaType, File file)
	{
		this.stanzaType = stanzaType;	
		
		this.file = file;
		relationMap = new HashMap<String,Vector<OBOTag>>();
		tagMap = new HashMap<String,Vector<OBOTag>>();		
		// Name and id stay null until addTag sees those tags, so getName and getOBOID return null
		// for a stanza that lacks them.
		this.stanzaName = null;
		this.id = null;
	}


	public String getName()
	{
		return stanzaName;
	}
	
	/**
	 * @return The file that this stanza was read from
	 */
	public File getFile()
	{
		return file;
	}
	
	/**
	 * @return The file name of the file that this stanza was read from
	 */
	public String getFileName()
	{
		return file.getName();
	}
	
	/**
	 * @return The path for the file that this stanza was read from
	 */
	public String getFilePath()
	{
		return file.getAbsolutePath();
	}
	
	public String getType()
	{
		return stanzaType;
	}
	
	public OBOID getOBOID()
	{
		return id;
	}
	
	public void addTag(String tagName, String data, String comment, int lineNumber)
	{
		// Matching ignores case, so "Name" also counts; a later name replaces the earlier one
		// after a warning, and both are still stored in tagMap.
		if (tagName.equalsIgnoreCase(TAG_NAME))
		{
			if (stanzaName != null)
			{
				System.err.println("OBO Warning: multiple name tags in stanza at line: " + lineNumber);;
			}
			stanzaName = data;
		}
		else if (tagName.equalsIgnoreCase(TAG_ID))
		{
			// Only the first id builds the OBOID; a repeat returns early, so unlike a repeated
			// name it never reaches tagMap.
			if (id == null)
			{
				id = new OBOID(data);	
			}
			else
			{
				System.err.println("OBO Warning: multiple id tags in stanza at line: " + lineNumber);;
				return;
			}			
		}
		
		
		OBOTag tag = new OBOTag(tagName, data, comment);
		// The list for a tag name is created on the first tag with that name, so every key in
		// tagMap maps to a non-empty list.
		Vector<OBOTag> tagList = tagMap.get(tagName);
		if (tagList == null)
		{
			tagList = new Vector<OBOTag>();
			tagMap.put(tagName, tagList);
		}
		
		tagList.add(tag);	
	}
	
	public Vector<OBOTag> getTaglist(String typeName)
	{
		return tagMap.get(typeName);
		
	}
	
	public Collection<String> getTagTypeNames()
	{
		return tagMap.keySet();
	}
	
	public void addRelation(String typeName, String targetIDStr, String comment)
	{
		OBOTag relation = new OBOTag(typeName, targetIDStr, comment);
		
		Vector<OBOTag> relationList = null;
		if (relationMap.containsKey(typeName))
		{
			relationList = relationMap.get(typeName);
		}
		else
		{
			relationList = new Vector<OBOTag>();
			relationMap.put(typeName, relationList);
		}
		
		relationList.add(relation);
	}
	
	public Vector<OBOTag> getRelationList(String typeName)
	{
		if (relationMap.containsKey(typeName))
		{
			return relationMap.get(typeName);
		}
		
		return null;
	}
	
	public String[] getRelationTypes()
	{
		int size = relationMap.size();
		
		// With no relations this returns null rather than an empty array, so callers must check
		// before iterating.
		if (size > 0)
		{
			return relationMap.keySet().toArray(new String[size]);
		}
		
		
		return null;
	}
}

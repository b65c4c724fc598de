/*
 * Maps the six node fields between display label, attribute name and integer field code. Two
 * lookup maps are filled from the same LabelInfo objects, one keyed by field code and one by
 * label. A separate fixed array gives the label display order.
 */
package net.belvetor.hierarchyEditor.util;

import java.util.HashMap;

public class LabelMapper {
	
	private final HashMap<Integer,LabelInfo> fieldMap;
	private final HashMap<String,LabelInfo> labelMap;

	private final String[] labelArray;
	
	public LabelMapper()
	{
		fieldMap = new HashMap<Integer,LabelInfo>();
		labelMap = new HashMap<String,LabelInfo>();
		
		// Field codes are distinct powers of two, so they can be combined into bitmasks; IlfUtil
		// tests them with (labelField & fields) != 0.
		LabelInfo info = new LabelInfo("Label ID","id",1);
		fieldMap.put(info.field, info);
		labelMap.put(info.label, info);
		
		info = new LabelInfo("Name","name",4);
		fieldMap.put(info.field, info);
		labelMap.put(info.label, info);
		
		info = new LabelInfo("Abbreviation","abbreviation",8);
		fieldMap.put(info.field, info);
		labelMap.put(info.label, info);
		
		info = new LabelInfo("Description","description",16);
		fieldMap.put(info.field, info);
		labelMap.put(info.label, info);
		
		info = new LabelInfo("Color","color",32);
		fieldMap.put(info.field, info);
		labelMap.put(info.label, info);
	
		info = new LabelInfo("Ontology ID","oboid",2);
		fieldMap.put(info.field, info);
		labelMap.put(info.label, info);
	

		// create array of labels in the order preferred for displaying to user
		labelArray = new String[]
                        {"Label ID","Abbreviation","Name","Description","Color","Ontology ID"};
		
	}
	
	/**
	 * An unknown label makes labelMap.get return null, and this line then throws
	 * NullPointerException.
	 */
	public Integer getFieldFromLabel(String label)
	{
		return labelMap.get(label).field;
	}
	
	public String getAttributeFromField(Integer field)
	{
		return fieldMap.get(field).attribute;
	}	
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public String[] getLabelArray()
	{
		return(labelArray);
		
	}
	
	private class LabelInfo {
		String label;
		String attribute;
		Integer field;
		LabelInfo(String label, String attribute, Integer field)
		{
			this.label = label;
			this.attribute = attribute;
			this.field = field;
		}
	}

}

package net.belvetor.hierarchyEditor.util;

import edu.ucla.loni.map.graph_io.Annotation;

import java.awt.Color;
import java.io.File;
import java.util.Collection;
import java.util.Formatter;
import java.util.Vector;

import net.belvetor.hierarchyEditor.GraphNode;

import prefuse.data.Graph;
import prefuse.data.Table;
import prefuse.data.Tuple;
import prefuse.data.column.ColumnMetadata;

/** commonly used functions used throughout the program **/

public class IlfUtil 
{
	private static LabelMapper labelMapper;

	/* get maximum id value for a list of nodes */
	public static Integer getMaximumID(Collection<GraphNode> nodeList) {
		// Starts at MIN_VALUE so that an empty list returns null; a node whose ID is itself
		// MIN_VALUE is also treated as absent.
		Integer max = Integer.MIN_VALUE;
		for (GraphNode node : nodeList)
		{
			if (node.getID() > max)
				max = node.getID();
		}
		if (max > Integer.MIN_VALUE)
			return max;
		else
			return null;		
	}
	
	/* get maximum id value for a graph */
	public static Integer getMaximumID(Graph graph) {
		Table nodeTable = graph.getNodeTable();
		ColumnMetadata metadata = new ColumnMetadata(nodeTable,"id");
		
		// get maximum id value 
		int row = metadata.getMaximumRow();
		
		// obtain this row
		Tuple tuple = nodeTable.getTuple(row);
		// Reads column index 1 of the row that holds the maximum id, so it depends on the node
		// table's column order.
		return tuple.getInt(1);
	}
	
	
	/** returns colors as an RGB hex string #AABBCC **/
	public static String ColortoXML(Color c)
	{
		// No zero padding is added, so pure blue becomes "#ff" rather than "#0000ff".
		return("#" + Integer.toHexString(getRGB(c)));
	}

	/** returns colors as a decimal string r=R, g=G, b=B **/
	public static String ColortoRGBText(Color c)
	{
		return("r=" + c.getRed() + ", g=" + c.getGreen() + ", b=" + c.getBlue());
	}
	

	/** converts XML color values (with prepended #) to color objects */
	public static Color XMLtoColor(String s)
	{
		if (s.startsWith("#"))
			return new Color(Integer.parseInt(s.substring(1),16));
		else
			return new Color(Integer.parseInt(s,16));			
	}		

	public static String ColortoC(Color c)
	{
		String sColor = Integer.toHexString(getRGB(c));
		// Pads to six hex digits, so pure blue becomes "0x0000ff".
		for (int i = 6-sColor.length(); i > 0; i--)
			sColor = "0" + sColor;
		sColor = "0x" + sColor;
		return sColor;
	}		

	 
	 /** get an integer color value from RGB color */
	private static int getRGB(Color c)
	{
	    // Masks out the alpha byte so only the 24 RGB bits remain.
	    return c.getRGB() & 0xFFFFFF;
	}	 

	public static void printNodeList(Collection<GraphNode> nodeList)
	{
		Formatter format = new Formatter(System.out);
		
		System.out.println("NODE LIST: " + "\n");
		format.format("%7s %17s %9s     %s\n\n", "ID", "Abbrev", "ParentID", "Child List");

		for (GraphNode node : nodeList)
		{
			String childListStr = "";
			java.util.Vector<Integer> childList = node.getChildIDList();
			
			if (childList != null)
			{
				for (Integer id : childList)
				{
					childListStr += " " + Integer.toString(id);
				}
			}
			format.format(" %5d %18s  %8d    %s\n", node.getID(), node.getAbbreviation(), node.getParentID(), childListStr);		
			
		}
	}
	
	/** get filename extension, skipping a trailing .xml if another extension precedes it */
	public static String getFilenameExtension(File file) { 
		String name = file.getName();
		int index = name.lastIndexOf("."); 
		String subString = null;
		if (index != -1)
		{
			subString = name.substring(index+1);
			
			// check if we have use format of name.xxx.xml
			if (subString.equalsIgnoreCase("xml") && index > 0) {
				// For "atlas.ilf.xml" this returns "ilf.xml", since the substring runs to the end
				// of the name.
				int index2 = name.lastIndexOf(".",index-1);
				if (index2 != -1) {  // display the first extension not xml
					subString = name.substring(index2+1);
				}
			}
		}
		
		return(subString);
	}	
	
	/** get filename without file path */
	public static String getFileName(String absFilePath) {
		String separator = System.getProperty("file.separator");
		int pos = absFilePath.lastIndexOf(separator);		
		// If no separator is found, pos is -1 and the whole string is returned.
		return(absFilePath.substring(pos+1));
	}	
	
	/** checks if the String "idStr" is an integer */
	public static boolean isValidIDString(String idStr) {
		// No length limit is enforced, so a true result does not guarantee that
		// Integer.parseInt will succeed.
		if (idStr.length() == 0)
			return(false);
		for (int counter = idStr.length()- 1; counter >= 0; counter--)
		{
			char aChar = idStr.charAt(counter);
			if ( ! Character.isDigit(aChar) )
			{
				return(false);
			}
		}	
		return(true);		
	}
	
	

	/** get label string for displaying to user **/
	public static String getLabelString(int labelType)
	{
		// Label types are single-bit flags (1 to 32) so they can be combined into the field masks
		// used elsewhere.
		if (labelType == GraphNode.FIELD_ID)
			return("Label ID");
		else if (labelType == GraphNode.FIELD_OBOID)
			return("Ontology ID");
		else if (labelType == GraphNode.FIELD_NAME)
			return("Name");
		else if (labelType == GraphNode.FIELD_ABBREV)
			return("Abbreviation");
		else if (labelType == GraphNode.FIELD_DESC)
			return("Description");
		else if (labelType == GraphNode.FIELD_COLOR)
			return("Color");
		else
		{
			System.err.println("IlfUtil.getLabelAttribute() unrecognized label type: " + labelType);
			return(null);
		}		
	}
	
	
	/** get attribute name for a label type **/
	public static String getLabelAttribute(int labelType)
	{
		if (labelType == GraphNode.FIELD_ID)
			return("id");
		else if (labelType == GraphNode.FIELD_OBOID)
			return("oboid");
		else if (labelType == GraphNode.FIELD_NAME)
			return("name");
		else if (labelType == GraphNode.FIELD_ABBREV)
			return("abbreviation");
		else if (labelType == GraphNode.FIELD_DESC)
			return("description");
		else if (labelType == GraphNode.FIELD_COLOR)
			return("color");
		else
		{
			System.err.println("IlfUtil.getLabelAttribute() unrecognized label type: " + labelType);
			return(null);
		}		
	}
	
	
	public static String[] getLabelArray()
	{
		if (labelMapper == null)
			labelMapper = new LabelMapper();
			
		return(labelMapper.getLabelArray());	
	}
	

	public static String[] getLabelArray(int fields)
	{
		if (labelMapper == null)
			labelMapper = new LabelMapper();
		
		// get labels that match the given field values
		Vector<String> labelList = new Vector<String>();

		for (String label : labelMapper.getLabelArray())
		{
			int labelField = labelMapper.getFieldFromLabel(label);
			// fields is a bitmask; with -1 every label matches, and the output follows the
			// mapper's display order.
			if ((labelField & fields) != 0)
				labelList.add(label);
		}
		
		// Returns null rather than an empty array when nothing matches.
		if (labelList.size() > 0)
			return(labelList.toArray(new String[labelList.size()]));
		
		return(null);
	}

	public static String[] getAttributeArray(int fields)
	{
		if (labelMapper == null)
			labelMapper = new LabelMapper();
		
		// get attributes that match the given field values
		Vector<String> attributeList = new Vector<String>();

		for (String label : labelMapper.getLabelArray())
		{
			int labelField = labelMapper.getFieldFromLabel(label);
			if ((labelField & fields) != 0)
				attributeList.add(labelMapper.getAttributeFromField(labelField));
		}
		
		if (attributeList.size() > 0)
			return(attributeList.toArray(new String[attributeList.size()]));
		
		return(null);
	}
	
	/** get field associated with a label **/
	public static int getLabelField(String labelStr)
	{
		if (labelMapper == null)
			labelMapper = new LabelMapper();
				
		return(labelMapper.getFieldFromLabel(labelStr));
	}		
	
	
	
	/*
	 * wraps HTML tags to attempt to keep lines fewer than a given 
	 * number of characters and creates HTML text
	 * 
	 */
	public static String wrapHTML(String origStr, int wrapLen)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>\n");
		sb.append(wrapInternalHTML(origStr, wrapLen));
		sb.append("</body></html>");
		return(sb.toString());
	}
	
	/*
	 * wraps strings internal to the HTML tags to attempt to keep lines fewer than a given 
	 * number of characters and creates HTML text
	 * 
	 */
	public static String wrapInternalHTML(String origStr, int wrapLen)
	{
		Vector<String> lineList = wrapWords(origStr, wrapLen);
		StringBuffer sb = new StringBuffer();
		for (String line : lineList)
			sb.append(line).append("<br>\n");
		return(sb.toString());
	}

	public static String wrapHTML(Collection<Annotation> annotList)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>\n<dl>\n");

		for (Annotation annot : annotList)
		{
			sb.append("<dt><b>").append(annot.getName()).append("</b></dt>\n");
			
			// Appends each description as a separate paragraph
			sb.append("<dd>");
			// Annotation text is inserted without HTML escaping.
			sb.append(wrapInternalHTML(annot.getText(), 40));
			sb.append("</dd>");
		}
		
		sb.append("</dl>\n</body></html>");
		return(sb.toString());
	}
	
	
	
	/*
	 * wraps lines to attempt to keep line lengths fewer than a given number of characters
	 * 
	 */
	public static Vector<String> wrapWords(String origStr, int wrapLen)
	{
		// A leading space gives an empty first word; it is appended as a lone space.
		String[] words = origStr.split("\\s+");
		StringBuffer line = new StringBuffer();
		Vector<String> lines = new Vector<String>();
			
		for (String word : words)
		{
			// break up continuous string into separate lines if longer than wrapLen
			
			if (word.length() >= wrapLen)
			{
				if (line.length() > 0)
				{
					line.append('\n');
					lines.add(line.toString());
					line.delete(0, line.length());
				}
				if (word.length() != wrapLen)
				{
					// add existing words to lines/lineList in front of word
					if (line.length() > 0)
					{
						line.append('\n');
						lines.add(line.toString());
						line.delete(0, line.length());
					}
					
					// split the word into lines of at most wrapLen characters
					int origLen = word.length();				
					for (int i = 0; i < origLen; i += wrapLen)
					{
						int endPos = Math.min(origLen,i+wrapLen);
						lines.add(word.substring(i,endPos) + " \n");
					}
					if (line.length() > 0)
						line.append(' ');
				}
				else
					lines.add(word+"\n");
					
			}
			else
			{
				// break up lines if string length exceeds wrap length 
				if (line.length() + word.length() >= wrapLen)
				{
					line.append('\n');
					lines.add(line.toString());
					line.delete(0, line.length());
				}
				line.append(word);
				line.append(' ');
			}
		}
		if (line.length() > 0)
			lines.add(line.toString());
		
		return(lines);
	}	   
	  	
}

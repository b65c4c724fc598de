/*
 * Builds small HTML pages for display from ontology objects. The stanza page shows the name and
 * ID, then every other tag type as a definition list with its values comma-separated. The file
 * page shows the file name and each annotation group in the same way. Each value is passed through
 * IlfUtil.wrapInternalHTML with a width of 40. buildHierarchy splits label nodes by whether they
 * carry an OBO ID.
 */
package net.belvetor.hierarchyEditor.ontology;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.util.IlfUtil;
import net.belvetor.mbat.plugins.prefusecommon.io.OBOTag;

/**
 * Utility methods for OBO model objects
 */
public class OBOUtil 
{

	public static String getStanzaHTML(OBOStanza stanza)
	{
		StringBuffer sb = new StringBuffer();		
		
		
		sb.append("<html><body>\n");
		
		sb.append("<p align=\"center\">");
		sb.append(stanza.getName());
		sb.append(" (ID: ");
		// Requires the stanza to have an id tag, since getOBOID is null until addTag sees one.
		sb.append(stanza.getOBOID().toString());
		sb.append(") </p>\n");
		sb.append("<p align=\"left\"><font size=\"3\"\n");	
			
		Collection<String> tagTypes = stanza.getTagTypeNames();
		
		
		if (tagTypes != null)
		{
			sb.append("<dl>\n");
			
			// Tag types come out in HashMap key order, not file order; id and name are skipped
			// because the heading already shows them.
			for (String tagType : tagTypes)
			{
				//we've already displayed these
				if (tagType.equals(OBOStanza.TAG_ID)
					|| tagType.equals(OBOStanza.TAG_NAME))
				{
					continue;
				}
				
				sb.append("<dt><b>");
				sb.append(tagType);
				sb.append("</b></dt><\n");
				sb.append("<dd>");
				
				// addTag only creates a list when it adds to it, so each tag type listed here has
				// at least one value.
				Vector<OBOTag> tagList = stanza.getTaglist(tagType);
				// count holds the separators still to write: for three values it starts at 2, so
				// commas follow the first and second values but not the third.
				int count = tagList.size() - 1;
				
				for (OBOTag tag : tagList)
				{
					sb.append(IlfUtil.wrapInternalHTML(tag.getStrData(), 40));
					
					if (count-- > 0)
					{
						sb.append(", "); //just comma separate for now
					}
				}
				
				sb.append("</dd>");
			}
			
			sb.append("</dl>\n");
			
		}
		
		sb.append("</font></p>");
		sb.append("</body></html>");
		
		return sb.toString();
		
	}
	
	public static String getFileInfoHTML(OBOFileInfo info)
	{
		StringBuffer sb = new StringBuffer();
		
		
		sb.append("<html><body>\n");
		
		sb.append("<b align=\"center\">");
		sb.append(info.getFileName());
		sb.append("</b>\n");
		
		Collection<String> names = info.getAnnotationNames();
		
		// With no annotations the whole list block is left out and the page shows only the file
		// name.
		if (names.size() > 0)
		{
		
			sb.append("<p align=\"left\"><font size=\"3\"\n");	
			sb.append("<dl>\n");
			
			for (String name : names)
			{
				sb.append("<dt><b>");
				sb.append(name);
				sb.append("</b></dt>\n");
				
				sb.append("<dd>");
				
				Collection<Annotation> annotList = info.getAnnotationList(name);
				// Same separator countdown as in getStanzaHTML, so there is no separator after the
				// last annotation.
				int count = annotList.size() - 1;
				
				for (Annotation annot : annotList)
				{
					sb.append(IlfUtil.wrapInternalHTML(annot.getText(), 40));
					if (count-- > 0)
					{
						sb.append(",<b>"); //just comma separate for now
					}
				}
				
				sb.append("</dd>");			
				
			}
			
			
			sb.append("</dl>\n");			
			sb.append("</font></p>");
		}

		
		
		sb.append("</body></html>");
		
		return sb.toString();
	}

	
	/**
	 * Sorts labelNodeList into nodes keyed by the string form of their OBO ID and nodes that have
	 * none.
	 */
	public static Collection<GraphNode> buildHierarchy(Collection<IONode> ontNodeList, 
														   String relationType,
														   Collection<GraphNode> labelNodeList)
	{
		//split the label nodes into those with and without an OBO ID
		HashMap<String, GraphNode> oboIDMap = new HashMap<String, GraphNode>();
		Vector<GraphNode> noOBOIDList = new Vector<GraphNode>();
		
		for (GraphNode node : labelNodeList)
		{
			OBOID oboID = node.getOBOID();
			if (oboID != null)
			{
				// Keyed by the ID string, so two label nodes with the same ID leave only the later
				// one in the map.
				oboIDMap.put(oboID.toString(), node);
			}
			else
			{
				noOBOIDList.add(node);
			}
		}
		
		return null;
	}
}

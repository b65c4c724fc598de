package net.belvetor.hierarchyEditor.io;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import net.belvetor.hierarchyEditor.GraphNode;

/**
 * GraphNode class is optimized to its decribing brain regions.  This adapter
 * translates data in format compatible with generic I/O 
 */
public class IOAdapterNode implements IONode {

	private GraphNode node;
	/**
	 * Built lazily on the first call and then cached, so fields set on the node afterward are not
	 * listed.
	 */
	private Vector<String> attributeTypeList;

	/**
	 * connect to GraphNode
	 * 
	 * @param node data source
	 */
	public IOAdapterNode(GraphNode node) {
		this.node = node;
		attributeTypeList = null;
	}
	
	/**
	 * @return node ID
	 */
	public String getID() {
		// The integer ID is written as a decimal string, e.g. 42 becomes "42".
		return Integer.toString(node.getID());
	}
	
	/**
	 * @return all attribute types available for this node.
	 */
	public Collection<String> getAttributeTypeList() {

		if (attributeTypeList == null) {
			// The node's own annotation types come first, followed by whichever built-in fields
			// are non-null.
			attributeTypeList = new Vector<String>(node.getAnnotationTypeList());
			if (node.getName() != null) {
				attributeTypeList.add("name");
			}
			if (node.getAbbreviation() != null) {
				attributeTypeList.add("abbrev");
			}
			if (node.getDescription() != null) {
				attributeTypeList.add("desc");
			}
			if (node.getOBOID() != null) {
				attributeTypeList.add("oboid");
			}
		}
		return attributeTypeList;
	}
	
	/**
	 * @param attributeType attribute of interest.
	 * 
	 * @return value
	 */
	public String getAttribute(String attributeType) {
		Annotation annot;
		// An annotation whose type is "name", "abbrev", "desc" or "oboid" shadows the matching
		// built-in field.
		annot = node.getAnnotation(attributeType);
		if (annot != null) {
			return annot.getText();
		}
		
		/* the essential attributes are kept on the node itself
		 *  rather than as annotations.
		 */
		if (attributeType.equals("name")) {
			return node.getName();
		}
		if (attributeType.equals("abbrev")) {
			return node.getAbbreviation();
		}
		if (attributeType.equals("desc")) {
			return node.getDescription();
		}
		if (attributeType.equals("oboid")) {
			if (node.getOBOID() != null) {
				return node.getOBOID().toString();
			}
		}
		return null;
	}
	
	/**
	 * @return parent-child nodes available to write.
	 */
	public Collection<String> getRelationTypeList() {
		
		Vector<String> relationTypeList = new Vector<String>();
		if (node.getParentID() != null) {
			relationTypeList.add("parent");
		}
		if (node.getChildCount() > 0) {
			relationTypeList.add("child");
		}
		return relationTypeList;
	}

	/**
	 * @param type parent, child or other type of nodes involved.
	 * 
	 * @return list of node IDs of indicated type.
	 */
	@Override
	public Collection<String> getRelationList(String type) {
		
		List<String> list;
        Vector<String> vList;

		if (type.equals("parent")) {
			if (node.getParentID() != null) {
				// A node has at most one parent. Arrays.asList gives a fixed-size list, so callers
				// must not add to it.
				list = Arrays.asList(Integer.toString(node.getParentID()));
				return list;
			}
		}
		// For unknown types, or "parent" on a root node, an empty vector is returned, never null.
		vList = new Vector<String>();
		if (type.equals("child")) {
			for (Integer childID:node.getChildIDList()) {
				vList.add(Integer.toString(childID));
			}
		}
		return vList;
	}
	
	/**
	 * @return current color (to save along with regions).
	 */
	public Color getColor() {
		return node.getColor();
	}
}

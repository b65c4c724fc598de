package net.belvetor.hierarchyEditor;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;

import java.awt.Color;
import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.util.Settings;

/**
 * Simple data class to represent a graph node.  Node attributes appearing
 * in IndexedListFormat are supported as explicit fields: id, parentID, name,
 * abbreviation, and description.  Other attributes are held as a
 * keyword/annotation collection.  <br><br>
 * The constructor that accepts an IOFormat.IONode object translates nodes
 * coming from an io format reader.
 */
public class GraphNode implements Cloneable, Comparable {
	/**
	 *  Node ID field
	 */
	public final static int FIELD_ID = Constants.ID_FIELD;

	/**
	 *  Node OBO ID field
	 */
	public final static int FIELD_OBOID = Constants.OBOID_FIELD;

	/**
	 *  Node name field
	 */
	public final static int FIELD_NAME = Constants.NAME_FIELD;

	/**
	 *  Node abbreviation field
	 */
	public final static int FIELD_ABBREV = Constants.ABBREV_FIELD;

	/**
	 *  Node description field
	 */
	public final static int FIELD_DESC = Constants.DESC_FIELD;

	/**
	 *  Node color field
	 */
	public final static int FIELD_COLOR = Constants.COLOR_FIELD;

	/**
	 * Node ID -- special for representing all fields (bitwise OR of all field flags)
	 */
	public final static int FIELD_ALL = 63;

	/**
	 * Symbolic null value for node IDs.  Use sparingly, such as for
	 * the parent of the root node.
	 */
	public final static int NULL_ID = Constants.DEFAULT_ROOT_ID;

	/**
	 * Static label settings are shared by every node; each constructor call reloads them from
	 * Settings, overwriting any value set through the static setters.
	 */
	static int LABEL_FIELD;
	static int LABEL_MAX_LENGTH;

	private String name;
	private String abbreviation;
	private String description;
	private Color color;

	/**
	 *  The special ID field name makes it clear that this is the unique, integer
	 *  ID for which no setter is permitted.  ID can only be set through the 
	 *  constructor.
	 */
	private Integer ID;
	private Integer parentID;

	private OBOID oboID;
	
	/**
	 * Map from annotation types to annotation objects.
	 */
	private HashMap<String, Annotation> annotMap;
	
	/**
	 * Children are held as a very simple List of integer IDs of 
	 * the immediate child nodes.
	 */
	private Vector<Integer> childIDList;

	/**
	 *  Makes an empty node of the given ID
	 *
	 *@param  parentID  ID of node's parent
	 *@param  nodeID    ID of node
	 *@param  name      Name of new node
	 *@param  color     Color of new node
	 */
	public GraphNode(Integer parentID, Integer nodeID, String name, Color color) {
		this.parentID = parentID;
		ID = nodeID;
		this.name = name;
		this.color = color;
		description = abbreviation = null;
		childIDList = new Vector<Integer>();
		annotMap = new HashMap<String, Annotation>();
		oboID = null;
		
		// Runs on every construction that goes through this constructor, including copies and
		// clones.
		LABEL_FIELD = Settings.getNodeLabelField();
		LABEL_MAX_LENGTH = Settings.getMaxNodeLength();
	}

	/**
	 * Creates a node from another node, copying its ID, name, color,
	 * abbreviation, description, OBO ID and child ID list.
	 * @param parentID ID of the new node's parent
	 * @param graphNode Model of node from which to create a GraphNode object.
	 */
	public GraphNode(Integer parentID, GraphNode graphNode) {
		// The source node's parent ID is not used; the caller supplies the parent.
		this(parentID, graphNode.getID(), graphNode.name, graphNode.getColor());
		setAbbreviation(graphNode.getAbbreviation());
		setDescription(graphNode.getDescription());
		setOBOID(graphNode.getOBOID());
		// Replaces the list made by the delegated constructor with a copy, so the two nodes do not
		// share one child list. Annotations are not copied here.
		this.childIDList = new Vector<Integer>();
		for (Integer childID : graphNode.getChildIDList())
			this.childIDList.add(childID);
	}
	
	/**
	 * Constructs a graph node from the equivalent IOFormat.IONode node type.
	 * @param ioNode Node to be translated into a graph node.
	 * @throws NodeException Thrown if ID needs to be converted from text to 
	 * integer and that fails.
	 */
	public GraphNode(IONode ioNode) throws NodeException {
		// IO IDs are text and must parse as integers; a non-numeric ID aborts node creation.
		try {
			ID = Integer.parseInt(ioNode.getID());
		} catch (NumberFormatException ex) {
			String msg = "Can't create integer node ID from IO ID \"" +
				ioNode.getID() + "\"";
			throw new NodeException(msg);
		}
		annotMap = new HashMap<String, Annotation>();
		Collection<String> relationTypeList = ioNode.getRelationTypeList();
		if (relationTypeList.contains("parent")) {
			Collection<String> parentIDList = 
				ioNode.getRelationList("parent");
			int size = parentIDList.size();
			// Only the first parent in the collection's iteration order is used; any others are
			// reported and ignored.
			String parentID = parentIDList.toArray(new String[size])[0];
			if (size > 1) {
				System.err.print("Warning.  Multiple parent nodes for node " +
					ioNode.getID());
				System.err.println("Using parent node " + parentID );
			}
			try {
				this.parentID = Integer.parseInt(parentID);
			} catch (NumberFormatException ex) {
				String msg = "Can't create integer parent node ID from IO ID \"" +
					parentID + "\"";
				throw new NodeException(msg);
			}
		}
		childIDList = new Vector<Integer>();
		if (relationTypeList.contains("child")) {
			Collection<String> ioChildIDList = 
				ioNode.getRelationList("child");
			for (String childID : ioChildIDList) {
				try {
					int intID = Integer.parseInt(childID);
					childIDList.add(intID);
				} catch (NumberFormatException ex) {
					String msg = "Can't create integer parent node ID from IO ID \"" +
						childID + "\"";
					throw new NodeException(msg);
				}
			}
		}
		// Recognised attribute names are mapped onto explicit fields; every other attribute
		// becomes an annotation keyed by its type.
		Collection<String> attributeTypeList = ioNode.getAttributeTypeList();
		for (String type : attributeTypeList) {
			String value = ioNode.getAttribute(type);
			if (type.equals("name"))
				this.name = value;
			else if (type.equals("abbrev"))
				this.abbreviation = value;
			else if (type.equals("desc"))
				this.description = value;
			else if (type.equals("oboid"))
				this.oboID = new OBOID(value);
			else 
				this.annotMap.put(type, new Annotation(type, value));
		}
		// A missing color falls back to the default node color.
		this.color = ioNode.getColor();
		if (this.color == null)
			this.color = new Color(Constants.DEFAULT_NODE_COLOR);
	}

	/**
	 *  Gets the name value of the Node
	 *
	 *@return    The name
	 */
	public String getName() {
		return name;
	}


	/**
	 *  Sets the name value of the Node
	 *
	 *@param  name  The name
	 */
	public void setName(String name) {
		this.name = name;
	}


	/**
	 *  Gets the abbreviation value of the Node
	 *
	 *@return    The abbreviation
	 */
	public String getAbbreviation() {
		return abbreviation;
	}


	/**
	 *  Sets the abbreviation value of the Node
	 *
	 *@param  abbrev  The abbreviation
	 */
	public void setAbbreviation(String abbrev) {
		abbreviation = abbrev;
	}


	/**
	 *  Gets the ID value of the Node
	 *
	 *@return    The ID value
	 */
	public Integer getID() {
		return ID;
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public String getDescription() {
		return description;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color c) {
		color = c;
	}

	/**
	 *  Gets the parent ID of the Node
	 *
	 *@return    The parent ID
	 */
	public Integer getParentID() {
		return parentID;
	}


	public void setParentID(Integer parentID) {
		this.parentID = parentID;
	}


	public boolean addChild(Integer ID) {
		if (childIDList.contains(ID))
			return false;
		childIDList.add(ID);
		return true;
	}

	public boolean removeChild(Integer ID) {
		return childIDList.remove(ID);
	}

	/**
	 * Replaces oldID with newID in this node's list of child ID's, keeping
	 * the old ID's position.
	 * @param newID New ID to replace old ID.
	 * @param oldID ID to be replaced by new ID.
	 * @return false if oldID not found, otherwise true.
	 */
	public boolean changeChild(Integer newID, Integer oldID) {
		// The loop does not stop at the first match, so if oldID occurs more than once the last
		// occurrence is replaced.
		int pos = -1;
		for (int i=0; i < childIDList.size(); ++i) {
			if (childIDList.get(i).equals(oldID))
				pos = i;
		}
		if (pos < 0)
			return false;
		// Removing and then inserting at the same index keeps the child's position in the list.
		childIDList.remove(pos);
		childIDList.insertElementAt(newID, pos);
		return true;
	}

	/**
	 * Indexes past the end give null; a negative index is not guarded.
	 */
	public Integer getChildID(int index) {
		if (index < childIDList.size())
			return childIDList.get(index);
		return null;
	}

	/**
	 * Returns the live list, so callers' changes alter this node directly.
	 */
	public Vector<Integer> getChildIDList() {
		return childIDList;
	}

	public int getIndexOfChild(Integer childID) {
		if (childIDList.contains(childID))
			return childIDList.indexOf(childID);
		return -1;
	}

	/**
	 * Returns the number of this node's children
	 */
	public int getChildCount() {
		return childIDList.size();
	}
	
	/**
	 * Add an annotation
	 * @param annot Annotation to add
	 */
	public void addAnnotation(Annotation annot) {
		// A duplicate annotation name is reported and then overwrites the earlier annotation.
		if (annotMap.containsKey(annot.getName())) {
			System.err.println("Warning:  duplicate annotation (" + 
		       annot.getName() + ") for node ID : " + getID() + 
			   " (" + getName() + ")");
		}
		annotMap.put(annot.getName(), annot);
	}
	
	/**
	 * Gets list of annotation types.
	 * @return Collection of annotation names (keys).
	 */
	public Collection<String> getAnnotationTypeList() {
		// The key set is a live view of the map.
		return annotMap.keySet();
	}
	
	/**
	 * Gets node's annotation for the given type.
	 * @param annotType Annotation type
	 * @return Annotation for the given type.
	 */
	public Annotation getAnnotation(String annotType) {
		return annotMap.get(annotType);
	}

	public OBOID getOBOID() {
		return oboID;
	}

	public void setOBOID(OBOID oboID) {
		this.oboID = oboID;
	}

	/**
	 *  Used to set the static field variable which identifies which field
	 *  to use as a node's label when the node is displayed.  Node subclasses
	 *  are invisible to the user, so this display method is not implemented
	 *  as a bean, with property change events, etc.
	 *
	 *@param  newField  The field to use for the label: FIELD_ID,
	 *      FIELD_NAME, FIELD_ABBREV, FIELD_DESC.
	 */
	public static void setNodeLabelField(int newField) {
		LABEL_FIELD = newField;
	}


	/**
	 *  Used to set the maximum length of the label when the node is displayed.
	 *  
	 *
	 *@param  newLength  The maximum length.  
	 */
	public static void setMaxNodeLabelLength(int newLength) {
		LABEL_MAX_LENGTH = newLength;
	}
	
	
	/**
	 *  Gets the current Node Label field option.
	 *
	 *@return    The Label field option (FIELD_ID,
	 *      FIELD_NAME, FIELD_ABBREV, FIELD_DESC).
	 */
	public static int getNodeLabelField() {
		return LABEL_FIELD;
	}


	/**
	 *  Gets the current maximum length of the Node Label
	 *
	 *@return    The maximum length.
	 */
	public static int getMaxNodeLabelLength() {
		return LABEL_MAX_LENGTH;
	}


	/**
	 *  Called with a field identifier, such as NAME_FIELD, to get that field's
	 *  contents in this node. Numeric fields are returned as an Integer, text fields
	 *  as String's.
	 *
	 *@param  field  Field whose value is to be returned.
	 *@return        The value contained by this node's corresponding field
	 */
	public Object getValue(int field) {
		// Returns the field object itself, with ID as an Integer; an unknown field is reported and
		// yields null.
		switch (field) {
			case GraphNode.FIELD_ID:
				return ID;
			case GraphNode.FIELD_NAME:
				return name;
			case GraphNode.FIELD_ABBREV:
				return abbreviation;
			case GraphNode.FIELD_DESC:
				return description;
			case GraphNode.FIELD_COLOR:
				return color;
			case GraphNode.FIELD_OBOID:
				return oboID;
			default:
				String msg = "GraphNode.getValue() unrecognized field type: " 
					+ field;
				System.err.println(msg);
				return null;
		}
	}


	/**
	 * Called with a field identifier, such as NAME_FIELD, to set that field's
	 * contents in this node.
	 * @param field The field identifier.
	 * @param value Value to be assigned to that field.
	 * @throws NodeException Thrown if the field value object doesn't match
	 * the expected type required to set the field.
	 */
	public void setValue(int field, Object value) throws NodeException {
		// Field IDs are matched one at a time, so FIELD_ALL and combined flags are rejected as
		// unknown.
		switch (field) {
			case GraphNode.FIELD_ID:
				String msg = "Cannot set node ID with setValue() method.  " +
				"ID can be set only through the GraphNode constructor";
				throw new NodeException(msg);
			case GraphNode.FIELD_OBOID:
				// A null value passes the cast and clears the field.
				try {
					this.oboID = (OBOID) value;
				} catch (ClassCastException ex) {
					throw new NodeException("OBO ID field must be set with an OBOID value");
				}
				break;
			case GraphNode.FIELD_NAME:
				try {
					this.name = (String) value;
				} catch (ClassCastException ex) {
					throw new NodeException("Cannot set name field with a non-text value");
				}
				break;
			case GraphNode.FIELD_ABBREV:
				try {
					this.abbreviation = (String) value;
				} catch (ClassCastException ex) {
					throw new NodeException("Cannot set abbreviation field with a non-text value");
				}
				break;
			case GraphNode.FIELD_DESC:
				try {
					this.description = (String) value;
				} catch (ClassCastException ex) {
					throw new NodeException("Cannot set description field with a non-text value");
				}
				break;
			case GraphNode.FIELD_COLOR:
				try {
					this.color = (Color) value;
				} catch (ClassCastException ex) {
					throw new NodeException("Cannot set color field with a non-color value");
				}
				break;
			default:
				msg = "GraphNode.getNewStr() unrecognized field type: " 
					+ field;
				throw new NodeException(msg);
		}
	}
	
	
	/**
	 *  Returns a string representation of the field.  Used to display the node
	 *  in the tree view.
	 *
	 *@return    String representation of the node, dependent on how
	 *      LABEL_FIELD has been set.
	 */
	public String toString() {
		String str;
		switch (LABEL_FIELD) {
			case FIELD_ID :
				str = Integer.toString(ID);
				break;
			case FIELD_DESC :
				str = (String) getValue(LABEL_FIELD);
				break;
			case FIELD_ABBREV :
				str = (String) getValue(LABEL_FIELD);
				break;
			default :
				str = name;
		}
		// A negative maximum disables truncation; with a maximum of 3 the name "Cortex" is shown
		// as "Cor".
		if (str != null && LABEL_MAX_LENGTH >= 0 && LABEL_MAX_LENGTH <= str.length()) {
			str = str.substring(0, LABEL_MAX_LENGTH);
		}
		return str;
	}

	/**
	 * Like Object.clone(); returns a field-by-field copy of this node
	 * with the given ID.
	 * @return New copy of this node.
	 */
	public GraphNode clone(Integer newID) {
		// Annotation objects are shared with this node, not duplicated.
		GraphNode newNode = new GraphNode(this.parentID, newID, this.name,
				this.color);
		newNode.setAbbreviation(this.abbreviation);
		newNode.setDescription(this.description);
		newNode.setOBOID(this.oboID);
		for (Integer childID : childIDList)
			newNode.addChild(childID);
		for (Annotation annot : annotMap.values())
			newNode.addAnnotation(annot);
		return newNode;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(Object obj) {
		// Subtraction can overflow for IDs far apart in sign; with IDs 3 and 7 the result is -4.
		return this.getID() - ((GraphNode) obj).getID();
	}
}

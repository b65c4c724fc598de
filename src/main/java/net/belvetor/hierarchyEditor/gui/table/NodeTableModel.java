package net.belvetor.hierarchyEditor.gui.table;

import java.awt.Component;
import java.util.Collection;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.HierarchyChangeEvent;
import net.belvetor.hierarchyEditor.HierarchyObserver;
import net.belvetor.hierarchyEditor.NodeEditEvent;
import net.belvetor.hierarchyEditor.NodeEditObserver;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.OBOStanza;
import net.belvetor.hierarchyEditor.ontology.OBOUtil;
import net.belvetor.hierarchyEditor.util.IlfUtil;
import net.belvetor.hierarchyEditor.util.Settings;

/**
 * This is the model for the table representation of the loaded hierarchy.
 * Field bits: 1 = ID, 2 = OBO ID, 4 = name, 8 = abbreviation, 16 = description, 32 = color.
 */
public class NodeTableModel extends AbstractTableModel 
{
	private NodeModel nodeModel;	// For all data except OBO ontology
	private OBOModel oboModel;
	private Collection<GraphNode> modelList;	// This is a view on the nodes in nodeModel
	private GraphNode[] nodeArray;
	private Component parent;	// Used for error dialogs
	
	// Arrays keeping track of displayed and available columns
	private Integer[] columnFieldArray;
	private int colorColumn;	// If != -1, this is the index of the color column
	private int displayedColumnFields;	// A bitfield of fields selected for display
	private int availableColumnFields;	// A bitfield of fields populated by nodes in the model
	
	/**
	 * Builds columns from the saved field mask and fires a structure change so a table attached
	 * later still sees the columns; both listeners rebuild the table, node edits only for edit
	 * type 1.
	 */
	public NodeTableModel(Component parent, NodeModel nodeModel, OBOModel oboModel)
	{
		super();
		this.parent = parent;
		this.nodeModel = nodeModel;
		this.oboModel = oboModel;
		
		displayedColumnFields = Settings.getTableColumnFields();
		modelList = nodeModel.getNodeList();
		updateModelData();
		super.fireTableStructureChanged();

		nodeModel.addHierarchyListener(new HierarchyObserver() {
			public void hierarchyChanged(HierarchyChangeEvent e) {
				fireTableDataChanged();
			}
		});

		nodeModel.addNodeEditObserver(new NodeEditObserver() {
			public void nodeEdited(NodeEditEvent e) {
				if (e.getEditType() == NodeEditEvent.EDIT_FIELD)
					fireTableDataChanged();
			}	
		});
	}
	
	/**
	 * Rebuilds the row array, the column order and the available-field mask; it must run before
	 * any row or column query, as those read only the arrays.
	 */
	private void updateModelData()
	{
        // Make a convenient array, too (so we don't have to enumerate the Nodes repeatedly)
        nodeArray = modelList.toArray(new GraphNode[modelList.size()]);

        // Convert the lowest 6 bits of displayed fields to an array of columns
        // Key columns, ID and Name, always come first, if they're in the mask
        Vector<Integer> columnFieldList = new Vector<Integer>();
		// ID and name lead whenever selected, so a mask of 1|4|32 gives columns ID, name, color.
		if ((displayedColumnFields & GraphNode.FIELD_ID) != 0)
			columnFieldList.add(1);
		if ((displayedColumnFields & GraphNode.FIELD_NAME) != 0)
			columnFieldList.add(4);
		
		// Check for populated fields among the data, stopping once all fields are found.
		// ID, name and color are always available.
		availableColumnFields = 1 | 4 | 32;
		int i = 0;
		// Stops early once the mask reaches 63, i.e. all six bits set; availability grows only, so
		// an empty model yields 1|4|32 = 37.
		while (i < nodeArray.length && availableColumnFields < 63) {
        	GraphNode node = nodeArray[i++];
        	if (node.getAbbreviation() != null)
        		availableColumnFields |= 8;
        	if (node.getDescription() != null)
        		availableColumnFields |= 16;
        	// If an OBO info appears, add an OBO ID column
        	if (node.getOBOID() != null)
        		availableColumnFields |= 2;
		}
		
		// Order the optional fields in some reasonable manner:
		if ((displayedColumnFields & GraphNode.FIELD_ABBREV) != 0)
			columnFieldList.add(8);
		if ((displayedColumnFields & GraphNode.FIELD_DESC) != 0)
			columnFieldList.add(16);
		if ((displayedColumnFields & GraphNode.FIELD_OBOID) != 0)
			columnFieldList.add(2);
		// The color column is always last, so its index is the column count minus one; with every
		// field shown that is 5.
		if ((displayedColumnFields & GraphNode.FIELD_COLOR) != 0) {
			columnFieldList.add(32);
			colorColumn = columnFieldList.size() - 1;
		}
		else
			colorColumn = -1;
		
        // Bits above 32 in the displayed mask are ignored, and a mask of 0 gives a table with no
        // columns.
        columnFieldArray = columnFieldList.toArray(new Integer[columnFieldList.size()]);
	}
	
	/**
	 * An edit in the model can change the columns, so the column data is rebuilt
	 * and a structure change is fired as well.
	 */
	public void fireTableDataChanged()
	{
		updateModelData();
		super.fireTableDataChanged();
		super.fireTableStructureChanged();
	}

	public int getRowCount()
	{
		return nodeArray.length;
	}

	public int getColumnCount() 
	{
		return columnFieldArray.length;
	}
	
	/**
	 * All cells are editable
	 */
	public boolean isCellEditable(int row, int col)
	{
		return true;
	}

	public String getColumnName(int col)
	{
		int field = columnFieldArray[col];
		
		return IlfUtil.getLabelString(field);
	}

	public Class getColumnClass(int col)
	{
		int field = columnFieldArray[col];
		
		// NODE_ID is the only field rendered as a number, to right-justify in the column
		switch(field) {
		// Integer class lets the default renderer and sorter treat IDs numerically.
		case GraphNode.FIELD_ID:
			return Integer.class;
		}
		
		return super.getColumnClass(col);
	}

	public Object getValueAt(int row, int col)
	{
		GraphNode node = nodeArray[row];
		int field = columnFieldArray[col];
		
			switch(field) {
			case GraphNode.FIELD_ID:
				return node.getID();
			case GraphNode.FIELD_NAME:
				return node.getName();
			case GraphNode.FIELD_ABBREV:
				return node.getAbbreviation();
			case GraphNode.FIELD_DESC:
				return node.getDescription();
			case GraphNode.FIELD_OBOID:
				return node.getOBOID();
			case GraphNode.FIELD_COLOR:
				return node.getColor();
			}
			
			return null;
	}

	public GraphNode getNode(int row)
	{
		return nodeArray[row];
	}
	
	/**
	 * Returns row 0 when the ID is not found, so callers cannot tell a miss from the first row.
	 */
	public int getNodeRow(Integer nodeID)
	{
		for (int i = 0; i < nodeArray.length; i++)
			if (nodeArray[i].getID().equals(nodeID))
				return i;
		
		return 0;
	}
	
	/**
	 * Return the HTML representation of the OBO stanza identified by the GraphNode
	 * @param row Table row index
	 * @return Formatted OBO info
	 */
	public String getOBOText(int row)
	{
		OBOID oboID = nodeArray[row].getOBOID();
		
		if (oboID != null) {
			OBOStanza term = oboModel.getTerm(oboID);
			if (term != null)
				return OBOUtil.getStanzaHTML(term);
		}
			
		return "Ontology term not available";
	}
	
	/**
	 * Updates the model with a value from the table cell
	 */
	public void setValueAt(Object value, int row, int col)
	{
		int field = columnFieldArray[col];
		Integer nodeID = getNode(row).getID();
		Object modelValue = value;

		// An empty OBO ID text clears the field; a prefixless ID is reported but still stored.
		if (field == 2) {
			String idText = (String) value;
			if (idText.length() == 0)
				modelValue = null;
			else {
				OBOID oboID = new OBOID((String) value);
				if (oboID.getPrefix() == null) {
					String msg = "No OBO prefix was entered for OBO ID.\n" +
							"Without a prefix, the ID cannot be associated with an ontology";
					JOptionPane.showMessageDialog(parent, msg, "OBO Edit Error", JOptionPane.ERROR_MESSAGE);
				}
				modelValue = oboID;
			}
		}
		
		try {
			// Passes this model as the edit source; the model's resulting event refreshes the
			// table rather than this method.
			nodeModel.editNode(this, nodeID, field, modelValue);
		} catch (NodeModelException ex) {
			String msg = "Table edit error:  " + ex.getMessage();
			JOptionPane.showMessageDialog(parent, msg, "Node Model Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Map the column index to a graph node field constant
	 * @param columnIndex
	 * @return bit field constant
	 */
	public int getColumnField(int columnIndex)
	{
		return columnFieldArray[columnIndex];
	}
	
	/**
	 * @param columnFields Bitfield of the displayed fields
	 */
	public void setDisplayedColumnFields(int columnFields)
	{
		displayedColumnFields = columnFields;
		fireTableDataChanged();
		
		// Saving changes to preferences is immediate
		Settings.setTableColumnFields(columnFields);
	}
	
	/**
	 * @return Bitfield of the displayed fields
	 */
	public int getDisplayedColumnFields()
	{
		return displayedColumnFields;
	}
	
	/**
	 * @return Bitfield of the populated fields
	 */
	public int getAvailableColumnFields()
	{
		return availableColumnFields;
	}

	/**
	 * @return Index to the column, or -1 if none
	 */
	public int getColorColumn() {
		return colorColumn;
	}
}

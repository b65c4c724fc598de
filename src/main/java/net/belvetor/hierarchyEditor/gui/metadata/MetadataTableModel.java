/*
 * Presents a metadata model's annotations as name and value rows, with an optional extra add-row
 * at the end for entering a new entry. Rows come from an array snapshot of the model's annotation
 * collection. The snapshot is rebuilt and redrawn on every non-selection metadata event, which
 * also hides the add-row. Cell edits on stored rows go directly to the metadata model, whose
 * resulting event refreshes the snapshot.
 */
package net.belvetor.hierarchyEditor.gui.metadata;

import edu.ucla.loni.map.graph_io.Annotation;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import net.belvetor.hierarchyEditor.metadata.MetadataEvent;
import net.belvetor.hierarchyEditor.metadata.MetadataListener;
import net.belvetor.hierarchyEditor.metadata.MetadataModel;
import net.belvetor.hierarchyEditor.metadata.MetadataModelException;

public class MetadataTableModel extends AbstractTableModel implements MetadataListener {

	private int COLUMN_INDEX_NAME = 0;
	private int COLUMN_INDEX_VALUE = 1;
	
	private Collection<Annotation> modelList;
	private MetadataModel metadataModel;
	private Annotation[] annotArray;
	/**
	 * When true, one row past the stored entries is shown, backed by tempAddAnnot.
	 */
	private boolean displayAddRow;
	private Annotation tempAddAnnot;
	
	private Component parent;
	
	public MetadataTableModel(Component parent, MetadataModel metadataModel) {
		this.parent = parent;
		this.metadataModel = metadataModel;
		modelList = metadataModel.getAnnotList();
		metadataModel.addMetadataListener(this);
		displayAddRow = false;
		tempAddAnnot = new Annotation("", "");
		updateModelData();
	}
	
	/**
	 * With three entries, rows 0 to 2 read stored annotations, row 3 reads the pending add entry
	 * even when the add-row is hidden, and higher rows return null.
	 */
	public String getValueAt(int row, int col) {
		if (row < annotArray.length) {
			if (col == 0) {
				return annotArray[row].getName();
			} else {
				return annotArray[row].getText();
			}
		} else if (row == annotArray.length) {
			// the row just past the stored entries is the add-row
			if (col == COLUMN_INDEX_NAME) {
				return tempAddAnnot.getName();
			} else {
				return tempAddAnnot.getText();
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Edits to the add-row only update the pending entry. An edit to any other row while the
	 * add-row is shown first hides it, adds the pending entry if both its name and value are
	 * non-empty, and then applies the edit to that row.
	 */
	public void setValueAt(Object value, int row, int col) {
		if (displayAddRow) {
			if (row == annotArray.length) { // edits to the add-row are held until the row is committed
				if (col == COLUMN_INDEX_NAME) {
					tempAddAnnot.setName((String)value);
				} else {
					tempAddAnnot.setText((String)value);
				}
				return;
			} else {
				String addName = tempAddAnnot.getName();
				String addValue = tempAddAnnot.getText();
				setDisplayAddRow(false);
				if (addName.length() > 0 && addValue.length() > 0) {
					try {
						metadataModel.addMetadata(this, addName, addValue);
					} catch (MetadataModelException ex) {
				    	JOptionPane.showMessageDialog(parent, ex.getMessage(), "Metadata Edit Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		
		// The current name is read before the model call because both replace calls locate the
		// entry by its existing name.
		String name = annotArray[row].getName();
				
		try {
			if (col == COLUMN_INDEX_NAME) {
				metadataModel.replaceMetadataName(this, name, (String)value);
			} else {
				metadataModel.replaceMetadataValue(this, name, (String)value);
			}
		} catch (MetadataModelException ex) {
	    	JOptionPane.showMessageDialog(parent, ex.getMessage(), "Metadata Edit Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
	}
	
	public int getColumnCount() {
		return 2;
	}
	
	public String getColumnName(int col) {
		if (col == COLUMN_INDEX_NAME) {
			return "Tag Name";
		} else {
			return "Tag Value";
		}
	}
	
	public int getRowCount() {
		if (displayAddRow) {
			return annotArray.length + 1;
		} else {
			return annotArray.length;
		}
	}
	
	/**
	 * Every cell, including those in the add-row, can be edited in place.
	 */
	public boolean isCellEditable(int row, int col) {
		return true;
	}
	
	/**
	 * Searches the snapshot linearly and returns the model row index of the first entry with this
	 * name, or -1 when none matches.
	 */
	public int getMetadataRow(String name) {
		for (int i = 0; i < annotArray.length; i++) {
			if (annotArray[i].getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}
	
	public void metadataChanged(MetadataEvent e) {
		if (e.getEventType() != MetadataEvent.EVENT_TYPE_SELECT) { // selection events don't change the data
			updateModelData();
		}
	}
	
	/**
	 * Copies the collection into an array, hides the add-row and blanks its pending entry, then
	 * tells the table to reload all rows.
	 */
	private void updateModelData() {
		annotArray = modelList.toArray(new Annotation[modelList.size()]);
		setDisplayAddRow(false);
		super.fireTableDataChanged();
	}
	
	public int getNameColumnIndex() {
		return COLUMN_INDEX_NAME;
	}
	
	public int getValueColumnIndex() {
		return COLUMN_INDEX_VALUE;
	}
	
	/**
	 * The pending entry is blanked on every call, so each showing or hiding of the add-row starts
	 * with an empty name and value.
	 */
	public void setDisplayAddRow(boolean b) {
		displayAddRow = b;
		tempAddAnnot.setName("");
		tempAddAnnot.setText("");
	}

}

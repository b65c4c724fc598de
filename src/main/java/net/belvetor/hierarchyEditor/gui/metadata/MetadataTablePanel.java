package net.belvetor.hierarchyEditor.gui.metadata;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.belvetor.hierarchyEditor.metadata.MetadataEvent;
import net.belvetor.hierarchyEditor.metadata.MetadataListener;
import net.belvetor.hierarchyEditor.metadata.MetadataModel;
import net.belvetor.hierarchyEditor.metadata.MetadataModelException;
import net.belvetor.hierarchyEditor.util.IlfUtil;

@SuppressWarnings("serial")
public class MetadataTablePanel extends JPanel implements ListSelectionListener, MetadataListener {
		
	private MetadataModel metadataModel;
	private MetadataTableModel tableModel;
	private JTable table;
	private MetadataPopup popup;

	/**
	 * Panel-side flag mirroring the table model's add-row display; setAddRow keeps the two
	 * together.
	 */
	private boolean isAddingRow;
	
    public MetadataTablePanel(MetadataModel metadataModel) {
        super(new BorderLayout());
        this.metadataModel = metadataModel;
        tableModel = new MetadataTableModel(this, metadataModel);
        table = new JTable() {
          public String getToolTipText(MouseEvent e) {
		      // rowAtPoint gives -1 outside any row, so no tip is shown there.
		      int pointRow = rowAtPoint(e.getPoint());
		      if (pointRow >= 0) {
		    	  // View indexes are converted to model indexes since the table is sortable.
		    	  int row = convertRowIndexToModel(pointRow);
		    	  int col = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
		          String str = tableModel.getValueAt(row, col);
		          // Cell text is wrapped to HTML lines near 40 characters so long values stay
		          // readable.
		          return IlfUtil.wrapHTML(str, 40);
		      } else {
		    	  return null;
		      }
          }
        };
        table.setModel(tableModel);
        
        JScrollPane scrollPane = new JScrollPane(table);
        table.setFillsViewportHeight(true);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.getSelectionModel().addListSelectionListener(this); // observe selection changes
        table.setAutoCreateRowSorter(true);
        table.addMouseListener(new MouseAdapter() {
    		public void mousePressed(MouseEvent e) {
    			if (e.getButton() == MouseEvent.BUTTON3) {
    				Point point = e.getPoint();
    				int row = table.rowAtPoint(point);
    				if (row >= 0) {
    					// view row must be mapped to the model row when the table is sorted
    					String name = tableModel.getValueAt(table.convertRowIndexToModel(row), 0);
    					popup.show(table, point.x, point.y, name);
    				}
    			}
    		}
        });
        
        metadataModel.addMetadataListener(this);
        // Created after the mouse listener, which only reads popup when a press happens.
        popup = new MetadataPopup(metadataModel, this);
        add(scrollPane);
        
        isAddingRow = false;
    }
	
    // implements ListSelectionListener interface:
	public void valueChanged(ListSelectionEvent event) {
		// Single selection mode means the minimum index is the one selected row; -1 when nothing
		// is selected.
		int row = ((ListSelectionModel) event.getSource()).getMinSelectionIndex();

		if (event.getValueIsAdjusting() 
				|| row < 0) { // avoid loop on unselect
			return;
		}

		// With the add-row shown this is its index; the code treats the view row as a model row
		// here.
		int lastRow = tableModel.getRowCount() - 1;	// position of currently editing row

		// If a new row is being added and the selection moves away from it: when only one
		// column has data, ask whether to cancel the new row; otherwise try to add the entry.
		if (isAddingRow && row != tableModel.getRowCount() - 1) { // if changing row away from add-row
        	String name = tableModel.getValueAt(lastRow, tableModel.getNameColumnIndex());
        	String value = tableModel.getValueAt(lastRow, tableModel.getValueColumnIndex());
            // Exactly one blank column asks to cancel; both filled or both blank go to the add
            // attempt.
            if ((name.length() == 0) ^ (value.length() == 0)) { // if missing only one data item
                int response = JOptionPane.showConfirmDialog(this, "Data must be present in both columns of new row in order to add a new entry.\nCancel new row?", "Error adding metadata", JOptionPane.YES_NO_OPTION);
                // showConfirmDialog returns YES_OPTION, which equals OK_OPTION, when the user
                // agrees to cancel the row.
                if (response != JOptionPane.OK_OPTION) {
                	// Declining keeps the selection on the add-row so its data can be finished.
                	row = lastRow; // prevents new selection
                } else {
                	setAddRow(false);
                }
            } else {
    			try {
    				metadataModel.addMetadata(this, name, value);
                	setAddRow(false);
    			} catch (MetadataModelException ex) {
                    // On failure isAddingRow stays true, so the next selection change tries the
                    // add again.
                    JOptionPane.showMessageDialog(this, ex.getMessage(), "Metadata Edit Error", JOptionPane.ERROR_MESSAGE);
    			}
            }
        }
		
		// keep the chosen row selected and report it to the metadata model:
		table.setRowSelectionInterval(row, row);
		// the add-row holds no stored entry yet
		if (isAddingRow && row == lastRow) {
			return;
		}
		// Column 0 holds the name; the name at the chosen row is sent to the model as the
		// selection.
		String name = tableModel.getValueAt(table.convertRowIndexToModel(row), 0);
		try {
			metadataModel.selectMetadata(this, name);
		} catch (MetadataModelException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Metadata Selection Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// implements MetadataListener interface:
	public void metadataChanged(MetadataEvent event) {
		// only selection events from other sources are handled here; data changes go through the table model
		if (event.getSource() != this && event.getEventType() == MetadataEvent.EVENT_TYPE_SELECT) {
			int row = tableModel.getMetadataRow(event.getName());
			if (row >= 0) {
				row = table.convertRowIndexToView(row);
				// The listener is removed while selecting so this change does not call
				// valueChanged and resend the selection to the model.
				table.getSelectionModel().removeListSelectionListener(this);
				table.setRowSelectionInterval(row, row);
				table.getSelectionModel().addListSelectionListener(this);
			}
		}
	}
	
	public void setAddRow(boolean b) {
		isAddingRow = b;
		tableModel.setDisplayAddRow(b);
		// The add-row is the last row, which exists only after setDisplayAddRow(true) has raised
		// the count.
		if (b) { // set table selection to newly-displayed row
			int addRow = tableModel.getRowCount() - 1;
			table.setRowSelectionInterval(addRow, addRow);
			table.setEditingRow(addRow);
			table.setEditingColumn(tableModel.getNameColumnIndex());
		}
	}

}

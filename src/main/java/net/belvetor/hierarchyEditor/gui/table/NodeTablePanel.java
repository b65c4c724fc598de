package net.belvetor.hierarchyEditor.gui.table;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.Main;
import net.belvetor.hierarchyEditor.NodeEditEvent;
import net.belvetor.hierarchyEditor.NodeEditObserver;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.util.IlfUtil;

/**
 * Displays a GraphNode model (no show/hide display, just tabular), having mouse popup
 * functionality.
 *
 */
public class NodeTablePanel extends JPanel implements NodeEditObserver, ListSelectionListener
{
    private JTable table;	// The JTable (view) on the model
    private NodeTableModel tableModel;
    private NodeModel nodeModel;
    private ColorCellRenderer colorCellRenderer;	// Replaces color index numbers with rendered color
    private ColorEditor colorEditor;	// Multicolor editor for color cells
    private TableColumnPopup columnPopup;

    public NodeTablePanel(NodeModel nodeModel, OBOModel oboModel)
    {
        super(new BorderLayout());
        this.nodeModel = nodeModel;
        tableModel = new NodeTableModel(this, nodeModel, oboModel);
        colorCellRenderer = new ColorCellRenderer(true);
        colorEditor = new ColorEditor(this, nodeModel);
        columnPopup = new TableColumnPopup();
        columnPopup.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						tableModel.setDisplayedColumnFields((Integer) e.getNewValue());
					}
				});

        // The JTable is not wrapped in a class of its own; three methods are overridden here
        table = new JTable() {
		        public TableCellRenderer getCellRenderer(int row, int col) {
		        	 // Is this the color column, and does one exist? Return custom renderer
		        	 int colorColumn = tableModel.getColorColumn();
		        	 if (colorColumn >= 0 && colorColumn == convertColumnIndexToModel(col))
		        		 return colorCellRenderer;

		        	 return super.getCellRenderer(row, col);
		        }

		        public TableCellEditor getCellEditor(int row, int col) {
		        	// If this is the color column, return the color editor
		        	int colorColumn = tableModel.getColorColumn();
		        	if (colorColumn >= 0 && colorColumn == convertColumnIndexToModel(col))
		        		return colorEditor;

		        	return super.getCellEditor(row, col);
		        }
        		
        		// Tooltips show the OBO stanza for OBO IDs, RGB text for colors, and otherwise the
        		// cell value wrapped at 40 characters; empty cells and points outside any row show
        		// none.
        		public String getToolTipText(MouseEvent e) {
        			int pointRow = rowAtPoint(e.getPoint());
        			
        			if (pointRow >= 0) {
        				// Map the selected row to the model
        				int row = convertRowIndexToModel(pointRow);
	        			GraphNode node = tableModel.getNode(row);
	        			int col = convertColumnIndexToModel(columnAtPoint(e.getPoint()));
	        			int field = tableModel.getColumnField(col);
	        			
	        			// If the displayed cell is an OBO ID, pop the definition
	        			if (field == 2) {
	        				OBOID id = node.getOBOID();
	        				if (id != null)
	        					return tableModel.getOBOText(row);
	        				else
	        					return null;
	        			}
	        			else if (field == 32)
	        				return IlfUtil.ColortoRGBText(node.getColor());
	        			else {
	        				Object val = tableModel.getValueAt(row, col);
	        				if (val != null)
	        					return IlfUtil.wrapHTML(val.toString(), 40);
	        			}
        			}
        			
        			return null;
        		}
		};
        table.setModel(tableModel);
        JScrollPane scrollPane = new JScrollPane(table);
        table.setFillsViewportHeight(true);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setRowSelectionAllowed(true);
        table.getSelectionModel().addListSelectionListener(this);
        // The row sorter makes view and model row indexes differ, so every row lookup below
        // converts between them.
        table.setAutoCreateRowSorter(true);

        // Right mouse button popup on the table is a node popup
        table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
            {
            	if (e.getButton() != MouseEvent.BUTTON3)
            		return;

        		Point point = e.getPoint();
        		Vector<Integer> nodeIDList = new Vector<Integer>();
        		// The popup acts on all selected rows, not only the row under the pointer, and
        		// gets an empty list when nothing is selected.
        		for (int row : table.getSelectedRows()) {
        			GraphNode node = tableModel.getNode(table.convertRowIndexToModel(row));
        			nodeIDList.add(node.getID());
        		}

        		Main.getHierarchyPopup().show(table, point.x, point.y, nodeIDList, false);
            }
        });
        
        // Header right-click = column selection
        table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e)
            {
            	if (e.getButton() != MouseEvent.BUTTON3)
            		return;

        		// The popup shows the current displayed mask together with the available mask so
        		// unpopulated fields are grayed.
        		columnPopup.show(table, tableModel.getDisplayedColumnFields(),
        				tableModel.getAvailableColumnFields(), e.getPoint());
            }
        });

        nodeModel.addNodeEditObserver(this);    // Receive all node edit events from the model

        add(scrollPane);
    }

    public JTable getTable()
    {
        return table;
    }

    /**
     * The node model must be informed when the user clicks a table row
     * (so that the graph, zoomed display, etc. gets updated appropriately)
     */
	public void valueChanged(ListSelectionEvent event)
	{
		// Only use the one selected node
		Object source = event.getSource();
		int row = ((ListSelectionModel) source).getMinSelectionIndex();
		
		// Update the model if there is a selected row
		if (!event.getValueIsAdjusting() && row >= 0) {
			GraphNode node = tableModel.getNode(table.convertRowIndexToModel(row));
			
			try {
				nodeModel.setSelectedNode(this, node.getID());
	        } catch (NodeModelException ex) {
	        	JOptionPane.showMessageDialog(this, ex.getMessage(), "Table Selection Error", JOptionPane.ERROR_MESSAGE);
	        }
		}
	}
	
	/**
	 * Table selection follows selection events from other sources.
	 */
	public void nodeEdited(NodeEditEvent e)
    {
    	// Skips events this panel caused itself, to avoid a selection loop.
    	if (e.getSource() == this)
    		return;
    	
    	if (e.getEditType() == NodeEditEvent.EDIT_SELECT) {
            // A node missing from the table maps to model row 0, so the first row gets selected
            // instead.
            int row = table.convertRowIndexToView(tableModel.getNodeRow(e.getNodeID()));

        	// Update table selection without echoing it back to the model
        	table.getSelectionModel().removeListSelectionListener(this);
            table.setRowSelectionInterval(row, row);
        	table.getSelectionModel().addListSelectionListener(this);
    	}
    }
}

/*
 * Edits a node color cell in a table: the editor component is a button that opens its color dialog
 * loaded with the node of the table's selected row. Every pick in the dialog becomes the value
 * getCellEditorValue returns. A pick that differs from that node's current color is also sent to
 * the node model as a color-field edit, passing the table to editNode. Errors from the model are
 * shown in a message box.
 */
package net.belvetor.hierarchyEditor.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellEditor;

import net.belvetor.hierarchyEditor.Constants;
import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.Main;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;

public class ColorEditor extends AbstractCellEditor 
                             implements TableCellEditor,
                                        ActionListener {

    private Color currentColor;
    private JButton button;
    private ColorChooserDialog colorDialog;
    
    private NodeModel nodeModel;
    private NodeTablePanel tablePanel;
     
    public ColorEditor(NodeTablePanel ntp, NodeModel nm) {
        tablePanel = ntp;
        nodeModel = nm;
        button = new JButton();
        button.addActionListener(this);

        currentColor = new Color(Constants.DEFAULT_NODE_COLOR);         
        colorDialog = 
            new ColorChooserDialog(Main.getMainFrame(), 
		                           "Choose Color", 
		                           currentColor);        

        // Centers the dialog over the main frame as placed at construction; e.g. frame x 100,
        // frame width 1000 and dialog width 450 give 100 + (1000 - 450) / 2 = 375.
        int dx = colorDialog.getSize().width;
        int dy = colorDialog.getSize().height;
        int frameX = Main.getMainFrame().getX() +
                     (Main.getMainFrame().getSize().width - dx) / 2;
        int frameY = Main.getMainFrame().getY() +
                     (Main.getMainFrame().getSize().height - dy) / 2;
        colorDialog.setLocation(frameX, frameY);
        colorDialog.addChangeListener(new ChangeListener() {            
            public void stateChanged(ChangeEvent e) {
                currentColor = colorDialog.getColor();
                GraphNode n = colorDialog.getNode();
                // The dialog is only shown from actionPerformed, after setNode, so a node is
                // attached here. The comparison stops setNode's own load of the node's color from
                // producing an edit.
                if (!n.getColor().equals(currentColor)) {
                    editNodeModel(colorDialog.getNode().getID(), currentColor);
                }
            }
        });
    }
      
    public Object getCellEditorValue() {
        return currentColor;
    }

    public Component getTableCellEditorComponent(JTable table,
                                                 Object value,
                                                 boolean isSelected,
                                                 int row, int column) {
       // The cell value must be a Color; it is the value reported until the dialog reports a pick.
       currentColor = (Color)value;
       return button;
    }

    public void actionPerformed(ActionEvent e) {
        JTable table = tablePanel.getTable();
        // Uses the selected row, not the row being edited.
        int row = table.convertRowIndexToModel(table.getSelectedRow());
        NodeTableModel m = (NodeTableModel)table.getModel();
        GraphNode n = m.getNode(row);
        colorDialog.setNode(n);
        colorDialog.setVisible(true);
    }
    
    /** Alert the node model of the color edit. */
    private void editNodeModel(Integer nodeID, Color color) {
        try {
            // 32 is the color edit field
            nodeModel.editNode(tablePanel.getTable(), nodeID, 
                               32, color);
        } catch (NodeModelException ex) {
            // A failed edit is only reported; currentColor keeps the picked color.
            String msg = "Error setting color for nodeID " + nodeID +
                         ":  " + ex.getMessage();
            JOptionPane.showMessageDialog(tablePanel.getTable(), msg,
                    "Node model color error", JOptionPane.ERROR_MESSAGE);    
        }        
    }
 }

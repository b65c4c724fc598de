package net.belvetor.hierarchyEditor.gui.ontology;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.NodeModelException;
import net.belvetor.hierarchyEditor.ontology.OBOID;

/**
 * Provided the user right-clicks in the search result table, a pop-up menu appears, allowing the
 * user to perform an action related to the data cell (updating the node model with new entries).
 */
public class OntologyPopup extends JPopupMenu {
    private static final String SET_OBOID = "Set OBO ID";
    private static final String SET_OBOID_TT = "Associate this ontology term with the selected hierarchy node";
    private static final String REPLACE_OBOID = "Replace OBO ID";
    private static final String REPLACE_OBOID_TT = "Replace the current ontology term with this term ";
    private static final String REPLACE_NODE_ID = "Replace Node ID";
    private static final String REPLACE_NODE_ID_TT = "Replace the current ID of the selected node with the numerical ID of this ontology term";
    private static final String REPLACE_NODE_NAME = "Replace Node Name";
    private static final String REPLACE_NODE_NAME_TT = "Replace the current name of the selected node with the selected text";
    private static final String SET_NODE_ABBREV = "Set Node Abbreviation";
    private static final String SET_NODE_ABBREV_TT = "Set the abbreviation of the selected node with the selected text";
    private static final String REPLACE_NODE_ABBREV = "Replace Node Abbreviation";
    private static final String REPLACE_NODE_ABBREV_TT = "Replace the abbreviation of selected node with the selected text";
    private static final String SET_NODE_DESC = "Set Node Description";
    private static final String SET_NODE_DESC_TT = "Set the description of the selected node with the selected text";
    private static final String REPLACE_NODE_DESC = "Replace Node Description";
    private static final String REPLACE_NODE_DESC_TT = "Replace the description of the selected node with the selected text";


    /**
     * The node model is read both when the menu is built and when an item is chosen; the target
     * node is the model's current selection at click time, not the node passed to show.
     */
    private final NodeModel nodeModel;
    private JTable table;
    private Point currentPoint;

    private JMenuItem setOBOIDItem;
    private JMenuItem setIDItem;
    private JMenuItem setNameItem;
    private JMenuItem setAbbrevItem;
    private JMenuItem setDescItem;

    /**
     * Constructor acts by preparing all the necessary JMenuItems and setting the appropriate
     * action listeners.
     */
    public OntologyPopup(NodeModel nodeModel) {
        this.nodeModel = nodeModel;

        // Text and tool tip of this item are set on every show, depending on whether the node
        // already has an OBO ID.
        setOBOIDItem = new JMenuItem();
        setOBOIDItem.addActionListener(actionListener);

        setIDItem = new JMenuItem(REPLACE_NODE_ID);
        setIDItem.setToolTipText(REPLACE_NODE_ID_TT);
        setIDItem.addActionListener(actionListener);

        setNameItem = new JMenuItem(REPLACE_NODE_NAME);
        setNameItem.setToolTipText(REPLACE_NODE_NAME_TT);
        setNameItem.addActionListener(actionListener);

        // Abbreviation and description items get their final text and tool tip in show, so the
        // constructor leaves those unset.
        setAbbrevItem = new JMenuItem(REPLACE_NODE_ABBREV);
        setAbbrevItem.addActionListener(actionListener);

        setDescItem = new JMenuItem(REPLACE_NODE_DESC);
        setDescItem.addActionListener(actionListener);

        table = null;
    }

    /**
     * Show the popup menu after clearing it and appropriately displaying JMenuItems that correspond
     * to the column where the user has right-clicked.
     */
    public void show(Component invoker, Point point, Integer nodeID, boolean setID) {
        // The invoker must be a JTable; the cast fails for any other component. The table and
        // point are kept for the listener, which reads the clicked cell later.
        table = (JTable) invoker;
        currentPoint = point;
        // Items from the previous showing are cleared first; otherwise the ID-column and
        // text-column items would pile up across clicks.
        removeAll();

        // With no node ID, nothing is shown and the popup stays empty.
        if (nodeID == null) {
            System.err.println("Ontology popup:  Null node ID--can't update model");
            return;
        }

        GraphNode node = nodeModel.getNode(nodeID);

        // The ID column offers only OBO ID actions; every other column is treated as text for
        // name, abbreviation or description.
        if (setID) {
            // set up menu items for ID column
            if (node.getOBOID() == null) {
                setOBOIDItem.setText(SET_OBOID);
                setOBOIDItem.setToolTipText(SET_OBOID_TT);
            } else {
                setOBOIDItem.setText(REPLACE_OBOID);
                setOBOIDItem.setToolTipText(REPLACE_OBOID_TT);
            }
            add(setOBOIDItem);
            add(setIDItem);
        } else {
            // must be on string or related terms column--everything else is text
            add(setNameItem);
            if (node.getAbbreviation() != null) {
                setAbbrevItem.setText(REPLACE_NODE_ABBREV);
                setAbbrevItem.setToolTipText(REPLACE_NODE_ABBREV_TT);
            } else {
                setAbbrevItem.setText(SET_NODE_ABBREV);
                setAbbrevItem.setToolTipText(SET_NODE_ABBREV_TT);
            }
            add(setAbbrevItem);
            if (node.getDescription() != null) {
                setDescItem.setText(REPLACE_NODE_DESC);
                setDescItem.setToolTipText(REPLACE_NODE_DESC_TT);
            } else {
                setDescItem.setText(SET_NODE_DESC);
                setDescItem.setToolTipText(SET_NODE_DESC_TT);
            }
            add(setDescItem);
        }
        show(invoker, point.x, point.y);
    }

    //-----Private listener-----

    private ActionListener actionListener = new ActionListener() {

        /**
         * A menu item has been chosen.  Determine the origin of the event and perform appropriate
         * operations to update the node model with the text of the selected cell.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            Integer id = nodeModel.getCurrentSelectedNodeID();
            GraphNode node = nodeModel.getNode(id);
            TableModel tableModel = table.getModel();
            // The stored point, not the menu click location, picks the cell, so this relies on
            // show having run first.
            int row = table.convertRowIndexToModel(table.rowAtPoint(currentPoint));
            int col = table.convertColumnIndexToModel(table.columnAtPoint(currentPoint));
            // Throws if the cell is empty; show only opens the menu on a non-null cell, but the
            // data may change while the menu is open.
            String text = tableModel.getValueAt(row, col).toString();

            Object source = e.getSource();
            try {
                // the numeric argument selects the node field being edited
                if (source.equals(setOBOIDItem)) {
                    OBOID oboID = new OBOID(text);
                    nodeModel.editNode(table, node.getID(), 2, oboID);
                } else if (source.equals(setIDItem)) {
                    OBOID oboID = new OBOID(text);
                    // Only the numeric part of the OBO ID becomes the node ID; a non-numeric part
                    // throws NumberFormatException, which is not caught here.
                    Integer newID = Integer.parseInt(oboID.getID());
                    nodeModel.editNode(table, node.getID(), 1, newID);
                } else if (source.equals(setNameItem)) {
                    nodeModel.editNode(table, node.getID(), 4, text);
                } else if (source.equals(setAbbrevItem)) {
                    nodeModel.editNode(table, node.getID(), 8, text);
                } else {
                    nodeModel.editNode(table, node.getID(), 16, text);
                }
            } catch (NodeModelException ex) {
                // Model rejections are shown to the user instead of being propagated.
                JOptionPane.showMessageDialog(table,
                        ex.getMessage(),
                        "Node Edit Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    };
}

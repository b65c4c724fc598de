package net.belvetor.hierarchyEditor.gui.ontology;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.html.HTMLEditorKit;

import net.belvetor.hierarchyEditor.Main;
import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.ontology.OBOID;
import net.belvetor.hierarchyEditor.ontology.OBOModel;
import net.belvetor.hierarchyEditor.ontology.OBOStanza;
import net.belvetor.hierarchyEditor.ontology.OBOUtil;
import net.belvetor.hierarchyEditor.util.IlfUtil;

/**
 * Provides a scroll panel in which the search results table is displayed.  The order in which
 * the columns are displayed is independent of the order of the data in the table model.  This way,
 * the user sees fully what the columns refer to, while drag-and-drop operations and show/hiding
 * can occur without worries of changing some frame of reference.  In addition, a tool tip is
 * provided for each data cell that shows all pertinent information from the ontology, while a
 * double click will pop up a dialog with the complete contents of the stanza.
 */
public class OntologyResultPanel extends JPanel {
    private JTable table;
    private OntologyResultTableModel tableModel;
    private Integer currentNodeID;
    private JEditorPane stanzaPane;

    private OntologyPopup popup;
    private OntologyTableColumnPopup columnPopup;
    private JDialog stanzaDialog;

    /**
     * Create the table and set up the listeners.  The table model will be populated after
     * setResultList method is called.
     */
    public OntologyResultPanel(NodeModel nodeModel, OBOModel oboModel, Dimension prefSize) {
        tableModel = new OntologyResultTableModel(oboModel);
        table = new JTable() {

            /**
             * Override tool tip so that the information shown in the tool tip can change, based upon
             * the data in the table model.
             */
            @Override
            public String getToolTipText() {
                String ttText;
                // The mouse position is read at call time; null means the pointer has left the
                // table, so no tool tip is shown.
                java.awt.Point point = table.getMousePosition();
                if (point == null) {
                    return null;
                }
                int row = table.rowAtPoint(point);
                ttText = tableModel.getToolTip(row < 0 ? row : table.convertRowIndexToModel(row),
                        table.convertColumnIndexToModel(table.columnAtPoint(point)));
                // Tool tip text is wrapped at 40, keeping long ontology values readable.
                if (ttText != null)
                    return IlfUtil.wrapHTML(ttText, 40);
                else
                    return null;
            }
        };

        table.setPreferredScrollableViewportSize(prefSize);
        table.setModel(tableModel);
        table.setAutoCreateRowSorter(true);

        // create a two- and three-button mouse listener for table cells
        MouseAdapter cellSelectListener = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // Is this a right mouse click?  Must also be on a regular cell.
                // Bring up a popup which will allow the user to perform certain
                // updates.  Otherwise, do nothing.

                Point point = e.getPoint();
                int row = table.rowAtPoint(point);
                int col = table.columnAtPoint(point);
                // pressed outside of any cell
                if (row < 0 || col < 0)
                    return;
                row = table.convertRowIndexToModel(row);
                // Looked up on every press, including left single clicks, even though only the
                // double-click path uses the term.
                OBOID oboID = tableModel.getOBOID(row);
                OBOStanza term = oboModel.getTerm(oboID);
                // The popup is told it is on the ID column only when the visible column header is
                // exactly "id".
                String tagName = table.getColumnName(col);

                // is this a right button mouse click?
                if ((e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0) {
                    // We can safely assume that the JTable has some data.  However, if
                    // the data vector is null, ignore the click.
                    if (table.getModel().getValueAt(row, col) != null)
                        popup.show(table, e.getPoint(), currentNodeID, tagName.equals("id"));
                } else if (e.getClickCount() == 2) {
                    // double click on mouse is requesting stanza; just this
                    // one time.  All other double clicks are reserved.
                    stanzaPane.setText(OBOUtil.getStanzaHTML(term));
                    // Scrolls the new stanza back to its start; without it the view could keep the
                    // previous scroll position.
                    stanzaPane.setCaretPosition(0);
                    stanzaDialog.setVisible(true);
                    // The dialog is moved to the click point after it is made visible, so it may
                    // appear briefly at its old place.
                    stanzaDialog.setLocation(e.getLocationOnScreen());
                }
            }
        };
        table.addMouseListener(cellSelectListener);

        // allow the header of the table to act as the selection area for showing/hiding columns
        table.getTableHeader().addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON3) {
                    // All columns, shown or hidden, are offered so the user can toggle any of
                    // them.
                    columnPopup.show(table, tableModel.getColumnNameMap().values(), e.getPoint());
                }
            }
        });

        JScrollPane tableScrollPane = new JScrollPane(table);
        table.setFillsViewportHeight(true);
        add(tableScrollPane);

        // Popups are created after the listeners that use them; this is fine because the listeners
        // only run on later mouse events.
        popup = new OntologyPopup(nodeModel);
        columnPopup = new OntologyTableColumnPopup();
        columnPopup.addChangeListener(new ChangeListener() {

            /**
             * Modify column name map within the table model, based upon the state of the selected
             * columns in the popup menu.
             */
            @Override
            public void stateChanged(ChangeEvent e) {
                tableModel.updateDisplayedColumnNames();
            }
        });

        currentNodeID = null;

        // create dialog for displaying stanza contents
        stanzaPane = new JEditorPane();
        stanzaPane.setEditorKit(new HTMLEditorKit());
        stanzaPane.setBackground(getBackground());
        stanzaPane.setEditable(false);

        // The dialog is created once and reused for every double click.
        stanzaDialog = new JDialog(Main.getMainFrame());
        stanzaDialog.setTitle("OBO Term Stanza Contents");
        stanzaDialog.setSize(300, 200);

        JScrollPane scrollPane = new JScrollPane(stanzaPane);
        stanzaDialog.add(scrollPane);
    }

    /**
     * The idList in the table model must be replaced with the new search results.
     */
    public void setResultList(Vector<OBOID> idList) {
        tableModel.setIDList(idList);
    }

    /**
     * Simply store the current node ID in this panel.
     */
    public void setCurrentNodeID(Integer nodeID) {
        this.currentNodeID = nodeID;
    }
}

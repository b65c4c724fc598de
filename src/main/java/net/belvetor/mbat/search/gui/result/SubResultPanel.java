package net.belvetor.mbat.search.gui.result;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import net.belvetor.mbat.cart.JManagerCart;
import net.belvetor.mbat.cart.mbCartEvent;
import net.belvetor.mbat.cart.mbCartListener;
import net.belvetor.mbat.cart.mbManagerCart;
import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;
import net.belvetor.mbat.core.datatypes.mbObject;
import net.belvetor.mbat.search.Constants;
import net.belvetor.swing.PanelRounded;

/**
 * Sub Result Panel to show the result from each source that was
 * searched.
 */
public class SubResultPanel extends JPanel implements mbCartListener {
    ResultTable m_resultTable;  // table showing the results
    private Vector<mbCartListener> m_vCartListeners;      // list of mbCartListeners
    private Vector<SelectableAnnotatedObject> m_vSelectableAnnotatedObjects;   // reference to this panel's results annotated objects
    private AnnotColumnMenu m_annotColumnMenu;    // reference to annotColumnMenu

    // Expanded/collapsed icons
    private static ImageIcon expIcon = null;
    private static ImageIcon collIcon = null;

    // creates a new instance of SubResultPanel
    public SubResultPanel(String sTitle, AnnotColumnMenu annotColumnMenu, Vector<mbAnnotatedObject> vResults) {
        // Children stack top to bottom: title bar, spacer, table header, table, spacer. The header
        // is added as its own child because the table is not inside a JScrollPane, which would
        // otherwise show it.
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setOpaque(false);

        // The icons are static, so they are loaded once and shared by every panel.
        if(expIcon == null) {
            expIcon = new ImageIcon(getClass().getResource("/net/belvetor/mbat/search/resources/icons/expanded.png"));
        }
        if(collIcon == null) {
            collIcon = new ImageIcon(getClass().getResource("/net/belvetor/mbat/search/resources/icons/collapsed.png"));
        }

        // Register this panel as cart listener of JManagerCart
        JManagerCart cartDialog = JManagerCart.getInstance();
        // Registering with the cart dialog means this panel hears cart events for objects shown in
        // any panel, not just its own.
        cartDialog.addCartListener(this);

        // Manage own list of cart listeners
        m_vCartListeners = new Vector<mbCartListener>();
        // This panel is notified before the cart dialog, so its onEvent updates mbManagerCart and
        // the row before the dialog sees the event.
        addCartListener(this);
        addCartListener(cartDialog);

        // Must exist and be filled before createResultTable, which builds the table from this
        // list.
        m_vSelectableAnnotatedObjects = new Vector<SelectableAnnotatedObject>();
        // Initialized annotated objects in this panel
        addAnnotatedObjects(vResults);

        m_annotColumnMenu = annotColumnMenu;
        // The listener fields are initialized before the constructor body runs, so they are
        // already non-null when registered here.
        m_annotColumnMenu.addActionListener(annotColumnMenuListener);

        AnnotColumnDesc[] columnDescs = m_annotColumnMenu.getSelectedColumnDescs();

        m_resultTable = createResultTable(columnDescs, m_vSelectableAnnotatedObjects);

        // Title label and expand/collapse button
        PanelRounded panelRoundedLabel = new PanelRounded(Constants.SEARCH_TITLE_PANEL_BACKGROUND_COLOR, Constants.SEARCH_GROUP_BORDER_COLOR, 3, 1);
        panelRoundedLabel.setInsets(new Insets(10, 10, 10, 10));
        panelRoundedLabel.setOpaque(false);
        panelRoundedLabel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Expand/collapse button
        final JToggleButton m_expandCollapseButton = new JToggleButton(collIcon);
        m_expandCollapseButton.setSelectedIcon(expIcon);
        m_expandCollapseButton.setFocusable(false);
        // Starts expanded. It is set before the item listener is added, so no event fires during
        // construction.
        m_expandCollapseButton.setSelected(true);
        m_expandCollapseButton.setPreferredSize(new Dimension(18, 18));
        m_expandCollapseButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                boolean bVal = (e.getStateChange() == ItemEvent.SELECTED);
                // The header is a separate child of this panel, so it must be hidden along with
                // the table.
                m_resultTable.setVisible(bVal);
                m_resultTable.getTableHeader().setVisible(bVal);
                setLoadThumbnails(bVal);
            }
        });
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0;
        panelRoundedLabel.add(m_expandCollapseButton, c);

        // label
        JLabel label = new JLabel(sTitle);
        label.setForeground(Color.white);
        label.setFont(Constants.FONT_PANEL_LABEL);
        c.gridx = 1;
        c.gridy = 0;
        c.fill = GridBagConstraints.NONE;
        // The label takes all extra width, so it is centered in the space to the right of the
        // button.
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.insets = new Insets(0, 10, 0, 10);
        panelRoundedLabel.add(label, c);

        add(panelRoundedLabel);
        add(Box.createRigidArea(new Dimension(0, 5)));
        add(m_resultTable.getTableHeader());
        add(m_resultTable);
        add(Box.createRigidArea(new Dimension(0, 5)));
    }

    // Show or hide the result table together with this panel
    @Override
    public void setVisible(boolean b) {
        // Showing or hiding the panel also switches thumbnail loading on or off.
        super.setVisible(b);
        m_resultTable.setVisible(b);
        m_resultTable.getTableHeader().setVisible(b);

        setLoadThumbnails(b);
    }

    // Call ResultTable.setLoadThumbnails().  If true, will load all thumbnail images
    public void setLoadThumbnails(boolean bVal) {
        m_resultTable.setLoadThumbnails(bVal);
    }

    // Create the result table
    private ResultTable createResultTable(AnnotColumnDesc[] columnDescs, Vector<SelectableAnnotatedObject> vSelectableAnnotatedObjects) {
        // Create result table
        m_resultTable = new ResultTable(columnDescs, vSelectableAnnotatedObjects);
        // The field is assigned above, not only returned, because setAddColumnProperties below
        // reads m_resultTable.
        m_resultTable.setAutoCreateColumnsFromModel(true);
        m_resultTable.setAutoCreateRowSorter(true);
        m_resultTable.setPreferredScrollableViewportSize(new Dimension(500, 120));
        m_resultTable.setShowHorizontalLines(true);
        m_resultTable.setGridColor(Color.lightGray);
        m_resultTable.setShowVerticalLines(false);

        // One cell at a time; a click in column 0 toggles cart membership.
        m_resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        m_resultTable.getSelectionModel().addListSelectionListener(tableSelectionListener);
        // Column selection is also watched, so moving between columns within the same selected row
        // still fires.
        m_resultTable.getColumnModel().getSelectionModel().addListSelectionListener(tableSelectionListener);

        // Add right mouse listener on table header to show annotation menu
        m_resultTable.getTableHeader().addMouseListener(tableHeaderListener);

        // Result table colors
        m_resultTable.setBackground(Constants.SEARCH_GROUP_BACKGROUND_COLOR);
        m_resultTable.setOpaque(true);
        m_resultTable.setForeground(Constants.FONT_COLOR);
        // Assumes the header's default renderer is a DefaultTableCellRenderer; any other renderer
        // throws ClassCastException here.
        DefaultTableCellRenderer header = (DefaultTableCellRenderer)m_resultTable.getTableHeader().getDefaultRenderer();
        header.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        header.setBackground(Constants.SEARCH_GROUP_BORDER_COLOR);
        header.setFont(Constants.FONT_SMALL_BOLD);
        header.setForeground(Color.BLACK);
        header.setOpaque(true);

        // Specific checkbox settings
        setAddColumnProperties();

        return m_resultTable;
    }

    // Add a mbCartListener to the list of cart listeners
    public void addCartListener(mbCartListener cartListener) {
        m_vCartListeners.add(cartListener);
    }

    // Remove a mbCartListener from the list of cart listeners
    public void removeCartListener(mbCartListener cartListener) {
        m_vCartListeners.remove(cartListener);
    }

    // Return ResultTable object
    public ResultTable getResultTable() {
        return m_resultTable;
    }

    // Add an annotated object to this panel and ResultsTable
    public void addAnnotatedObject(mbAnnotatedObject annotatedObject) {
        m_vSelectableAnnotatedObjects.add(new SelectableAnnotatedObject(annotatedObject));
    }

    // Add a list of annotated objects to this panel and ResultsTable
    public void addAnnotatedObjects(Vector<mbAnnotatedObject> vAnnotatedObjects) {
        for (mbAnnotatedObject annotatedObject : vAnnotatedObjects) {
            addAnnotatedObject(annotatedObject);
        }
    }

    // Set proper width for checkbox column
    public void setAddColumnProperties() {
        FontMetrics fm = m_resultTable.getFontMetrics(m_resultTable.getFont());
        // Column 0 is fixed at twice its header text width. A name 40 px wide gives an 80 px
        // column. Equal min and max stop resizing.
        int width = fm.stringWidth(m_resultTable.getColumnName(0)) * 2;
        TableColumn column = m_resultTable.getColumnModel().getColumn(0);
        column.setMaxWidth(width);
        column.setMinWidth(width);
        column.setMaxWidth(width);
        column.setPreferredWidth(width);
        column.setResizable(false);
    }

    // Selection listener to handle cart events created by ResultTable
    private ListSelectionListener tableSelectionListener = new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e) {
            // Skip intermediate events while a selection is still being dragged.
            if (e.getValueIsAdjusting()) return;
            int rowIndex = m_resultTable.getSelectedRow();
            int colIndex = m_resultTable.getSelectedColumn();
            if ((rowIndex >= 0) && (rowIndex < m_vSelectableAnnotatedObjects.size())) {

                // Convert the view row to the model row
                rowIndex = m_resultTable.convertRowIndexToModel(rowIndex);
                if (colIndex == 0) {
                    // Add to or remove from cart
                    SelectableAnnotatedObject selectableObject = m_vSelectableAnnotatedObjects.elementAt(rowIndex);
                    // Toggle: add if not in the cart, remove if it is. This panel is one of the
                    // listeners, so its own onEvent applies the change.
                    mbCartEvent cartEvent = createCartEvent(selectableObject.getAnnotatedObject(), !isAnnotatedObjectSelected(rowIndex));
                    for (mbCartListener listener : m_vCartListeners) {
                        listener.onEvent(cartEvent);
                    }
                    // Clearing lets the same cell be clicked again to toggle back. The event this
                    // clear fires has no selected row and is ignored.
                    m_resultTable.clearSelection();
                }
            }
        }

        // Create a cart event that adds (true) or removes (false) the annotated object
        public mbCartEvent createCartEvent(mbAnnotatedObject annotatedObject, Boolean bVal) {
            // ID 0 means add and 1 means remove, matching the IDs onEvent accepts.
            return new mbCartEvent(m_resultTable, bVal ? mbCartEvent.ADD : mbCartEvent.REMOVE, annotatedObject);
        }
    };

    // To find the index of an annotated object in this panel and its result table
    // Returns -1 if not found
    private int getAnnotatedObjectIndex(mbAnnotatedObject annotatedObject) {
        for (int i = 0; i < m_vSelectableAnnotatedObjects.size(); i++) {
            // Identity comparison, not equals. If the same object appears twice, only the first
            // index is returned.
            if (m_vSelectableAnnotatedObjects.elementAt(i).getAnnotatedObject() == annotatedObject) {
                return i;
            }
        }
        return -1;
    }

    // Is the annotated object at this index selected?
    private Boolean isAnnotatedObjectSelected(int rowIndex) {
        if (rowIndex < 0)                                          return false;
        if (rowIndex >= m_vSelectableAnnotatedObjects.size())      return false;
        if (m_vSelectableAnnotatedObjects.elementAt(rowIndex).getIsSelected())    { return true; }
        return false;
    }

    // Set the annotated object at this index selected or not selected
    private void setAnnotatedObjectSelected(int rowIndex, Boolean bVal) {
        if (rowIndex < 0)                                        return;
        if (rowIndex >= m_vSelectableAnnotatedObjects.size())    return;

        m_vSelectableAnnotatedObjects.elementAt(rowIndex).setIsSelected(bVal);
    }

    // Listen for popup trigger clicks on the table header
    private MouseAdapter tableHeaderListener = new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent event) {
            // The popup trigger is checked on both press and release because platforms differ on
            // which one is the trigger.
            if (event.isPopupTrigger() && (m_annotColumnMenu != null))
                m_annotColumnMenu.show(event.getComponent(), event.getX(), event.getY());
        }

        @Override
        public void mouseReleased(MouseEvent event) {
            if (event.isPopupTrigger() && (m_annotColumnMenu != null))
                m_annotColumnMenu.show(event.getComponent(), event.getX(), event.getY());
        }
    };

    // Listen for selection changes in menu
    private ActionListener annotColumnMenuListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
           // Rebuilding the columns loses the fixed checkbox width, so it is applied again.
           m_resultTable.setModelColumnNames(m_annotColumnMenu.getSelectedColumnDescs(), m_vSelectableAnnotatedObjects);
           setAddColumnProperties();
        }
    };

    // Handle cart add (0) and remove (1) events
    public void onEvent(mbCartEvent cartEvent) {
        // Only add and remove events are supported
        if (cartEvent.getID() != mbCartEvent.ADD && cartEvent.getID() != mbCartEvent.REMOVE) return;

        // Get annotated object
        mbObject object = cartEvent.getObject();
        if (object == null || !(object instanceof mbAnnotatedObject))   return;
        mbAnnotatedObject annotatedObject = (mbAnnotatedObject)object;

        // Check if object is in this sub result panel
        int rowIndex = getAnnotatedObjectIndex(annotatedObject);
        // Every panel receives events for all objects, so events for objects not shown here are
        // ignored.
        if (rowIndex == -1) return;

        // Update row data
        Boolean bVal = (cartEvent.getID() == mbCartEvent.ADD);
        if (bVal) {
            mbManagerCart.getInstance().add(annotatedObject);
        } else if (cartEvent.getID() == mbCartEvent.REMOVE) {
            mbManagerCart.getInstance().remove(annotatedObject);
        }
        setAnnotatedObjectSelected(rowIndex, bVal);
        // rowIndex is a model index here, so model coordinates are used rather than view
        // coordinates.
        m_resultTable.getModel().setValueAt(bVal, rowIndex, 0);

        // Update row
        ((ResultTableModel)m_resultTable.getModel()).fireTableRowsUpdated(rowIndex, rowIndex);
    }
}

/*
 * Shows the layers of one viewport as a single-column Swing table whose cells are the layers' own
 * JLayerGUI components, above a button bar that moves, collapses and removes layers and, through
 * split buttons, queues plugin file loads or new layers. LayersTableModel holds the current
 * viewport and its JLayerGUI vector. LayersTable turns table rows into vector indices in reverse
 * order, so table row 0 is the last vector entry. It applies each change to the viewport and the
 * GUI vector at the same index, then fires table events to redraw. The button listeners act on the
 * selected rows and finish by calling JViewportManager.repaint(). Until setViewport is called, the
 * model reports no rows and the row conversions return -1.
 */
package zenlaLix;

import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideSplitButton;
import com.jidesoft.swing.SplitButtonGroup;

import talraRix.core.dlLayer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import net.belvetor.mbat.core.datatypes.FileObject;
import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.swing.JButtonGroupUtil;

import org.java.plugin.registry.Extension;

/*******************
 * Module layers control (implemented using JTable)
 *
 *
 */
public class JControlPanelLayers
{
    /** Data Type Definition */    
    public static final DataFlavor   dlLayer      = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=talraRix.core.dlLayer", "dlLayer");

    /** Constant Background Colors */
    private final static Color m_selectedBackgroundColor = new Color(11517935);
    /**
     * The renderer and the editor paint a row's JLayerGUI with the selected colour when its row is
     * selected, and with this one otherwise.
     */
    private final static Color m_normalBackgroundColor = new Color(13224393);
    
    /** Utility Classes */    
    private LayersTable m_tableLayers;
    /**
     * Wraps the table and fills the third grid row of m_panelMain, which is the only row that
     * takes extra height.
     */
    private JScrollPane m_scrollPane;

    /** Panel Holder */
    private JPanel m_panelMain = new JPanel();

    /** Main Buttons */    
    private JideSplitButton m_buttonLayerFile = new JideSplitButton("File");
    /**
     * The text of the radio item chosen in this button's menu is used as the plugin display name
     * for a new layer. Items are added through addRadioButtonMenuItem.
     */
    private JideSplitButton m_buttonLayerAdd = new JideSplitButton("+");
    private JideButton m_buttonLayerUp = new JideButton("Up");
    private JideButton m_buttonLayerDown = new JideButton("Down");
    private JideButton m_buttonCollapseAll = new JideButton("Collapse All");
    private JideButton m_buttonLayerTrash = new JideButton("Trash");
    
    /** Layer Controls Panel */    
    private JPanel m_panelLayerControl = new JPanel();
        
    /** File Chooser and File Filter */    
    private JFileChooser m_fileChooser = new JFileChooser();
    /**
     * Emptied and refilled from the selected plugin's "fileExtension" parameters each time the
     * File action runs.
     */
    private mbViewerPluginFileFilter m_viewerPluginFileFilter = new mbViewerPluginFileFilter();
    /**
     * Its "Add to active layer" box decides whether opened files go into the viewport's active
     * layer or get no target layer.
     */
    private FileAccessoryPanel m_fileAccessoryPanel = new FileAccessoryPanel();
    
    /** Split Button Groups */
    ButtonGroup m_buttongroupLayerFile = new SplitButtonGroup();
    /**
     * These groups hold the radio menu items of the two split buttons. The listeners ask
     * JButtonGroupUtil for the selected item, and a null answer stops the action.
     */
    SplitButtonGroup m_buttongroupLayerAdd = new SplitButtonGroup();

    /** Class Constructor */    
    public JControlPanelLayers()
    {
        // The table must exist before it is handed to JLayerGUI and wrapped in the scroll pane
        // below.
        m_tableLayers = new LayersTable();
        // Give the layer GUIs access to the layers table
        JLayerGUI.setTableLayers(m_tableLayers); 

        m_scrollPane = new JScrollPane(m_tableLayers);
        m_scrollPane.setBorder(new EmptyBorder(0,0,0,0));
        
        // Layer Control
        m_buttonLayerFile.setFocusPainted(false);
        m_buttonLayerFile.setToolTipText("Open file into current layer");
        
        m_buttonLayerAdd.setFocusPainted(false);
        m_buttonLayerAdd.setToolTipText("Create new layer");
        
        m_buttonLayerUp.setFocusPainted(false);
        m_buttonLayerUp.setToolTipText("Move layer up");

        m_buttonLayerDown.setFocusPainted(false);
        m_buttonLayerDown.setToolTipText("Move layer down");        

        m_buttonLayerTrash.setFocusPainted(false);
        m_buttonLayerTrash.setToolTipText("Remove all layers");        

        m_buttonCollapseAll.setFocusPainted(false);
        m_buttonCollapseAll.setToolTipText("Collapse all");        
        
        // Use BoxLayout in order to align components horizontally
        m_panelLayerControl.setLayout(new BoxLayout(m_panelLayerControl, BoxLayout.LINE_AXIS));

        m_panelLayerControl.add(Box.createRigidArea(new Dimension(5, 0)));
        
        // The File and "+" buttons are placed in the bar only when the NO_MENUBAR system property
        // is set to any value. Otherwise they are still built and wired, and they stay reachable
        // through getButtonFile and getButtonAdd.
        if( System.getProperty("NO_MENUBAR") != null )
        {
            m_panelLayerControl.add(m_buttonLayerFile);
            m_panelLayerControl.add(m_buttonLayerAdd);
            m_panelLayerControl.add(Box.createRigidArea(new Dimension(20, 0)));
        }
        m_panelLayerControl.add(m_buttonLayerUp);
        m_panelLayerControl.add(m_buttonLayerDown);
        m_panelLayerControl.add(Box.createRigidArea(new Dimension(20, 0)));
        m_panelLayerControl.add(m_buttonCollapseAll);
        m_panelLayerControl.add(Box.createRigidArea(new Dimension(20, 0)));
        // The glue takes the leftover width, which pushes the Trash button to the right edge.
        m_panelLayerControl.add(Box.createHorizontalGlue());
        m_panelLayerControl.add(m_buttonLayerTrash);
        
        m_buttonLayerUp.addActionListener(new ActionListenerLayerUp());
        m_buttonLayerDown.addActionListener(new ActionListenerLayerDown());
        m_buttonCollapseAll.addActionListener(new ActionListenerCollapseAll());
        
        // addRadioButtonMenuItem copies the listeners a split button has at call time onto each
        // new item, so these registrations must come before any items are added.
        m_buttonLayerAdd.addActionListener(new ActionListenerLayerAdd());
        m_buttonLayerFile.addActionListener(new ActionListenerLayerFile());
        m_buttonLayerTrash.addActionListener(new ActionListenerLayerTrash());
        
        //configure filechooser
        m_fileChooser.setMultiSelectionEnabled(true);
        m_fileChooser.setAccessory(m_fileAccessoryPanel);
        m_fileChooser.addChoosableFileFilter(m_viewerPluginFileFilter);
        
        // Layout following components vertically
         m_panelMain.setLayout(new GridBagLayout());
         
         // A single constraints object is reused for three rows: row 0 is the button bar, row 1
         // the separator, and row 2 the table. Only the table gets weighty 1.0, so it takes all
         // extra height.
         GridBagConstraints c = new GridBagConstraints();
         
         // Add control buttons and separator
         c.fill = GridBagConstraints.HORIZONTAL;
         c.gridx = 0;
         c.gridy = 0;
         c.weighty = 0.0;
         c.insets = new Insets(5, 10, 3, 10);
         m_panelMain.add(m_panelLayerControl, c);
         
         c.fill = GridBagConstraints.HORIZONTAL;
         c.gridx = 0;
         c.gridy = 1;
         c.weighty = 0.0;
         c.insets = new Insets(0, 10, 5, 10);
         m_panelMain.add(new JSeparator(), c);
         
         // Add layer table
         c.fill = GridBagConstraints.BOTH;
         c.gridx = 0;
         c.gridy = 2;
         c.weighty = 1.0;
         c.weightx = 1.0;
         c.insets = new Insets(0, 0, 0, 0);
         m_panelMain.add(m_scrollPane, c);
    }

    /** Returns main panel container */    
    public Component getComponentMain()
    {
        // The caller embeds this panel; the table and buttons are reached through the getters
        // below.
        return m_panelMain;
    }
    
    /** Returns Layers table */    
    public LayersTable getLayersTable()
    {
        return m_tableLayers;
    }
    
    /** Returns Layer File Button */    
    public JideSplitButton getButtonFile()
    {
        return m_buttonLayerFile;
    }
    
    /** Returns Layer Add Button */    
    public JideSplitButton getButtonAdd()
    {
        return m_buttonLayerAdd;
    }
    
    /** Returns 'up' button */    
    public JideButton getButtonUp()
    {
        return m_buttonLayerUp;
    }
    
    /** Returns 'down' button */    
    public JideButton getButtonDown()
    {
        return m_buttonLayerDown;
    }

    /** Returns collapse all button */    
    public JideButton getButtonCollapseAll()
    {
        return m_buttonCollapseAll;
    }

    /** Returns trash button */    
    public JideButton getButtonTrash()
    {
        return m_buttonLayerTrash;
    }

    /** Returns Layer's File Button Group */
    public ButtonGroup getButtonGroupFile()
    {
        return m_buttongroupLayerFile;
    }
                
    /** Returns Layer's Add Button Group */
    public ButtonGroup getButtonGroupAdd()
    {
        return m_buttongroupLayerAdd;
    }
    
    /** Layer Selection Manipulation */
    public void setLayerSelection(dlLayer layer)
    {
        // getLayerRowIndex returns the table row of the layer, or -1 when it is not listed. The
        // selection is replaced with that row in column 0, the only column. updateSelectedRows
        // then redraws the row and makes its JLayerGUI the active editor. An unknown layer leaves
        // the selection as it was and only logs to stderr.
        int nSelectedRow = m_tableLayers.getLayerRowIndex(layer);
        if( nSelectedRow != -1 && nSelectedRow < m_tableLayers.getRowCount() ) 
        {
            m_tableLayers.setRowSelectionInterval(nSelectedRow, nSelectedRow);
            m_tableLayers.setColumnSelectionInterval(0,0);
            m_tableLayers.updateSelectedRows();
        }
        else
        {
            System.err.println("JControlPanelLayers::setLayerSelection()= -1");
        }
    }
    
    /** Layer Selection Manipulation */
    public void addLayerSelection(dlLayer layer)
    {
        // Same lookup as setLayerSelection, but the row is added to the current selection instead
        // of replacing it.
        int nSelectedRow = m_tableLayers.getLayerRowIndex(layer);
        if( nSelectedRow != -1 && nSelectedRow < m_tableLayers.getRowCount() ) 
        {
            m_tableLayers.addRowSelectionInterval(nSelectedRow, nSelectedRow);
            m_tableLayers.setColumnSelectionInterval(0,0);
            m_tableLayers.updateSelectedRows();
        }
        else
        {
            System.err.println("JControlPanelLayers::addLayerSelection()= -1");
        }
    }
    
    /** Layer Selection Manipulation */
    public void removeLayerSelection(dlLayer layer)
    {
        // Same lookup as setLayerSelection, but the row is dropped from the selection. The
        // remaining selected rows are then redrawn.
        int nSelectedRow = m_tableLayers.getLayerRowIndex(layer);
        if( nSelectedRow != -1 && nSelectedRow < m_tableLayers.getRowCount() ) 
        {
            m_tableLayers.removeRowSelectionInterval(nSelectedRow, nSelectedRow);
            m_tableLayers.setColumnSelectionInterval(0,0);
            m_tableLayers.updateSelectedRows();
        }
        else
        {
            System.err.println("JControlPanelLayers::removeLayerSelection()= -1");
        }
    }

    /** Add a Layer button clicked */    
    public class ActionListenerLayerAdd implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // With no viewport set there is nothing to add to, so the click is ignored.
            if( ((LayersTableModel)m_tableLayers.getModel()).getViewport() == null )
                return;

            AbstractButton button = JButtonGroupUtil.getButtonGroupSelectedButton(m_buttongroupLayerAdd);
            if( button == null )
            {
                System.err.println("ActionListenerLayerAdd::actionPerformed(): no selected items");
                return;
            }

            // Set the Viewport's Target
            JViewportManager.setViewportTarget(((LayersTableModel)m_tableLayers.getModel()).getViewport());

            // Set the plugin name that will be loaded
            String sPluginDisplayName = button.getText();
            // Unlike the file action, this request has no file and no target layer, and its flag
            // is true. The request is handed to JViewportManager, which is then repainted.
            JViewportManager.addLoadObjectPluginProperties(new JViewportManager.MBObjectPluginProperties(null, sPluginDisplayName, null, true, null, null));
            JViewportManager.repaint();            
        }
    }

    /** Delete a Layer */    
    public class ActionListenerLayerDelete implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            int nSelectedRow = -1;
            // getSelectedRows lists the rows in ascending order. With rows 1 and 3 selected, row 3
            // is deleted first; deleting row 1 first would shift the old row 3 to row 2.
            int[] selectedRows = JControlPanelLayers.this.m_tableLayers.getSelectedRows();
            // the highest row goes first, so the rows still to delete keep their indices
            for(int i = selectedRows.length - 1; i >= 0; i--)
            {
                nSelectedRow = selectedRows[i];
                if( nSelectedRow != -1 )
                {
                    JControlPanelLayers.this.m_tableLayers.deleteRow(nSelectedRow);
                }
            }
                
            // System.gc() only asks the JVM to collect; it is not guaranteed to free memory at
            // once.
            System.gc();
            JViewportManager.repaint();
        }
    }

    /** Move a layer up */    
    public class ActionListenerLayerUp implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The selection is cleared and each moved row is selected again at its new index. In
            // ascending order, rows {2,3} become {1,2} as a block. Row 0 is skipped because there
            // is no row above it.
            int[] selectedRows = JControlPanelLayers.this.m_tableLayers.getSelectedRows();
            JControlPanelLayers.this.m_tableLayers.clearSelection();
            for(int nSelectedRow : selectedRows)
            {
                if( (nSelectedRow - 1) >= 0 )
                {
                    JControlPanelLayers.this.m_tableLayers.moveRow(nSelectedRow, nSelectedRow - 1);
                    // Both rows touched by the swap are redrawn, since their JLayerGUI cells
                    // changed places.
                    JControlPanelLayers.this.m_tableLayers.updateRows(nSelectedRow - 1, nSelectedRow);
                    JControlPanelLayers.this.m_tableLayers.addRowSelectionInterval(nSelectedRow - 1, nSelectedRow - 1);
                }
            }
            JViewportManager.repaint();
        }
    }

    /** Move a layer down */    
    public class ActionListenerLayerDown implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Mirrors the Up action: in a 5-row table, rows {2,3} move to {3,4}, with row 3 moving
            // before row 2. The last row is skipped because nothing is below it.
            int[] selectedRows = JControlPanelLayers.this.m_tableLayers.getSelectedRows();
            JControlPanelLayers.this.m_tableLayers.clearSelection();
            // the lowest row moves first, so a moved row is not moved again
            for(int i = selectedRows.length - 1; i >= 0; i--)
            {
                int nSelectedRow = selectedRows[i];
                if( (nSelectedRow + 1) < JControlPanelLayers.this.m_tableLayers.getRowCount() )
                {
                    JControlPanelLayers.this.m_tableLayers.moveRow(nSelectedRow, nSelectedRow + 1);
                    JControlPanelLayers.this.m_tableLayers.updateRows(nSelectedRow, nSelectedRow + 1);
                    JControlPanelLayers.this.m_tableLayers.addRowSelectionInterval(nSelectedRow + 1, nSelectedRow + 1);
                }
            }
            JViewportManager.repaint();
        }
    }

    /** Collapse all layers */    
    public class ActionListenerCollapseAll implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Walks the model's JLayerGUI vector in data order. Calling doClick on the expand
            // toggle runs the same code as a user click, so the row height and state change as
            // they would by hand. Layers that are already collapsed are left alone.
            for(JLayerGUI layerGUI : ((LayersTableModel)m_tableLayers.getModel()).getLayerGUI())
            {
                if( layerGUI.getIsExpanded() )
                    layerGUI.getToggleButtonExpanded().doClick();
            }             
        }
    }

    /** Remove all layers */    
    public class ActionListenerLayerTrash implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Removes every layer from both the viewport and the GUI vector in one pass, then
            // redraws the viewport.
            m_tableLayers.deleteAllRows();
            JViewportManager.repaint();
        }
    }

    /** Class Implementation - Layers Table */
    public class LayersTable extends JTable
    {
        public LayersTable()
        {
            // Each table creates its own model. The model has no viewport and no rows until
            // setViewport is called.
            super(new LayersTableModel());

            // Setup table style
            setRowMargin(0);
            setShowGrid(false);
            setIntercellSpacing(new Dimension(0, 0));
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
            // The look and feel may give no Panel.background; the table then keeps its default
            // background.
            Color bgColor = (Color)UIManager.get("Panel.background");
            if( bgColor != null )
            {
                setBackground(bgColor);
            }
            // The table has no header, so the null column name from the model is never shown.
            setTableHeader(null);
            
            // Register LayerGUI as layer renderer and layer editor
            setDefaultRenderer(JLayerGUI.class, new LayerRenderer());
            setDefaultEditor(JLayerGUI.class, new LayerEditor());
             // Since JTable doesn't trigger MouseListener for cell event we need this:
            addMouseMotionListener(new MouseMotionAdapter()
            {
                // Hovering makes the row under the pointer the edited cell, so the JLayerGUI's own
                // controls respond without a prior click. Outside any row, rowAtPoint gives -1 and
                // editCellAt refuses the invalid index.
                public void mouseMoved(MouseEvent e)
                {
                    // Get index of column and row
                    int nCol = columnAtPoint(e.getPoint());
                    int nRow = rowAtPoint(e.getPoint());

                    // Add editor to allow editing cell
                    editCellAt(nRow, nCol);
                }
            });
            
             addMouseListener(new MouseAdapter()
             {
                // Copies the table's row selection into the viewport's selected layers and active
                // layer. The lead selection index is the row the table's selection last moved to.
                // The menu shortcut mask is Ctrl on most platforms and Command on macOS; together
                // with Shift, it picks one of three branches.
                public void mousePressed(MouseEvent e)
                {
                    // Make sure that correct editor is selected
                    int nCol = columnAtPoint(e.getPoint());
                    int nRow = rowAtPoint(e.getPoint());
                    editCellAt(nRow, nCol);
                    
                    // Make sure that we still selected the row we clicked
                   int nSelectedRow = getSelectionModel().getLeadSelectionIndex();
                   boolean bIsRowSelected = isRowSelected(nSelectedRow);
                   
                   boolean bMultipleSelection = (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) ==
                       Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
                   boolean bMultipleRangeSelection = e.isShiftDown();
                   
                    JLayerGUI layerGUI = null;
                    
                    dlLayer layer = null;
                    // Shift-click rebuilds the viewport selection from every row between the
                    // lowest and highest selected index, including any unselected rows in between.
                    // Each row also becomes the info panel's active layer in turn, so the highest
                    // row ends up active there.
                    if( bMultipleRangeSelection )
                    {
                        ((LayersTableModel)LayersTable.this.getModel()).getViewport().clearSelectedLayers();

                        for(int i=LayersTable.this.getSelectionModel().getMinSelectionIndex(); i<=LayersTable.this.getSelectionModel().getMaxSelectionIndex(); i++)
                        {
                            layerGUI = LayersTable.this.getRowLayerGUI(i);
                            if( layerGUI != null )
                            {
                                layer =  layerGUI.getLayer();                            
                                ((LayersTableModel)LayersTable.this.getModel()).getViewport().addSelectedLayer(layer);
                                JControlPanel.getControlPanelInfo().setActiveLayer((JLayer)layer);
                            }
                        }
                    }
                    else
                    {                            
                         // A plain click clears the viewport selection first; a shortcut-click
                         // keeps it. If the row is now selected, its layer becomes active in both
                         // the viewport and the info panel. If a shortcut-click just deselected
                         // the row, its layer is taken out of the viewport selection.
                         layerGUI = LayersTable.this.getRowLayerGUI(nSelectedRow);
                         if( layerGUI != null )
                         {

                             layer =  layerGUI.getLayer();
                             if( !bMultipleSelection  )
                             {
                                 ((LayersTableModel)LayersTable.this.getModel()).getViewport().clearSelectedLayers();
                             }

                             if( bIsRowSelected )
                             {
                                 ((LayersTableModel)LayersTable.this.getModel()).getViewport().setActiveLayer(layer);
                                JControlPanel.getControlPanelInfo().setActiveLayer((JLayer)layer);
                             }
                             else
                             {
                                 ((LayersTableModel)LayersTable.this.getModel()).getViewport().removeSelectedLayer(layer);
                             }
                        }
                    }
                    
                    JViewportManager.repaint();
                }
                
                @Override
                public void mouseReleased(MouseEvent e) {
                 }
             });
        }

        /** Set Current Target Viewport */
        public void setViewport(JViewport viewport)
        {
            // Viewports are compared by reference, so setting the same viewport again does not
            // rebuild the table.
            if( ((LayersTableModel)getModel()).getViewport() != viewport )
            {
                ((LayersTableModel)getModel()).setViewport(viewport);
                updateTable();
                
                //make sure first/active image is selected after this update
                if( viewport.getLayers().size() > 0 )
                {
                    stopEditing();
                    // The active layer index is a vector index, so it is flipped. With 4 layers
                    // and active index 0, row 3 is selected. An invalid index becomes -1, and no
                    // row is selected.
                    int nActiveRow = convertDataToTableModelRow(viewport.getActiveLayerIndex());
                    if( nActiveRow >= 0 && nActiveRow < getRowCount() )
                    {
                        setRowSelectionInterval(nActiveRow, nActiveRow);
                    }
                }
            }
        }

        /** Refresh the whole table, keeping the selection */
        public void updateTable()
        {
            // Save selection
            int nSelectedCol = getSelectedColumn();
            // A data-changed event clears the table's selection, so it is saved first and restored
            // when still in range. getSelectedRow gives only the lowest selected row, so a
            // multi-row selection comes back as one row.
            int nSelectedRow = getSelectedRow();
           
            // Update table
            stopEditing();
            ((LayersTableModel)getModel()).fireTableDataChanged();
            
            // Restore selection
            if( nSelectedRow != -1 && nSelectedRow < getRowCount() ) setRowSelectionInterval(nSelectedRow, nSelectedRow);
            if( nSelectedCol != -1 && nSelectedCol < getColumnCount() ) setColumnSelectionInterval(nSelectedCol, nSelectedCol);
        }
        
        /** Update selected layer(s) in table */
        public void updateSelectedRows()
        {
            // Save selection
            int[] selectedRows = getSelectedRows();
            // The column is fixed at 0, the table's only column. Editing is stopped first so each
            // fired update can redraw the row. Re-adding each row restores the selection, and the
            // final editCellAt puts the lead row's JLayerGUI back as the live editor.
            int nSelectedCol = 0;
           
            // Individually update selected rows
            stopEditing();
            for(int nSelectedRow : selectedRows)
            {
                ((LayersTableModel)getModel()).fireTableRowsUpdated(nSelectedRow, nSelectedRow);
                if( nSelectedRow != -1 && nSelectedRow < getRowCount() ) addRowSelectionInterval(nSelectedRow, nSelectedRow);
                if( nSelectedCol != -1 && nSelectedCol < getColumnCount() ) addColumnSelectionInterval(nSelectedCol, nSelectedCol);
            }
            int nSelectedRow =  getSelectionModel().getLeadSelectionIndex();
            if( (nSelectedRow >= 0 && nSelectedRow <getRowCount()) && (nSelectedCol >=0 && nSelectedCol < getColumnCount()) ) editCellAt(nSelectedRow, nSelectedCol);
        }
        
        /** Update selected row in table */
        public void updateRows(int nStartRow, int nEndRow)
        {
            // Save selection
            int nSelectedCol = getSelectedColumn();
            // Redraws rows nStartRow to nEndRow, then redraws and re-selects each row that was
            // selected before. Rows beyond the current row count are not re-selected.
            int[] selectedRows = getSelectedRows();
            
            // Update table
            stopEditing();
            ((LayersTableModel)getModel()).fireTableRowsUpdated(nStartRow, nEndRow);

            // Restore selection
            for(int nSelectedRow : selectedRows)
            {
                ((LayersTableModel)getModel()).fireTableRowsUpdated(nSelectedRow, nSelectedRow);
                if( nSelectedRow != -1 && nSelectedRow < getRowCount() ) addRowSelectionInterval(nSelectedRow, nSelectedRow);
                if( nSelectedCol != -1 && nSelectedCol < getColumnCount() ) addColumnSelectionInterval(nSelectedCol, nSelectedCol);
            }
        }
        
        /** Update selected row(s) in the table */
        public void updateSelectedRowValues(boolean bUpdateFromDataModel)
        {
            // Each selected table row is flipped to a GUI vector index. An index outside the
            // vector ends the method at once, so the rows after it are not refreshed and the final
            // redraw is skipped.
            for(int nTableRow : getSelectedRows())
            {
                int nSelectedRow = convertTableToDataModelRow(nTableRow);
                
                // Update the GUI row values
                if( nSelectedRow < 0 || nSelectedRow >= ((LayersTableModel)getModel()).getLayerGUI().size() )
                    return;
                    
                JLayerGUI layerGUI = ((LayersTableModel)getModel()).getLayerGUI().get(nSelectedRow);
                layerGUI.updateValues(true);
            }

            // Refresh selected rows
            updateSelectedRows();
        }
        
        /** Move Layers around (from one index to another) */
        public void moveRow(int nStartRow, int nDestRow)
        {
            // Table rows are in reverse order of the model (vector) indices
            int nDataModelStartRow = convertTableToDataModelRow(nStartRow);
            // With 5 layers, moving table row 1 to row 0 becomes a move from index 3 to index 4.
            // The viewport's layers and the GUI vector are moved with the same indices so they
            // stay aligned. No table event is fired here, so callers redraw afterwards.
            int nDataModelDestRow =  convertTableToDataModelRow(nDestRow);
            
            //move layer
            ((LayersTableModel)getModel()).getViewport().moveLayer(nDataModelStartRow, nDataModelDestRow);
            ((LayersTableModel)getModel()).moveLayerGUI(nDataModelStartRow, nDataModelDestRow);
        }
        
        /** Deletes a single row */
        public void deleteRow(int nRow)
        {
            // The index is converted before anything is removed, because the conversion uses the
            // current layer count.
            int nDataModelRow = convertTableToDataModelRow(nRow);

            // Remove Viewport Layer
            ((LayersTableModel)getModel()).getViewport().deleteLayer(nDataModelRow);
            
            // Remove corresponding LayerGUI
            ((LayersTableModel)getModel()).getLayerGUI().remove(nDataModelRow);

            ((LayersTableModel)getModel()).fireTableRowsDeleted(nRow, nRow);
            
            // When the deleted row was the last one, the row to redraw is clamped to the new last
            // row. With 3 rows, deleting row 2 leaves 2 entries, so row 1 is redrawn.
            if( (nRow+1) > ((LayersTableModel)getModel()).getLayerGUI().size() )
            {
                nRow = ((LayersTableModel)getModel()).getLayerGUI().size() - 1;
            }
            updateRows(nRow, nRow); //update the row
        }//end deleteRow(int)
        
        /** Reverse order */
        public int convertTableToDataModelRow(int nTableRow)
        {
            // Computes size-1-row with no range check. With 4 layers, row 0 maps to index 3 and
            // row 3 to index 0, while row 4 gives -1 and row -1 gives 4. Callers check the result.
            if( ((LayersTableModel)getModel()).getViewport() == null )
                return -1;
            
            return (((LayersTableModel)getModel()).getViewport().getLayers().size()-1) - nTableRow;
        }
        
         /** Reverse order */
        public int convertDataToTableModelRow(int nDataRow)
        {
            // Same flip as convertTableToDataModelRow, but an index outside the layer vector
            // returns -1 instead of a row.
            if( ((LayersTableModel)getModel()).getViewport() == null )
                return -1;
            
            Vector<dlLayer> vLayers = ((LayersTableModel)getModel()).getViewport().getLayers();
            if( nDataRow < 0 || nDataRow >= vLayers.size() )
                return -1;
           
            return (vLayers.size()-1) - nDataRow;
        }
        
        /** Try to Stop Any Editing */
        public void stopEditing()
        {
            // Ends any edit, so the JLayerGUI is taken out of the table as editor before rows are
            // redrawn or events are fired. When nothing is being edited it does nothing.
            if( isEditing() ) getCellEditor().stopCellEditing();
        }
        
        /** Layer Selection Manipulation */
        public int getLayerRowIndex(dlLayer layer)
        {
            // Searches the GUI vector in data order and compares layers by reference, so an equal
            // but distinct layer object is not found. The first match is flipped to its table row.
            // A missing vector or no match gives -1.
            Vector<JLayerGUI> vLayerGUI = ((LayersTableModel)m_tableLayers.getModel()).getLayerGUI();
            if( vLayerGUI == null )
                return -1;
            
            int nSelectedRow = -1;
            for(int i=0; i<vLayerGUI.size(); i++)
            {
                if( layer == vLayerGUI.get(i).getLayer() )
                {
                    nSelectedRow = i;
                    nSelectedRow = convertDataToTableModelRow(nSelectedRow);
                    break;
                }
            }
            return nSelectedRow;
        }
        
        /** Layer Selection Manipulation */
        public JLayerGUI getRowLayerGUI(int nRow)
        {
            // Flips the table row to a vector index and returns null when the index is out of
            // range, for example for row -1 from rowAtPoint.
            Vector<JLayerGUI> vLayerGUI = ((LayersTableModel)m_tableLayers.getModel()).getLayerGUI();
            if( vLayerGUI == null )
                return null;

            int nDataRow = convertTableToDataModelRow(nRow);
            if( nDataRow >= 0 && nDataRow < vLayerGUI.size() )
                return vLayerGUI.get(nDataRow);
            
            return null;
        }

        /** Deletes all the rows */
        public void deleteAllRows()
        {
            // Each pass converts table row 0, which is the last vector index, from the current
            // layer count. With 3 layers it removes indices 2, 1, 0 in that order. One
            // data-changed event is fired at the end, instead of one per row.
            int totalRows = getRowCount();
            for(int index=0; index<totalRows; index++)
            {            
                int nDataModelRow = convertTableToDataModelRow(0);
                // Remove Viewport Layer
                ((LayersTableModel)getModel()).getViewport().deleteLayer(nDataModelRow);

                // Remove corresponding LayerGUI
                ((LayersTableModel)getModel()).getLayerGUI().remove(nDataModelRow);
            }
            
            ((LayersTableModel)getModel()).fireTableDataChanged();
        }
    }
    
    /** Class Implementation - Layers Table Model */
    public class LayersTableModel extends AbstractTableModel
    {
        /* Private Table Column Identifiers */
        private static final int COL_LAYER = 0; 
        
        /* Private Display Variables */
        private JViewport  m_viewport;
        /**
         * Taken from the viewport's getLayerGUI() in setViewport. The table's removals and moves
         * act on this vector, at the same indices as on the viewport's layers.
         */
        private Vector<JLayerGUI> m_vLayerGUI;
        /**
         * One column, and its class selects the JLayerGUI renderer and editor registered on the
         * table.
         */
        private final Class[] COLUMN_CLASS = new Class[]
        {
            JLayerGUI.class
        };

        /** Sets Current Viewport */
        public void setViewport(JViewport viewport)
        {
            // The viewport must not be null, because its GUI vector is read right away.
            m_viewport = viewport;
            m_vLayerGUI = m_viewport.getLayerGUI();
        }
        
        /** Returns Current Viewport */        
        public JViewport getViewport()
        {
            return m_viewport;
        }
        
        /** Returns Layers */
        public Vector<JLayerGUI> getLayerGUI()
        {
            return m_vLayerGUI;
        }
        
        /** Returns Column Count */
        public int getColumnCount()
        {
            return COLUMN_CLASS.length;
        }

        /** Returns Layers Table Column Name */
        public String getColumnName(int column)
        {
            return null;
        }

        /** Returns Column Class Types */        
        public Class getColumnClass(int column)
        {
            return COLUMN_CLASS[column];
        }
        
        /** Returns the number of Rows in the Table */        
        public int getRowCount()
        {
            // The row count comes from the viewport's layer vector, not from the GUI vector. With
            // no viewport the table is empty.
            if( m_viewport == null ) return 0;
            return m_viewport.getLayers().size();
        }

        /** Returns Value at given Row/Column */        
        public Object getValueAt(int row, int column)
        {
            // Returns null when the row is past the end of either vector. Otherwise the row is
            // flipped: with 3 GUIs, row 0 returns index 2.
            if( m_viewport.getLayers().size() == 0 || row >= m_viewport.getLayers().size() ) return null;
            else if( m_vLayerGUI.size() == 0 || row >= m_vLayerGUI.size() ) return null;

            switch(column)
            {
                case COL_LAYER: return m_vLayerGUI.get(m_vLayerGUI.size()-1-row);
            }
            return true;
        }

        /** Returns whether the cell at given Row/Column is editable */
        public boolean isCellEditable(int row, int column)
        {
            // Every cell is editable, which lets hover and clicks install the JLayerGUI as a live
            // editor.
            return true;
        }
        
        /** Moves Layer's Position from one index to another */
        public void moveLayerGUI(int nStartPos, int nEndPos)
        {
            // Removes the entry, then inserts it at the destination in the shortened vector.
            // Moving 0 to 1 in [A,B,C] gives [B,A,C].
            if( nStartPos < 0 || nStartPos > m_vLayerGUI.size() ||
                nEndPos < 0 || nEndPos > m_vLayerGUI.size() )
            {
                return;
            }
            JLayerGUI layer = m_vLayerGUI.remove(nStartPos);
            m_vLayerGUI.add(nEndPos, layer);                
        }
    }

    /** Class Implementation - Layers Cell Renderer */
    private static class LayerRenderer implements TableCellRenderer
    {
        /**
         * The renderer component is the layer's own JLayerGUI. Each row's height is set to that
         * GUI's maximum height whenever it differs, so an expanded layer gets a taller row. A null
         * value, for a row past the end, renders nothing.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if( value == null )
                return null;
            
            int rowHeight= ((JLayerGUI)value).getRowHeightMax();
            if( table.getRowHeight(row) != rowHeight )
            {
                table.setRowHeight(row, rowHeight);
            }
            
            // Change color of BG as appropriate
            Color bgColor = isSelected ? m_selectedBackgroundColor : m_normalBackgroundColor;
            ((JLayerGUI)value).setBackgroundColor(bgColor);
            
            //adjust the size of panels
            ((JLayerGUI)value).onResize();
            
            // Return renderer component
            return (JLayerGUI)value;
        }
    }
    
    /** Class Implementation - Layers Cell Editor */
    private static class LayerEditor extends AbstractCellEditor implements TableCellEditor
    {
        /**
         * Same height and colour handling as LayerRenderer, without the resize call. The JLayerGUI
         * itself is handed out as the editing component.
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
        {
            if( value == null )
                return null;
            
            int rowHeight= ((JLayerGUI)value).getRowHeightMax();
            if( table.getRowHeight(row) != rowHeight )
            {
                table.setRowHeight(row, rowHeight);
            }
            
            // Change color of BG as appropriate
            Color bgColor = isSelected ? m_selectedBackgroundColor : m_normalBackgroundColor;
            ((JLayerGUI)value).setBackgroundColor(bgColor);
            return (JLayerGUI)value;
        }

        /**
         * Edits take effect inside the JLayerGUI, so there is no value to return, and the model
         * stores nothing back.
         */
        public Object getCellEditorValue()
        {
            return null;
        }
    }
    
    /** Class Implementation - Layers Transferable */
    public class LayerTransferable implements Transferable
    {
        /**
         * The transferable carries no layer and returns itself. The row being moved is kept in the
         * handler's m_nSelectedTableRow instead.
         */
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
        {
            if( isDataFlavorSupported(flavor) )
            {
                return this;
            }
            else throw new UnsupportedFlavorException(flavor);
        }

        public DataFlavor[] getTransferDataFlavors()
        {
            // Offers only the JVM-local dlLayer flavor declared at the top of the class.
            return new DataFlavor[]{ dlLayer };
        }

        public boolean isDataFlavorSupported(DataFlavor flavor)
        {
            DataFlavor[] flavors = getTransferDataFlavors();
            for(int i=0; i<flavors.length; i++)
            {
                if( flavors[i].equals(flavor) )
                {
                    return true;
                }
            }
            return false;
        }
    }
        
    /** Class Implementation - Layers Transfer Handler */
    public class TableTransferHandler extends TransferHandler
    {
        /**
         * Set by createTransferable to the first selected row when a drag starts. importData moves
         * that row to m_nDropTableRow.
         */
        private int m_nSelectedTableRow = -1;
        private int m_nDropTableRow = -1;

        public int getSourceActions(JComponent c)
        {
            // Only moves are offered; copying layers by drag is not.
            return MOVE;
        }

        protected Transferable createTransferable(JComponent c)
        {
            Transferable t = null;
            
            // For anything other than a LayersTable no transferable is made, and TransferHandler
            // then does not start a transfer.
            if( c instanceof LayersTable )
            {
                int[] selection = ((LayersTable)c).getSelectedRows();
                m_nSelectedTableRow = selection[0];

                t = new LayerTransferable();
            }

            return t;
        }

        protected void exportDone(JComponent source, Transferable data, int action)
        {
            if( action == MOVE )
            {
                if( m_nSelectedTableRow != m_nDropTableRow )
                {
                    LayersTable table = (LayersTable)source;
                }
            }
        }

        public boolean canImport(JComponent comp, DataFlavor [] flavors)
        {
            for(int j=0; j<flavors.length; j++)
            {
                // Accepts the drop when any offered flavor equals the dlLayer flavor.
                if( dlLayer.equals(flavors[j]) )
                    return true;
            }
            
            return false;
        }

        public boolean importData(JComponent comp, Transferable t)
        {
            if( canImport(comp, t.getTransferDataFlavors()) )
            {
                LayersTable table = (LayersTable)comp;
                // The destination is the table's currently selected row, not the point under the
                // drop. Equal source and destination rows change nothing but still report success.
                m_nDropTableRow = table.getSelectedRow();

                if( m_nSelectedTableRow != m_nDropTableRow )
                {
                    table.moveRow(m_nSelectedTableRow, m_nDropTableRow);
                    JViewportManager.repaint();
                }
                return true;
            }
            return false;
        }
    }
    
    /** Class Implementation - File Load ActionListener */    
    public class ActionListenerLayerFile implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // The selected menu item names both the plugin and its extension ID. The ID comes from
            // the action command set in addRadioButtonMenuItem.
            AbstractButton button = JButtonGroupUtil.getButtonGroupSelectedButton(m_buttongroupLayerFile);
            if( button == null )
            {
                System.err.println("ActionListenerLayerFile::actionPerformed(): no selected items");
                return;
            }

            // Set the plugin name that will be loaded
            String sPluginDisplayName = button.getText().replace("Open", "").trim();
            String sExtensionID = button.getActionCommand();
            
            // Configure filechooser
            if( ((LayersTableModel)m_tableLayers.getModel()).getViewport() == null ) return;
            // "Open" is removed from the item text before this check. An item "Open Image" gives
            // the name "Image" and the title "Open Image".
            String sTitle = sPluginDisplayName.contains("Open") ? sPluginDisplayName : "Open " + sPluginDisplayName;
            m_fileChooser.setDialogTitle(sTitle);
            // Clears the files chosen the last time the dialog ran.
            m_fileChooser.setSelectedFile(new File(""));
            m_fileChooser.setSelectedFiles(new File[0]);
            // The filter keeps its extensions between runs, so it is emptied here before the
            // selected plugin's extensions are added.
            m_viewerPluginFileFilter.clear();

            // Query Extension Point File Extensions
            Extension extension = mbManagerPlugin.getInstance().getExtension(sExtensionID);
            if( extension != null )
            {
                // When the plugin cannot add to a layer, the box is unchecked and disabled. When
                // it can, the box is enabled and keeps its previous checked state.
                boolean bSupportsAddLayer = extension.getParameter("supportsAddLayer").valueAsBoolean();
                if( bSupportsAddLayer == false )
                {
                    m_fileAccessoryPanel.getCheckBoxAddToActiveLayer().setSelected(bSupportsAddLayer);
                }
                m_fileAccessoryPanel.getCheckBoxAddToActiveLayer().setEnabled(bSupportsAddLayer);
                Collection<Extension.Parameter> vFileExtensions = extension.getParameters("fileExtension");
                for(Extension.Parameter extensionParameter : vFileExtensions)
                {
                    String sFileExtension = extensionParameter.valueAsString();
                    m_viewerPluginFileFilter.addFileExtensions(sFileExtension);
                }

                // With no extensions the filter is taken out of the chooser's list. Otherwise it
                // becomes the active filter.
                if( vFileExtensions.size() == 0 )
                {
                    m_fileChooser.removeChoosableFileFilter(m_viewerPluginFileFilter);
                }
                else
                {
                    m_fileChooser.setFileFilter(m_viewerPluginFileFilter);
                }
            }
            else
            {
                System.err.println("extension == null");
                m_fileAccessoryPanel.getCheckBoxAddToActiveLayer().setSelected(false);
                m_fileAccessoryPanel.getCheckBoxAddToActiveLayer().setEnabled(false);
            }

            // Open the File Chooser
            int returnVal = m_fileChooser.showOpenDialog(null);
            if( returnVal == JFileChooser.APPROVE_OPTION )
            {
                // Set the Viewport's Target
                JViewportManager.setViewportTarget(((LayersTableModel)m_tableLayers.getModel()).getViewport());

                // Determine whether File should be added to active layer
                dlLayer layerTarget = null;
                // The target layer is the active layer only when the box is both enabled and
                // checked; otherwise it stays null.
                if( m_fileAccessoryPanel.getCheckBoxAddToActiveLayer().isEnabled() &&
                    m_fileAccessoryPanel.getCheckBoxAddToActiveLayer().isSelected() )
                {
                    layerTarget = ((LayersTableModel)m_tableLayers.getModel()).getViewport().getActiveLayer();
                }

                // Queue a loading call for each selected file
                for(File file : m_fileChooser.getSelectedFiles())
                {
                    // Each file is passed on by absolute path and bare name. The requests are
                    // handed to JViewportManager, and a single repaint follows the loop.
                    FileObject fileObject = new FileObject(file.getAbsolutePath(), file.getName());
                    JViewportManager.addLoadObjectPluginProperties(new JViewportManager.MBObjectPluginProperties(fileObject, sPluginDisplayName, layerTarget, false, null, null));
                }
                JViewportManager.repaint();
            }
        }
    }

    /** Add a RadioButtonMenuItem to the splitbutton menu */
    public void addRadioButtonMenuItem(JideSplitButton splitButton, String sButtonText, String sPluginName)
    {
        // Only the File and "+" split buttons have groups. Any other button, or null, is ignored.
        ButtonGroup buttonGroup = null;
        if( splitButton == m_buttonLayerFile ) buttonGroup = m_buttongroupLayerFile;
        else if( splitButton == m_buttonLayerAdd ) buttonGroup = m_buttongroupLayerAdd;
        
        if( splitButton == null || buttonGroup == null )
            return;
        
        JRadioButtonMenuItem rbItem = new JRadioButtonMenuItem(sButtonText);
        // The plugin name is stored as the action command, which ActionListenerLayerFile reads
        // back as the extension ID.
        rbItem.setActionCommand(sPluginName);
        // The split button's current listeners are copied onto the item. Clicking the item selects
        // it in the group, and those listeners then act on that selection.
        ActionListener[] actionListeners = splitButton.getActionListeners();
        for(ActionListener actionListener : actionListeners )
            rbItem.addActionListener(actionListener);

        // Add the new item to the group
        buttonGroup.add(rbItem);
        
        // Add new Radio Button Menu Item to SplitButton
        splitButton.add(rbItem);
    }

    /** mbViewerPlugin FileFilter */    
    public class mbViewerPluginFileFilter extends FileFilter
    {
        // Private Variables
        private Vector<String> m_vFileExtensions = new Vector<String>();

        // Implemented Functions
        public boolean accept(File f)
        {
            // Directories are always accepted so the user can browse into folders.
            if( f.isDirectory() )
                return true;
            
            for(String sFileExtension : m_vFileExtensions )
            {
                // The match is a plain, case-sensitive suffix test on the whole path: ".png"
                // accepts "a.png" but not "a.PNG". With no extensions, only directories pass.
                if( f.getPath().endsWith(sFileExtension) )
                    return true;
            }            
            return false;
        }
        
        public String getDescription()
        {
            // Lists each extension with a star in front, for example "*.png; *.jpg; ". With no
            // extensions the description is empty.
            String sDescription = "";
            for(String sFileExtension : m_vFileExtensions )
                sDescription += ("*" + sFileExtension + "; ");
            return sDescription;
        }
        
        public void clear()
        {
            m_vFileExtensions.clear();
        }
        
        public void addFileExtensions(String sFileExtension)
        {
            m_vFileExtensions.add(sFileExtension);
        }
    } 

    /** FileAccessory Panel */
    protected class FileAccessoryPanel extends JPanel
    {
        private JCheckBox m_checkboxAddToActiveLayer = new JCheckBox("Add to active layer");
        private JCheckBox m_checkboxVirtualStack = new JCheckBox("Use Virtual Stack");
        
        public FileAccessoryPanel()
        {
            super();
            setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
            setBorder(BorderFactory.createTitledBorder("Layer options"));
            // The panel and its box are transparent, so the chooser's background shows through.
            setOpaque(false);
            m_checkboxAddToActiveLayer.setOpaque(false);
            m_checkboxAddToActiveLayer.setFocusable(false);
            m_checkboxVirtualStack.setOpaque(false);
            m_checkboxVirtualStack.setFocusable(false);
            
            // Only the add-to-active-layer box is placed in the panel.
            add(m_checkboxAddToActiveLayer);
        }
        
        public JCheckBox getCheckBoxAddToActiveLayer()
        {
            return m_checkboxAddToActiveLayer;
        }
        
        public JCheckBox getCheckBoxVirtualStack()
        {
            return m_checkboxVirtualStack;
        }
    }
}

package net.belvetor.mbat.search.gui.search;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.belvetor.mbat.search.metadata.DataSourceRef;
import net.belvetor.mbat.search.metadata.UMDObject;

/**
 * A data selection panel for displaying data elements as a list of checkboxes, with an
 * associated label on the right indicating icons for protected data.
 */
public class DataSelectPanelCheckbox extends DataSelectPanel {
    
    /**
     * Lets the anonymous listeners name this panel as the event source.
     */
    private DataSelectPanelCheckbox thisPanel;
       
    private Vector<DataCheckBox> checkBoxList;
    
    private DataCheckBox allCheckBox;
    
    private boolean enableSelectAll = false;
    
    /**
     * Returns an empty data select panel with check boxes. Note: The data is
     * not added to the data selection panel, use addDataObjectArray to add values to
     * the selection panel or addDataObject to add a single row of data.
     */
    public DataSelectPanelCheckbox() {
        super(DataSelectPanel.SELECT_TYPE_CHECKBOX);
        thisPanel = this;
    }
    
    /** 
     * Allows a check box with the title "select all" to selection all elements 
     * in the panel.
     */
    public void setSelectAll(boolean b) {
        // Takes effect on the next updatePanel.
        enableSelectAll = b;
    }
            
    /** 
     * Create panel to display data as checkboxes.
     */
    protected JPanel getUpdatedPanel() {

        String verticalLayout;
        JPanel newPanel = new JPanel();
        
        checkBoxList = new Vector<DataCheckBox>();
        
        // Rows come in pairs: a 14dlu row for each check box followed by a 5dlu gap, after a 10dlu
        // top margin. Content therefore sits on the even rows 2, 4, 6 and so on.
        verticalLayout = "10dlu, ";
        
        if (enableSelectAll) {
            verticalLayout += "14dlu, 5dlu, ";
        }
        
        // One row pair per map entry, matching the iteration below.
        for (int i=0; i<objectMap.size(); i++) {
            verticalLayout += "14dlu, 5dlu, ";
        }
        
        // ColumnParams, RowProposal
        // ------------------------------------------
        // | 5dlu | left:pref:grow | left:pref:grow | 5dlu |
        FormLayout layout = new FormLayout("5dlu, left:pref:grow, left:pref:grow, 5dlu", verticalLayout);
        CellConstraints cc = new CellConstraints();
        PanelBuilder builder = new PanelBuilder(layout);

        Iterator<UMDObject> it = objectMap.values().iterator();
        // Row 2 is the first content row after the top margin.
        int i = 2;
        
        if (enableSelectAll) {
            // add the "SELECT ALL" Checkbox
            allCheckBox = new DataCheckBox(null, font);
            allCheckBox.addItemListener(allListener);

            builder.add(allCheckBox, cc.xy(2, i));
            i += 2;
        } else {
            allCheckBox = null;
        }
        
        while (it.hasNext()) {
            
            UMDObject dataObject = it.next();
            
            DataCheckBox checkBox = new DataCheckBox(dataObject, this.font);
            
            // Redundant with the DataCheckBox constructor, but harmless. It runs before the
            // listener is attached, so no event fires.
            checkBox.setSelected(dataObject.isSelected());
            checkBox.addItemListener(itemListener);
            
            checkBoxList.add(checkBox);
            
            builder.add(checkBox, cc.xy(2, i));
                
            ImageIcon icon = null;
            
            // A null access type shows no lock. Any value other than "public", compared
            // case-insensitively, shows one.
            if (dataObject.getAccessType() != null) {
                if (! dataObject.getAccessType().equalsIgnoreCase("public")) {
                    // lock's to indicate that some of the data is protected
                    URL imageURL = DataSelectPanelCheckbox.class.getResource(
                        "/net/belvetor/mbat/search/resources/icons/lock_16.png");
                    icon = new ImageIcon(imageURL);
                }

                if (icon != null) {
                    // create a label for th icon 
                    JLabel label = new JLabel("");
                    label.setIcon(icon);
                    label.setSize(5, 12);
                    
                    label.setBorder(BorderFactory.createEmptyBorder());
                    label.setOpaque(false);
                    
                    // Column 3 holds the lock label, on the same row as its check box.
                    builder.add(label, cc.xy(3, i));
                }
            }
            
            i+=2;
        }
            
        JPanel internalPanel = builder.getPanel();
        internalPanel.setOpaque(false);
        internalPanel.setBorder(BorderFactory.createEmptyBorder());

        // Create scroll pane for the check box panel
        JScrollPane scrollPane = new JScrollPane(internalPanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.getViewport().setOpaque(false);
        scrollPane.setOpaque(false);
        
        newPanel.setLayout(new BorderLayout());
        newPanel.add(scrollPane, BorderLayout.CENTER);
        newPanel.setBorder(BorderFactory.createEmptyBorder());
        
        newPanel.updateUI();
       
        newPanel.setOpaque(false);
        
        return newPanel;
    }
    
    /** 
     * Notifies each listener that is registered with the panel of the
     * changed selection. The event id will indicate a state change.
     */
    private ItemListener itemListener = new ItemListener() {
       public void itemStateChanged(ItemEvent e) {
           // getItem() on a check box item event is the box itself.
           DataCheckBox checkBox = (DataCheckBox)e.getItem();
           UMDObject obj = checkBox.getDataObject();
           
           DataSelectEvent event = new DataSelectEvent(
               thisPanel, DataSelectEvent.SELECTION_CHANGED, obj);

           for (DataSelectListener listener : dataSelectListeners) {
               // DataSourceRef objects go to dataSourceSelectionChanged; every other kind,
               // including null, goes to searchGroupSelectionChanged.
               if (obj instanceof DataSourceRef) {
                   // select a data source
                   listener.dataSourceSelectionChanged(event);
               
               } else {
                   // select a data entry
                   listener.searchGroupSelectionChanged(event);
               }
            
           }
           
           if (allCheckBox == null) {
               // no 'select all' checkbox has been added to the panel
               return;
           }
           
           // test the affects of deselecting a checkbox ...
           if (! ((DataCheckBox)e.getSource()).isSelected() ) {
               // turn off the select all checkbox
               allCheckBox.setSelected(false);
           } else {
               // Selecting the last unchecked box turns "Select All" on. This fires allListener,
               // which reselects the boxes that are already set, so their state does not change.
               if (! isAnyNotSelected()) {
                   //  all the checkboxes are checked including this one
                   allCheckBox.setSelected(true);
               }
           }
       } 
    };
    
    /**
     * Returns true if any data check box is unchecked; an empty list gives false.
     */
    private boolean isAnyNotSelected() {
        Iterator<DataCheckBox> iterator = checkBoxList.iterator();
        DataCheckBox checkBox;
        
        while (iterator.hasNext()) {
            checkBox = iterator.next();
            if (! checkBox.isSelected()) {
                // found one that is not selected
                return true;
            }
        }
        return false;
    }
    
    /** Listener for "Select All" check box */
    private ItemListener allListener = new ItemListener() {
       public void itemStateChanged(ItemEvent e) {
           // turn on all checkboxes when selected, or turn off all checkboxes if all are on
           boolean isSelected = ((DataCheckBox)e.getSource()).isSelected();
           
           if (isSelected) {
               // force all checkboxes to be selected
               for (DataCheckBox checkBox : checkBoxList) {
                   // Each setSelected fires itemListener for boxes that change, so listeners are
                   // notified once per changed entry.
                   checkBox.setSelected(isSelected);
               }
               allCheckBox.setText("Deselect All");
                   
           } else {
               // deselect all checkboxes only if every checkbox is currently selected
               if (! isAnyNotSelected()) {
                   for (DataCheckBox checkBox : checkBoxList) {
                       checkBox.setSelected(isSelected);
                   }
               }
               allCheckBox.setText("Select All");
           }
       } 
    };
}

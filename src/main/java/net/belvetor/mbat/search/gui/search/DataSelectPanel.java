package net.belvetor.mbat.search.gui.search;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Collection;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.metadata.UMDObject;
import net.belvetor.swing.PanelRounded;

/**
 * Abstract panel containing an list of UMDObject (UMDEntrys or
 * DataSourceRefs) consisting of a title label and an internal panel
 * that contains the data. The internal panel can be add using different
 * layouts, allowing for many different types of displays for the data list.
 *
 */
public abstract class DataSelectPanel extends PanelRounded {
    
    /**
     * Holds the UMDObject entries displayed in this panel, each mapped
     * to itself.
     */
    protected TreeMap<UMDObject, UMDObject> objectMap;
    
    protected Font font;
    
    protected Vector<DataSelectListener> dataSelectListeners;
    
    /** The type of data contained within this panel */
    protected int contentType;
    
    /** Displays title message for this panel */
    private JLabel titleLabel;
    
    /** Panel containing the data to be displayed within the DataSelectPanel */
    protected JPanel internalPanel;
    
    /** Displays the data entries as a list of checkboxes */
    public final static int SELECT_TYPE_CHECKBOX = 0;
    
    /** Displays the data entries in a drop down combo box */
    public final static int SELECT_TYPE_MENU = 1;

    /**
     * Creates a new instance of DataSelectPanel with the specified content type
     */
    public DataSelectPanel(int contentType) {
        super(Constants.SELECTSEARCHPANEL_BACKGROUND_COLOR, 
                Constants.SELECTSEARCHPANEL_BORDER_COLOR, 3, 15);
        
        this.contentType = contentType;
        this.objectMap = new TreeMap<UMDObject, UMDObject>();       
        this.dataSelectListeners = new Vector<DataSelectListener>();
      
        // set the title of this data selection panel
        PanelRounded titlePanel = new PanelRounded(
            Constants.SEARCH_TITLE_PANEL_BACKGROUND_COLOR,
            Constants.SEARCH_TITLE_PANEL_FOREGROUND_COLOR, 2, 10);

        titlePanel.setWrapGradient(false);

        titleLabel = new JLabel();
        titleLabel.setFont(Constants.FONT_PANEL_LABEL);
        titleLabel.setForeground(Constants.
                SEARCH_TITLE_PANEL_FOREGROUND_COLOR);
        titleLabel.setAlignmentX(LEFT_ALIGNMENT);
        titlePanel.add(titleLabel);
        titlePanel.setAlignmentX(LEFT_ALIGNMENT);
        titlePanel.setOpaque(false);
        titlePanel.setBorder(BorderFactory.createEmptyBorder());

        // assign title panel (top) and internal panels (center) to the
        // DataSelectPanel
        setLayout(new BorderLayout());
        this.add(titlePanel, BorderLayout.NORTH);
        this.setAlignmentX(LEFT_ALIGNMENT);
       
        this.font = Constants.FONT_LABEL_BOLD;
        this.internalPanel = null;
    }
    
    public void setTitle(String title) {
        titleLabel.setText(title);
    }
    
    /** Removes all data entries from the panel */
    public void clearDataArray() {
        // The displayed panel is unchanged until updatePanel is called.
        objectMap.clear();
    }
    
    public void removeDataObject(UMDObject dataObject) {       
        objectMap.remove(dataObject);
    }
    
    /** Add a single data object or entry */
    public void addDataObject(UMDObject dataObject) {
        // A duplicate replaces the earlier entry, so the panel keeps one row per distinct key.
        if (objectMap.containsKey(dataObject)) {
            System.out.println("Warning: overwriting data select panel entry"
                    + ": " + dataObject);
        }
        
        objectMap.put(dataObject, dataObject);
    }
    
    /**
     * Add an array of data objects to the panel
     * 
     * @param objArray array of umd data 
     */
    public void addDataObjectArray(UMDObject[] objArray) {
        
        for (UMDObject dataObject : objArray) {
            addDataObject(dataObject);
        }
    }
    
    
    public void addDataObjects(Collection<UMDObject> c) {
        for (UMDObject dataObject : c) {
            addDataObject(dataObject);
        }
    }
    
    /**
     * Get all the data objects that have been selected in this panel.
     *
     * @return an array of selected values (bindings). If there are no selected
     * entries return null.
     */
    public UMDObject[] getSelectedArray() {

        // Returns null, not an empty array, when nothing is present or nothing is selected;
        // callers must check for null.
        if (objectMap.size() > 0) {
            Vector<UMDObject> selectedObjects = new Vector<UMDObject>();
            
            // get the data selected for this search entry
            for (UMDObject umdObject : objectMap.values()) {
                if (umdObject.isSelected()) {
                    selectedObjects.add(umdObject);
                }
            }
            
            int size = selectedObjects.size();
            
            if (size > 0) {
                // return the array of selected data objects
                return selectedObjects.toArray(new UMDObject[size]);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
                
    /**
     * Get all the data objects in this selection panel.
     *
     * @return an array of UMDObject binding values.
     */
    public UMDObject[] getDataArray() {
        int size = objectMap.size();
        
        if (size > 0) {
            // return the array of all data objects
            return objectMap.values().toArray(new UMDObject[size]);
        } else {
            // Null for an empty panel as well.
            return null;
        }
    }

    /**
     * Adds a data select listener to the menu.
     *
     * @param listener the data select listener that will be registered 
     * w/ this panel object.
     */
    public void addDataSelectListener(DataSelectListener listener) {
        dataSelectListeners.add(listener);
    }
    
    /**
     * 
     * @param listener DataSelectListener to removed
     */
    public void removeDataSelectListener(DataSelectListener listener) {
        dataSelectListeners.remove(listener);
    }
    
    /** Replaces the internal panel with a newly built one */
    public void updatePanel() {
                   
        // The old center panel is removed first, so BorderLayout.CENTER never holds two panels.
        if (internalPanel != null) {
            remove(internalPanel);
        }
        
        internalPanel = getUpdatedPanel();
        // Fails with a NullPointerException if a subclass returns null.
        internalPanel.setBackground(Constants.SEARCH_LEFT_PANEL_BACKGROUND_COLOR);
        add(internalPanel, BorderLayout.CENTER);
        
        updateUI();
    }
    
    /** Create an returns a new panel containing data entries in a specific
     * layout. 
     */
    abstract protected JPanel getUpdatedPanel();
}

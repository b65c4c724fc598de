package net.belvetor.mbat.search.gui.search;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

import net.belvetor.mbat.search.Constants;
import net.belvetor.mbat.search.metadata.UMDObject;
import net.belvetor.swing.CheckBoxGradient;

/**
 * A check box bound to a UMDObject, whose selected state it keeps in sync. With a null object it
 * serves as the "Select All" box.
 */
public class DataCheckBox extends CheckBoxGradient implements UMDDataContainer {

    /*
     * != null UMDObject for selecting a data entry,
     * == null reserved for "select all" configuration.
     */ 
    private final UMDObject dataObject;
    
    DataCheckBox(UMDObject dObject, Font font) {
        super();
        this.setBackground(Constants.DATASELECTPANEL_CHECKBOX_COLOR);
        setIconTextGap(8);
        setAlignmentY(0.0f);
        setFont(font);
        
        this.dataObject = dObject;
        
        if (dataObject != null) {
            this.setText(dObject.getDesc());
            this.setSelected(dataObject.isSelected());
            this.setEnabled(dataObject.isEnabled());
        } else {
            this.setText("Select All");
        }
     
        setOpaque(false);
        setForeground(Constants.FONT_COLOR_BOLD);
        setSize(50, 30);
        refresh();
        // refresh() copies the object's selection again here; for a null object nothing is
        // restored.
        updateUI();
    }
    
    /**
     * Overrides the default fireActionPerformed action to set selected status
     * in the umdObject, before propagating the event
     */
    @Override
    public void fireActionPerformed(ActionEvent e) {
        // The data object is updated before listeners run, so handlers can read the new state from
        // the object.
        if (dataObject != null) {
            dataObject.setSelected(isSelected());
        }
        super.fireActionPerformed(e);
    }
    
    /**
     * Overrides the default fireItemStateChanged action to set selected status
     * in the umdObject, before propagating the event
     */
    @Override
    public void fireItemStateChanged(ItemEvent e) {
        if (dataObject != null) {
            dataObject.setSelected(isSelected());
        }
        super.fireItemStateChanged(e);
    }
    
    public UMDObject getDataObject() {
        return this.dataObject;
    }

    /**
     * Sets the selected state from the data object, if there is one.
     */
    public void refresh() {
        if (dataObject != null) {
            setSelected(dataObject.isSelected());
        }
    }
}

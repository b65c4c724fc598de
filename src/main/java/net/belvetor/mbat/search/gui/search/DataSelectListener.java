package net.belvetor.mbat.search.gui.search;

import java.util.EventListener;

/**
 * Objects that need to be notified when changes occur in a DataSelectPanel
 * should implement this interface. The listener needs to be registered with
 * the DataSelectPanel using the DataSelectPanel.addDataSelectListener method.
 */
public interface DataSelectListener extends EventListener {
    
    /** Called when the selection of a search group has changed.
     * @param e a DataSelectEvent indicating the search group selection change.
     */
    public void searchGroupSelectionChanged(DataSelectEvent e);
    
    /** Called when the data source selection list has changed (when there is
     * a selection or de-selection of a data source).
     * @param e the DataSelectEvent of the selection or deselection.
     */
    public void dataSourceSelectionChanged(DataSelectEvent e);
    
    /**
     * Called when the option display of a panel has changed.
     */
    public void optionDisplayChanged(DataSelectEvent e);
    
}

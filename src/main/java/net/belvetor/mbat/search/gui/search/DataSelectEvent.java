package net.belvetor.mbat.search.gui.search;

import java.awt.AWTEvent;

/**
 * AWTEvents fired by DataSelectPanels when data or entry object selection
 * has changed. 
 */
public class DataSelectEvent extends AWTEvent {
    
    Object item;
    
    int umdDataType;
    
    /** An AWTEvent id indicating that the data entry has been deselected */
    public final static int DESELECTED = 0;
    
    /** An AWTEvent id indicating that the data entry has been selected */
    public final static int SELECTED = 1;
    
    /**
     * The id used for check box toggles, where the new state is read from the item rather than the
     * id.
     */
    public final static int SELECTION_CHANGED = 2;
    
    /**
     * Constructs a data select event.
     * 
     * @param source   The source of the event.
     * @param id       The event id.
     * @param item     The object item that was selected or deselected.
     * @see AWTEvent
     */
    public DataSelectEvent(Object source, int id, Object item) {
        // -1 marks that no data type was supplied.
        this(source, id, item, -1);
    }

    /**
     * Constructs a data select event.
     * 
     * @param source   The source of the event.
     * @param id       The event id.
     * @param item     The object item that was selected or deselected.
     * @param dataType The datatype identifier.
     * @see AWTEvent
     */
    public DataSelectEvent(Object source, int id, Object item, int dataType) {
        super(source, id);
        this.item = item;
        umdDataType = dataType;
    }

    public Object getItem() {
        return item;
    }
    
    public int getUMDDataType() {
        return umdDataType;
    }
}

package net.belvetor.hierarchyEditor.gui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.util.IlfUtil;

/**
 * Very simple wrapper for the table column popup.
 * Field bits: 1 = ID, 2 = OBO ID, 4 = name, 8 = abbreviation, 16 = description, 32 = color.
 */
public class TableColumnPopup extends JPopupMenu implements ActionListener
{
    /**
     * Menu order is ID, name, abbreviation, description, color, OBO ID, which differs from the bit
     * order.
     */
    private JCheckBoxMenuItem idItem = new JCheckBoxMenuItem(IlfUtil.getLabelString(1));
    private JCheckBoxMenuItem nameItem;
    private JCheckBoxMenuItem abbrevItem;
    private JCheckBoxMenuItem descItem;
    private JCheckBoxMenuItem colorItem;
    private JCheckBoxMenuItem oboIDItem;

    // Publish changes on any column selection
    private Vector<PropertyChangeListener> listeners;
    // Field selection at the time the popup was posted, reported as the old value
    private Integer lastFieldSelection;
    /**
     * Unpopulated fields are only drawn darker; they stay selectable.
     */
    private static final Color FIELD_UNPOPULATED_COLOR = Color.DARK_GRAY;
    private static final Color FIELD_POPULATED_COLOR = Color.BLACK;

    public TableColumnPopup()
    {
        idItem.addActionListener(this);
        add(idItem);
        nameItem = new JCheckBoxMenuItem(IlfUtil.getLabelString(4));
        nameItem.addActionListener(this);
        add(nameItem);
        abbrevItem = new JCheckBoxMenuItem(IlfUtil.getLabelString(8));
        abbrevItem.addActionListener(this);
        add(abbrevItem);
        descItem = new JCheckBoxMenuItem(IlfUtil.getLabelString(16));
        descItem.addActionListener(this);
        add(descItem);
        colorItem = new JCheckBoxMenuItem(IlfUtil.getLabelString(32));
        colorItem.addActionListener(this);
        add(colorItem);
        oboIDItem = new JCheckBoxMenuItem(IlfUtil.getLabelString(2));
        oboIDItem.addActionListener(this);
        add(oboIDItem);

        // Until the first show, the old value reported is 0.
        lastFieldSelection = 0;
        listeners = new Vector<PropertyChangeListener>();
    }

    /**
     * Keeps its own listener list, so the property name is null and only the listeners added here
     * are notified, in the order added.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        listeners.add(listener);
    }

    /**
     * @param invoker The component that posted this popup
     * @param currentFields Current display fields as a bitfield
     * @param availableFields Currently populated fields in the model, as a bitfield
     * @param point Location for upper left corner of popup
     */
    public void show(Component invoker, int currentFields, int availableFields, Point point)
    {
    	// Set the fields to selected/unselected and hilited/grayed based on the two bitfields
    	lastFieldSelection = currentFields;
    	idItem.setSelected((currentFields & GraphNode.FIELD_ID) != 0);
    	if ((availableFields & GraphNode.FIELD_ID) != 0)
    		idItem.setForeground(FIELD_POPULATED_COLOR);
    	else
    		idItem.setForeground(FIELD_UNPOPULATED_COLOR);
    	abbrevItem.setSelected((currentFields & GraphNode.FIELD_ABBREV) != 0);
    	if ((availableFields & GraphNode.FIELD_ABBREV) != 0)
    		abbrevItem.setForeground(FIELD_POPULATED_COLOR);
    	else
    		abbrevItem.setForeground(FIELD_UNPOPULATED_COLOR);
    	nameItem.setSelected((currentFields & GraphNode.FIELD_NAME) != 0);
    	if ((availableFields & GraphNode.FIELD_NAME) != 0)
    		nameItem.setForeground(FIELD_POPULATED_COLOR);
    	else
    		nameItem.setForeground(FIELD_UNPOPULATED_COLOR);
    	colorItem.setSelected((currentFields & GraphNode.FIELD_COLOR) != 0);
    	if ((availableFields & GraphNode.FIELD_COLOR) != 0)
    		colorItem.setForeground(FIELD_POPULATED_COLOR);
    	else
    		colorItem.setForeground(FIELD_UNPOPULATED_COLOR);
    	descItem.setSelected((currentFields & GraphNode.FIELD_DESC) != 0);
    	if ((availableFields & GraphNode.FIELD_DESC) != 0)
    		descItem.setForeground(FIELD_POPULATED_COLOR);
    	else
    		descItem.setForeground(FIELD_UNPOPULATED_COLOR);
    	oboIDItem.setSelected((currentFields & GraphNode.FIELD_OBOID) != 0);
    	if ((availableFields & GraphNode.FIELD_OBOID) != 0)
    		oboIDItem.setForeground(FIELD_POPULATED_COLOR);
    	else
    		oboIDItem.setForeground(FIELD_UNPOPULATED_COLOR);

    	// Then display like an ordinary popup menu
    	show(invoker, point.x, point.y);
    }

    /**
     * Any menu selection causes the current selection to be posted
     */
    public void actionPerformed(ActionEvent e)
    {
    	Integer newFieldSelection = getSelectedFields();
        PropertyChangeEvent pcEvent = new PropertyChangeEvent(this, null, lastFieldSelection, newFieldSelection);
        for (PropertyChangeListener listener : listeners)
            listener.propertyChange(pcEvent);
    }
    
    /**
     * @return Bitfield with fields selected
     */
    private int getSelectedFields()
    {
    	Integer selectedFields = 0;
    	if (idItem.isSelected())
    		selectedFields |= 1;
    	if (nameItem.isSelected())
    		selectedFields |= 4;
    	if (abbrevItem.isSelected())
    		selectedFields |= 8;
    	if (descItem.isSelected())
    		selectedFields |= 16;
    	if (colorItem.isSelected())
    		selectedFields |= 32;
    	if (oboIDItem.isSelected())
    		selectedFields |= 2;
    	
    	return selectedFields;
    }
}

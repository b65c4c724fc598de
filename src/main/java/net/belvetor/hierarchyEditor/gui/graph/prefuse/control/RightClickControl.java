/*
 * Opens a hierarchy context menu for the graph node under a right-button press. A single popup is
 * built in the constructor from the node and ontology models and is reused for every press. Each
 * press passes the item's integer "id" field and the press position, relative to the event's
 * source component, to that popup.
 */
package net.belvetor.hierarchyEditor.gui.graph.prefuse.control;

import java.awt.Component;
import java.awt.event.MouseEvent;

import net.belvetor.hierarchyEditor.NodeModel;
import net.belvetor.hierarchyEditor.gui.HierarchyPopup;
import net.belvetor.hierarchyEditor.ontology.OBOModel;

import prefuse.controls.FocusControl;
import prefuse.visual.VisualItem;

/**
 * Right-click control to access functionality of HierarchyPopup when right-click occurs
 * over a graph node.
 *
 */
public class RightClickControl extends FocusControl {
	
	HierarchyPopup popup;
	
	public RightClickControl(NodeModel nodeModel, OBOModel oboModel) {
		popup = new HierarchyPopup(nodeModel, oboModel);
	}

    /**
     * @see prefuse.controls.Control#itemPressed(prefuse.visual.VisualItem, java.awt.event.MouseEvent)
     */
    public void itemPressed(VisualItem item, MouseEvent e) {
        if ( (e.getModifiers() & MouseEvent.BUTTON3_MASK) == MouseEvent.BUTTON3_MASK) {
    		Integer id = item.getInt("id");
    		popup.show((Component)e.getSource(), e.getX(), e.getY(), id, true);
    	}
    }

}

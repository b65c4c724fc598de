/*
 * On a right mouse press over an item, takes a snapshot of the selected nodes and then the search
 * results, skipping duplicates, and shows a popup at the press point. Choosing the popup's single
 * entry joins the items' name values with spaces into one query and sends it as an mbGraphEvent
 * with id 4096 to every listener. The snapshot changes only on right presses, so the menu acts on
 * the items gathered at the last one.
 */
package net.belvetor.mbat.plugins.graph;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.graphViewer.mbGraphListener;

import prefuse.Visualization;
import prefuse.controls.ControlAdapter;
import prefuse.visual.VisualItem;

/*
 * Shows a popup menu on right-click that sends the names of the selected
 * and searched nodes to the listeners as a search request.
 */
public class mbSearchControl extends ControlAdapter {

    private Visualization vis;
    private final Vector<mbGraphListener> listeners;
    private JPopupMenu popupMenu;
    /**
     * Ordered snapshot that the right press fills and the menu action reads.
     */
    private Vector<VisualItem> searchNodes;
    
    public mbSearchControl(Visualization vis, String group, Vector<mbGraphListener> listeners) {
        this.vis = vis;
        this.listeners = listeners;
        this.searchNodes = new Vector<VisualItem>();
        
        popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem( "Send to Search Workspace" );
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // For example, items named "a" and "b" become "a b"; trim removes the trailing
                // space.
                StringBuffer buffer = new StringBuffer();
                
                for (VisualItem vi : searchNodes) {
                    buffer.append(vi.getString("name"));
                    buffer.append(" ");
                }
                
                String queryString = buffer.toString();
                queryString = queryString.trim();
                // Here "this" is the anonymous ActionListener, so it and not the control becomes
                // the event source.
                mbGraphEvent searchEvent = 
                    new mbGraphEvent(this, 4096);
                searchEvent.addNodeName(queryString);
                fireSearchEvents(searchEvent);
            }
        });
        popupMenu.add(menuItem);
    }
    
    public void itemPressed(VisualItem item, MouseEvent e) {
        // Check if the right mouse button is pressed
        if ((e.getModifiers() & InputEvent.BUTTON3_MASK) == 
            InputEvent.BUTTON3_MASK) {      
            searchNodes.clear();
            
            // The literal has to match mbRadialViewer.SELECTED_NODES.
            Iterator<VisualItem> it = vis.items("_selectednodes_");
            while (it.hasNext()) {
                VisualItem vi = (VisualItem) it.next();
                searchNodes.add(vi);
            }
            
            it = vis.items(Visualization.SEARCH_ITEMS);
            
            while (it.hasNext()) {
                VisualItem vi = (VisualItem) it.next();
                // contains compares with equals, so an item that is both selected and found is
                // listed once, in its selection position.
                if (!searchNodes.contains(vi)) {
                    searchNodes.add(vi);
                }
            }
            
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        else {
            return;
        }
    }

    private void fireSearchEvents( mbGraphEvent searchEvent ) 
    {
        // Walks the vector passed to the constructor, so listeners added to it later are reached
        // too.
        for ( mbGraphListener listener : listeners )
        {
            listener.onEvent(searchEvent);
        }
    }
}

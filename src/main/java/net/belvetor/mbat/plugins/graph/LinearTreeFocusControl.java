/*
 * Turns mouse clicks on tree items into visualization actions and listener events. A plain click
 * starts a one-shot timer. If no second click arrives within CLICK_TIME_DIFF, the item becomes the
 * only member of the single-click focus group and the single-click action runs. A double click
 * instead queues the item in DC_NODES, notifies listeners about it and its descendants, updates
 * the viewer highlight group and runs the double-click action. A meta click gathers highlighted
 * items for a popup whose menu item sends their names to listeners as one search event, and Shift
 * state goes into the shared EventInformation that DoubleClickFilter reads.
 */
package net.belvetor.mbat.plugins.graph;

import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

import net.belvetor.mbat.graphViewer.mbGraphEvent;
import net.belvetor.mbat.graphViewer.mbGraphListener;

import prefuse.Visualization;
import prefuse.controls.ControlAdapter;
import prefuse.data.Graph;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.VisualItem;
import prefuse.visual.tuple.TableNodeItem;

public class LinearTreeFocusControl extends ControlAdapter implements ActionListener {
    
    /**
     * Source of the click, clear and double-click events; fireEvent passes the same source on to
     * descendant events.
     */
    private Graph sourceGraph;
    private Visualization vis;
    /**
     * May be null; mouseClicked and fireEvent then notify nobody.
     */
    private Vector<mbGraphListener> listeners;
    private String singleClickAction;
    private String doubleClickAction;
    private String clearAction;
    /**
     * Last item clicked; the delayed single-click handling reads it when the timer fires, so it
     * acts on whichever item was clicked most recently.
     */
    private VisualItem sourceItem;
    /**
     * Holds "singleClick" or "doubleClick"; itemClicked writes it and the timer callback reads it
     * to drop a single click that became a double click.
     */
    private String mutex;
    private EventInformation eventInfo;
    /**
     * Milliseconds the single-click timer waits for a second click before acting.
     */
    private static final int CLICK_TIME_DIFF = 300;
    
    private static final String SC_NODES = mbLinearTreeViewer.SC_NODES;
    private static final String DC_EXPANDED_NODES = mbLinearTreeViewer.DC_EXPANDED_NODES;
    private static final String DC_NODES = mbLinearTreeViewer.DC_NODES;
    /**
     * Same local name as DoubleClickFilter's constant but a different group, the viewer highlight
     * group; ResetAction clears both.
     */
    private static final String HIGHLIGHTED_NODES = mbLinearTreeViewer.VIEWER_HIGHLIGHTED_NODES;
    
    private JPopupMenu popupMenu;
    /**
     * Refilled on each meta click and read later when the popup's menu item is chosen.
     */
    private Vector<VisualItem> rightClickedItems;

    /**
     * @param vis
     * @param singleClickActionName
     * @param doubleClickActionName
     */
    public LinearTreeFocusControl(Visualization vis, String singleClickActionName,
                                  String doubleClickActionName,
                                  String clearActionName, 
            Vector<mbGraphListener> listeners, Graph graph, EventInformation eventInfo) {
        super();
        this.vis = vis;
        this.sourceGraph = graph;
        this.listeners = listeners;
        this.singleClickAction = singleClickActionName;
        this.doubleClickAction = doubleClickActionName;
        this.clearAction = clearActionName;
        this.eventInfo = eventInfo;
        // Starts the shared Shift flag as false, so DoubleClickFilter sees no Shift until an item
        // click sets it.
        this.eventInfo.setShiftDown(false);
        rightClickedItems = new Vector<VisualItem>();
        
        popupMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem("Send to Search Workspace");
        menuItem.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent event) {
                // Names are joined with single spaces and trimmed, so items named "a" and "b" give
                // the one query string "a b"; nothing is sent when no items were collected.
                if (rightClickedItems != null && rightClickedItems.size() > 0) {
                    StringBuffer buffer = new StringBuffer();
                    for (VisualItem vi : rightClickedItems) {
                        buffer.append(vi.getString("name"));
                        buffer.append(" ");
                    }
                    String queryString = buffer.toString();
                    queryString = queryString.trim();
                    mbGraphEvent searchEvent = new mbGraphEvent(this, 4096);
                    searchEvent.addNodeName(queryString);
                    fireSearchEvent(searchEvent);                    
                }
            }            
        });
        popupMenu.add(menuItem);
        
    }

    public void itemClicked(VisualItem item, MouseEvent e) {  
        this.sourceItem = item;
        // Shift is re-read on every item click, meta clicks included, so the flag always reflects
        // the latest click.
        if ((e.getModifiers() & Event.SHIFT_MASK) == Event.SHIFT_MASK) {
            eventInfo.setShiftDown(true);
        } else {
            eventInfo.setShiftDown(false);
        }
        // AWT also sets META_MASK for right-button clicks; this branch shows the popup and
        // returns, so such clicks never start the timer or double-click handling.
        if ((e.getModifiers() & Event.META_MASK) == Event.META_MASK) {
            // Collection order: viewer-highlighted items first, then the clicked item, then
            // search-highlight items, each added only once.
            rightClickedItems.clear();
            for (Iterator<VisualItem> it = vis.items(mbLinearTreeViewer.VIEWER_HIGHLIGHTED_NODES); it.hasNext(); ) {
                VisualItem vi = it.next();
                rightClickedItems.add(vi);
            }
            if (!rightClickedItems.contains(item)) {
                rightClickedItems.add(item);
            }
            for (Iterator<VisualItem> it = vis.items(mbLinearTreeViewer.SEARCH_HIGHLIGHT_NODE); it.hasNext(); ) {
                VisualItem vi = it.next();
                if (!rightClickedItems.contains(vi)) {
                    rightClickedItems.add(vi);
                }
            }
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
            return;
        }
        // AWT delivers a double click as a count-1 event followed by a count-2 event; the first
        // starts the timer, the second sets mutex so that timer's callback does nothing. Counts
        // above 2 are ignored.
        if (e.getClickCount() == 1) {
            synchronized(this) {
                mutex = "singleClick";
            }
            // One-shot timer with this control as listener, so actionPerformed runs once after 300
            // ms on the Swing event thread.
            Timer timer = new Timer(CLICK_TIME_DIFF, this);
            timer.setRepeats(false);
            timer.start();
        } else if (e.getClickCount() == 2) {
            synchronized(this) {
                mutex = "doubleClick";
            }
            processDoubleClickEvent();
        }
    }
    
    public void mouseClicked(MouseEvent e) {
        // Only a double click with neither Shift nor meta clears: the clear action runs, then
        // listeners get mask 257 with id 0.
        if (e.getClickCount() == 2 && ((e.getModifiers() & Event.SHIFT_MASK) != Event.SHIFT_MASK) && !e.isMetaDown()) {
            runActivity(clearAction);
            
            int eventMask = 257;
            mbGraphEvent event = new mbGraphEvent(sourceGraph, eventMask, 0);
            
            if (listeners != null) {
                for (mbGraphListener listener : listeners) {
                    listener.onEvent(event);
                }
            }
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Runs once per single-click timer; if a later click set mutex to "doubleClick" in the
        // meantime, the single click is dropped.
        if (mutex.equals("singleClick")) {
            processSingleClickEvent();
        }
    }

    
    private void fireSearchEvent(mbGraphEvent searchEvent) {
        for (mbGraphListener listener : listeners) {
            listener.onEvent(searchEvent);
        }
        
    }

    private void processSingleClickEvent() {
        
        // setTuple leaves sourceItem as the only member of the focus group, replacing any earlier
        // single-clicked item.
        TupleSet ts = this.vis.getFocusGroup(SC_NODES);
        ts.setTuple(sourceItem);
        
        runActivity(singleClickAction);
    }
    
    private void processDoubleClickEvent() {
        int eventMask = 0;
        // Queued in DC_NODES for the double-click action, which runs only at the end of this
        // method.
        this.vis.getGroup(DC_NODES).addTuple(sourceItem);
        // The mask reflects DC_EXPANDED_NODES membership before the double-click action runs. An
        // already expanded item gets 16 either way; otherwise Shift gives 1 (add to highlights)
        // and no Shift gives 257 (clear highlights, then add).
        if (this.eventInfo.isShiftDown()) {
            TupleSet ts = this.vis.getGroup(DC_EXPANDED_NODES);
            int sourceId;
            if (ts.containsTuple(sourceItem)) {
                eventMask = 16;
                sourceId = sourceItem.getInt("id");
            } else {
                eventMask = 1;
                sourceId = sourceItem.getInt("id");
            }
            mbGraphEvent event = new mbGraphEvent(this.sourceGraph, eventMask, sourceId);
            fireEvent(this.sourceItem, event);            
        } else {
            TupleSet ts = this.vis.getGroup(DC_EXPANDED_NODES);
            if (ts.containsTuple(sourceItem)) {
                eventMask = 16;
            } else {
                eventMask = 257;            
            }
            mbGraphEvent event = new mbGraphEvent(this.sourceGraph, eventMask, sourceItem.getInt("id"));        
            fireEvent(this.sourceItem, event);            
        }
        
        runActivity(doubleClickAction);
    }

    
    /**
     * @param action
     */
    private void runActivity(String action) {
        if (action != null) {
            vis.run(action);
        }
    }
    /**
     * With null listeners this returns before touching the highlight group as well.
     */
    private void fireEvent(VisualItem item, mbGraphEvent event) {
        if (listeners == null) {
            return;
        }        
        
        for (mbGraphListener listener : listeners) {
            listener.onEvent(event);
        }
        
        Vector<VisualItem> descendants = this.findDescendants(item);
        for (VisualItem desc : descendants) {
            // Bit 0x100 is dropped for descendants: an item event of 257 reaches each descendant
            // as 1, so only the top event carries the clearing bit.
            int eventId = event.getID() & ~0x100;
            mbGraphEvent descEvent = new mbGraphEvent(event.getSource(), eventId, desc.getInt("id"));
            for (mbGraphListener listener : listeners) {
                listener.onEvent(descEvent);
            }
        }
        // Traced: 257 clears the group, then adds the item and all descendants; 1 adds without
        // clearing; 16 clears nothing and removes the item and its descendants.
        if ((event.getID() & 0x100) == 0x100) {
            this.vis.getGroup(HIGHLIGHTED_NODES).clear();
        }
        if ((event.getID() & 1) == 1) {
            vis.getGroup(HIGHLIGHTED_NODES).addTuple(item);
            for (VisualItem descendant : descendants) {
                vis.getGroup(HIGHLIGHTED_NODES).addTuple(descendant);
            }
        } else if ((event.getID() & 0x10) == 0x10) {
            vis.getGroup(HIGHLIGHTED_NODES).removeTuple(item);
            for (VisualItem descendant : descendants) {
                vis.getGroup(HIGHLIGHTED_NODES).removeTuple(descendant);
            }
        }
    }
    
    /**
     * Recursive method to find the descendants of the Node
     */
    private Vector<VisualItem> findDescendants(VisualItem item) {
        // Pre-order: each child is followed by its own descendants, and a leaf gives an empty
        // vector; the item must be a TableNodeItem.
        Vector<VisualItem> descendants = new Vector<VisualItem>();
        
        for (Iterator<TableNodeItem> it = ((TableNodeItem) item).outNeighbors(); it.hasNext();) {
            VisualItem child = (VisualItem) it.next();
            descendants.add(child);
            descendants.addAll(findDescendants(child));
        }
        return descendants;
    }
}

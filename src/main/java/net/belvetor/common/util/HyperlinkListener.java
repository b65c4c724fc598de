package net.belvetor.common.util;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Allows the user to follow hyperlink table cells.<p>
 * Swing tables do not support clickable hyperlinks. The Cell itself doesn't generate any
 * events if you click on it so this means that the table must take care of this.
 * When the mouse is over a cell containing anything of the form xxx://yyy the cursor
 * changes to hand cursor; clicking such a cell opens the URL in the browser.
 */
public class HyperlinkListener extends MouseAdapter implements MouseMotionListener
{
    /** 
     * stores last tested mouse event so we can check if there is anything in the table it hovers over
     */
    MouseEvent lastEvent = null;
    
    private static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    /**
     * mousemoved is an event from MouseMotionListener. It inspects the row & column
     * where the cursor is over and changes the cursor to HANDCURSOR if the contents is a URL.
     */
    @Override
    public void mouseMoved(MouseEvent e)
    {
    	// only re-evaluate the cursor when the mouse has moved to a different cell
    	JTable table = (JTable) e.getSource();
    	// The first move always sets the cursor because no previous event exists yet.
    	if (lastEvent == null || isDifferentCell(table, e, lastEvent))
    	{
    		if (getURLStr(e) != null)
    			table.setCursor(HAND_CURSOR);
    		else
    			table.setCursor(DEFAULT_CURSOR);
    	}
    	
    	// Updated on every move, so the next move is compared with the previous position.
    	lastEvent=e;
    }
    
    /**
     * Drags neither change the cursor nor update lastEvent.
     */
    @Override
    public void mouseDragged(MouseEvent e)
    {
    }

    /**
     * mouseClicked opens the URL of the clicked cell, if it holds one
     */
    @Override
    public void mouseClicked(MouseEvent e)
    {
		// Uses the same test as the hover cursor, so only cells that showed a hand cursor open a
		// URL.
		String str = getURLStr(e);
		if (str != null)
			BrowserOpener.openURL(str);
    }
    
    private String getURLStr(MouseEvent e)    
    {
        final JTable table = (JTable)e.getSource();
        final Point p = e.getPoint();
        // View indices are converted to model indices because sorting and column moves reorder the
        // view.
        final int row = table.convertRowIndexToModel(table.rowAtPoint(p));
        final int col = table.convertColumnIndexToModel(table.columnAtPoint(p));
        final TableModel model = table.getModel();
        final Object valObj = model.getValueAt(row, col);
        if (valObj == null)
        	return null;
        final String str = valObj.toString();
        // a URL needs a scheme of at least three characters before "://"
        if (str != null && str.indexOf("://") > 2)
        	return str;
        return null;
    }
    
    /**
     * @param table The table
     * @param e1 A mouse event on the table
     * @param e2 A mouse event on the table
     * @return true if the two events are over two different cells of the table, false otherwise.
     */
    private boolean isDifferentCell(JTable table, MouseEvent e1, MouseEvent e2)
    {
    	// Compares view rows and columns, which is enough to tell whether the hover target
    	// changed.
    	Point p1 = e1.getPoint();
    	Point p2 = e2.getPoint();
    	if (table.rowAtPoint(p1) == table.rowAtPoint(p2) && 
    		table.columnAtPoint(p1) == table.columnAtPoint(p2))
    		return false;
    	return true;
    }
}

package net.belvetor.mbat.search.gui.result;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.Timer;

// This class provides some nicer tooltip behavior

public class TableToolTipListener extends MouseAdapter implements MouseMotionListener, ComponentListener  {
  ResultTable table;
  MouseEvent lastEvent;
  
  // Delays for the various actions
  Timer enterTimer;         // for displaying the tip
  Timer exitTimer;          // for hiding the tip
  Timer insideTimer;        // to hide tip when mouse has not moved
  
  private transient Popup tipWindow;
  
  // creates a tooltip listener for the given table
  public TableToolTipListener(ResultTable table) {
    this.table = table;
    lastEvent = null;
    tipWindow = null;
    
    // Show the tip after 750 ms, hide it 500 ms after the mouse leaves, and auto-hide it after
    // 4000 ms inside.
    enterTimer = new Timer(750, new enterTimerAction()); 
    enterTimer.setRepeats(false);
    
    exitTimer = new Timer(500, new exitTimerAction());
    exitTimer.setRepeats(false);

    // Can become null through setInsideTimerPeriod, which is why every use checks for null.
    insideTimer = new Timer(4000, new stillInsideTimerAction());
    insideTimer.setRepeats(false);
  }
  
  @Override
  public void mousePressed(MouseEvent e) {
    hideToolTip();
    enterTimer.stop();
    if (insideTimer != null) {
    	insideTimer.stop();
    }
    lastEvent = e;
  }
  
  @Override
  public void mouseEntered(MouseEvent e) {
	// Thumbnail loading starts on entry so the image may be ready by the time the 750 ms enter
	// delay ends.
	prefLoad(e);
    exitTimer.stop();
    enterTimer.start();
    if (insideTimer != null) {
      insideTimer.start();
    }
    lastEvent = e;
  }
  
  @Override
  public void mouseExited(MouseEvent e) {
    enterTimer.stop();
    if (insideTimer != null) {
    	insideTimer.stop();
    }
    
    // Hide the tool tip
    exitTimer.restart();
    lastEvent = e;
  }
  
  // Restarts the timers when the mouse moves into a different cell.
  @Override
  public void mouseMoved(MouseEvent e) {
    // After the still-inside timer clears lastEvent, the first move only records the position. The
    // tip comes back only on a later move into another cell.
    if (lastEvent != null) {
      // Has the mouse moved to another cell?
      if (isDifferentCell(e, lastEvent)) {
        // quick out and back in, reset timer
    	prefLoad(e);  
        // The 500 ms exit delay is shorter than the 750 ms enter delay, so the old tip goes away
        // before the new one shows.
        exitTimer.restart();    
        enterTimer.restart();
        if (insideTimer != null) {
        	insideTimer.restart();
        }
      }
    }
    lastEvent = e;
  }
 
  @Override
  public void mouseDragged(MouseEvent e) {
    lastEvent = e;
  }
  
  // If component hidden, hide tooltip
  public void componentHidden(ComponentEvent e) {
    hideToolTip();
  }

  public void componentShown(ComponentEvent e) {
  }

  public void componentResized(ComponentEvent e) {
  }

  public void componentMoved(ComponentEvent e) {
  }
  
  // Sets the period of the still-inside timer; a negative value disables it
  public void setInsideTimerPeriod(int insideTimerVal) {
    if (insideTimerVal < 0) {
    	insideTimer = null;
    } else {
    	// The new timer is not started here; it runs from the next mouseEntered or cell change.
    	insideTimer = new Timer(insideTimerVal, new stillInsideTimerAction());
    }
  }

  // Return true if is different cell
  private boolean isDifferentCell(MouseEvent e1, MouseEvent e2)
  {
    Point p1 = e1.getPoint();
    Point p2 = e2.getPoint();
    // rowAtPoint and columnAtPoint return -1 outside the table, so two points both outside count
    // as the same cell.
    if (table.rowAtPoint(p1) == table.rowAtPoint(p2) && table.columnAtPoint(p1) == table.columnAtPoint(p2)) {
    	return false;
    }
    return true;
  }
 
  // Preload the thumbnail for the row that the mouse event is in.
  private void prefLoad(MouseEvent event) {
	  Point point = event.getPoint();
	  // The row may be -1 when the pointer is below the last row.
	  table.prefLoadThumbnail(table.rowAtPoint(point));
  }
  
  // Displays the tool tip once the enter delay has passed.
  private class enterTimerAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      // Hide first so that at most one popup exists at a time.
      hideToolTip();
      if (table != null) {
    	  displayToolTip(table);
      }
    }
  }
  
  // Hides the tool tip once the exit delay has passed.
  private class exitTimerAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      hideToolTip();
    }
  }
  
  private class stillInsideTimerAction implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      exitTimer.stop();
      enterTimer.stop();
      hideToolTip();
      lastEvent = null;
    }
  }
  
  // Shows the tool tip near the last mouse position, kept within the screen bounds.
  private void displayToolTip(JTable table) {
    GraphicsConfiguration gc = table.getGraphicsConfiguration();
    if (gc == null) {
    	return;
    }

    Rectangle sBounds = gc.getBounds();
    // Screen insets (taskbars, docks) are removed so the tip stays within the usable area.
    Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(gc);

    sBounds.x += screenInsets.left;
    sBounds.y += screenInsets.top;
    sBounds.width -= (screenInsets.left + screenInsets.right);
    sBounds.height -= (screenInsets.top + screenInsets.bottom);
        
    JToolTip tip = table.createToolTip();
    if (tip == null) {
    	return;
    }

    Dimension size = tip.getPreferredSize();
    Rectangle popupRect = new Rectangle();
  
    // Generate the tooltip
    if ((lastEvent != null) && table.isVisible()) {
        Point screenLocation = table.getLocationOnScreen();
        Point location = new Point(screenLocation);
        
        location.x += lastEvent.getX();
        location.y += lastEvent.getY();
        
        location.x += 10;           // Shift the popup slightly from the cursor.
        location.y += 10;
        
        popupRect.setBounds(location.x, location.y, size.width, size.height);
        
        if (location.x < sBounds.x) {
            location.x = sBounds.x;
        } else if (location.x - sBounds.x  + size.width > sBounds.width) {
            // Push the tip left to fit. On a 1920 px screen at x 0, with a 300 px tip, x becomes
            // 1620.
            location.x = sBounds.x + Math.max(0, sBounds.width - size.width);
        }

        if (location.y < sBounds.y) {
            location.y = sBounds.y;
        } else if (location.y - sBounds.y + size.height > sBounds.height) {
            location.y = sBounds.y + Math.max(0, sBounds.height - size.height);
        }
        
        PopupFactory popupFactory = PopupFactory.getSharedInstance();
        // Kept in a field so hideToolTip can close it later.
        tipWindow = popupFactory.getPopup(table, tip, location.x, location.y);
        tipWindow.show();
    }
  }
  
  void hideToolTip() {
    if (tipWindow != null) {
      tipWindow.hide();
    }
    tipWindow = null;
  }
}

package net.belvetor.mbat.plugins.graph;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Point2D;
import java.util.Formatter;

import prefuse.Display;

/**
 * Provides a ComponentListener that pans the display when the visible
 * viewport is resized. The screen position of a fixed reference point is
 * shifted in proportion to the change in width and height, so the
 * visualization keeps its relative place in the resized component.
 */
public class DisplayResizeListener extends ComponentAdapter {
    
    private double lastWidth = 0, lastHeight = 0;
    private Point2D initialAnchor = null;
    
    private boolean hasInitialized = false;

    @Override
    public void componentResized(ComponentEvent event) {          
        Display display = (Display) event.getSource();
        
        double newWidth = display.getWidth();
        double newHeight = display.getHeight();
        
        // hasInitialized only turns true once both lastWidth and lastHeight hold positive values,
        // because they are only stored in pairs. So the divisions below never divide by zero. The
        // first usable resize only records the size and does not pan.
        if (hasInitialized && newWidth > 0 && newHeight > 0) {
            Point2D ptSrc = new Point2D.Double(400, 300),
            ptDst = new Point2D.Double(0, 0);
            // The view transform maps the fixed reference point to where it currently appears on
            // screen.
            display.getTransform().transform(ptSrc, ptDst);

            // The pan grows with how far the point sits from the left and top edges. Example: the
            // point is at screen x = 200 and the width goes from 800 to 1000, so dx = 200 / 800 *
            // 200 = 50.
            double dx = (ptDst.getX() / lastWidth) * (newWidth - lastWidth),
            dy = (ptDst.getY() / lastHeight) * (newHeight - lastHeight);

            display.pan(dx, dy);
        }
        
        // Zero sizes, such as a collapsed or hidden component, are never kept as the baseline for
        // the next resize.
        if (newWidth > 0 && newHeight > 0) {
            lastWidth = newWidth;
            lastHeight = newHeight;
        }
        
        if (lastWidth > 0 || lastHeight > 0) {
            hasInitialized = true;
        }
    }
    
    /* --------------------------- Debugging -------------------------- */
    
    public static void printPoint(String name, double x, double y) {
        Formatter formatter = new Formatter(System.out);
        // Prints the name right-aligned in 14 columns and each coordinate with two decimals.
        formatter.format("%14s: %8.2f, %8.2f\n", name, x, y);
    }
    
    public static void printPoint(String name, Point2D point) {
        printPoint(name, point.getX(), point.getY());
    }
}

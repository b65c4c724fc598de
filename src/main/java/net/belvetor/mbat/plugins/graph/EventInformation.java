/*
 * Keeps one lazily created instance, returned by getInstance, that records whether Shift was down
 * on the last item click; LinearTreeFocusControl sets the flag and DoubleClickFilter reads it.
 */
package net.belvetor.mbat.plugins.graph;

public class EventInformation {

    private static EventInformation infoObject;
    private boolean isShiftDown;
    
    private EventInformation() {
        //nop
    }
    public static EventInformation getInstance() {
        if (infoObject == null) {
            infoObject = new EventInformation();
        }
        return infoObject;
    }
    
    public void setShiftDown(boolean isShiftDown) {
        this.isShiftDown = isShiftDown;
    }
    
    public boolean isShiftDown() {
        return isShiftDown;
    }
    
    
}

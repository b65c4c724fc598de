package net.belvetor.hierarchyEditor.gui.graph.prefuse.control;

import java.awt.event.MouseEvent;

import prefuse.Display;
import prefuse.controls.ControlAdapter;
import prefuse.visual.VisualItem;

/**
 * <p>Sets the tool tip text to be used for display based on fields in the
 * VisualItem under the mouse pointer. The tool tip text displayed is simply
 * the raw String data of the backing data field. This field is set as the
 * text of the visualization component in the
 * {@link #itemEntered(VisualItem, MouseEvent)} method, and removed in the
 * {@link #itemExited(VisualItem, MouseEvent)} method.</p>
 * 
 * <p>This code is adapted from the prefuse ToolTipControl class.</p>
 * 
 */
public class SelectableToolTipControl extends ControlAdapter {
    
    /**
     * Field names are read in order, so the first field's text comes first in the tool tip.
     */
    private String[] label;
    /**
     * One buffer is reused across calls and emptied before each multi-field tool tip is built.
     */
    private StringBuffer sbuf;
    
    /**
     * Create a new ToolTipControl.
     * @param field the field in VisualItems to use for text labels
     */
    public SelectableToolTipControl(String field) {
        this(new String[]{field});
    }
    
    /**
     * Create a new ToolTipControl.
     * @param fields the fields in VisualItems to use for text labels
     */
    public SelectableToolTipControl(String[] fields) {
        label = fields;
        sbuf = new StringBuffer();
    }
    
    /**
     * Set the data fields to use for creating labels.
     * @param fields a list of fields in the VisualItem for which to process
     * label text for tool tips. The field at position 0 in the list will
     * be used first.
     */
    public void setFieldNames(String[] fields) {
    	label = fields;
    }
    
    /**
     * @see prefuse.controls.ControlAdapter#itemEntered(prefuse.visual.VisualItem, java.awt.event.MouseEvent)
     */
    public void itemEntered(VisualItem item, MouseEvent e) {
        // The event source is assumed to be a prefuse Display; any other source fails the cast.
        Display d = (Display)e.getSource();
    
        // Any count other than one, including zero fields, takes the HTML path; zero fields gives
        // an empty "<html></html>" tip.
        if (label.length != 1) { // multiple labels
            sbuf.delete(0, sbuf.length());
            sbuf.append("<html>");
            for (String aLabel: label) {
                if (item.canGetString(aLabel)) {
                    // The six characters of "<html>" are the only content before the first value,
                    // so a break goes only between values. E.g. values "a" and "b" give
                    // "<html>a<br>b</html>".
                    if (sbuf.length() > 6) {
                        sbuf.append("<br>");
                    }
                    sbuf.append(item.getString(aLabel));
                }
            }
            sbuf.append("</html>");
        	d.setToolTipText(sbuf.toString());
        } else if (item.canGetString(label[0])) { // single label
            String str = item.getString(label[0]);
            // An empty single-field value leaves whatever tip text the display already holds.
            if (str.length() > 0) // ignore empty strings
                d.setToolTipText(item.getString(label[0]));
        }
    }
    
    /**
     * @see prefuse.controls.ControlAdapter#itemExited(prefuse.visual.VisualItem, java.awt.event.MouseEvent)
     */
    public void itemExited(VisualItem item, MouseEvent e) {
        Display d = (Display)e.getSource();
        // Clearing the text on exit stops the last item's tip from showing over empty space.
        d.setToolTipText(null);
    }

}

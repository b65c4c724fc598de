/*
 * Wraps a JColorChooser in a dialog that shows each of its chooser panels as a tab above a preview
 * panel. It forwards selection changes to its own listeners as a new ChangeEvent whose source is
 * the dialog. A GraphNode can be attached so listeners know which node a picked color is for.
 * setColor raises externalEditEvent around the chooser update, so programmatic changes reach the
 * preview but are not forwarded.
 */
package net.belvetor.hierarchyEditor.gui.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.belvetor.hierarchyEditor.GraphNode;

public class ColorChooserDialog extends JDialog implements
        ChangeListener {

    JColorChooser cc;
    Vector<ChangeListener> listeners;

    boolean externalEditEvent = false;
    private GraphNode node;

    public ColorChooserDialog(Frame owner, String label, Color initColor) {
        super(owner, label);
        this.setLayout(new BorderLayout());
        this.setSize(450, 350);

        listeners = new Vector<ChangeListener>();
        cc = new JColorChooser();
        cc.setColor(initColor);
        cc.getSelectionModel().addChangeListener(this);

        JTabbedPane tp = new JTabbedPane();
        AbstractColorChooserPanel[] ccPanel = cc.getChooserPanels();
        for (AbstractColorChooserPanel p : ccPanel) {
            tp.addTab(p.getDisplayName(), p);
        }
        this.add(tp, BorderLayout.NORTH);
 
        ColorPreviewPanel pp = new ColorPreviewPanel(initColor);
        // The preview listens on the selection model directly, so it follows every change,
        // including those from setColor that listeners never see.
        cc.getSelectionModel().addChangeListener(pp);
        this.add(pp, BorderLayout.SOUTH);
        node = null;
    }

    public void setNode(GraphNode n) {
        node = n;
        // Not guarded by externalEditEvent, so loading a node whose color differs from the current
        // one does notify listeners.
        cc.setColor(n.getColor());
    }

    public GraphNode getNode() {
        return node;
    }

    public void addChangeListener(ChangeListener ccl) {
        listeners.add(ccl);
    }

    public Color getColor() {
        return cc.getColor();
    }

    public void setColor(Color c) {
        externalEditEvent = true;
        cc.setColor(c);
        // no change event fires when the color is unchanged
        externalEditEvent = false;
    }

    public void stateChanged(ChangeEvent event) {
        if (!externalEditEvent) {
            for (ChangeListener ccl : listeners) {
                ccl.stateChanged(new ChangeEvent(this));
            }
        }
        // Cleared after each event, so at most one change is suppressed per setColor call.
        externalEditEvent = false;
    }

}

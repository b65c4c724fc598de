/*
 * Turns a check-box menu item into a show/hide switch for the viewer's docked layer-controls
 * frame, using the item's state after the click.
 */
package net.belvetor.mbat.plugins.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

import net.belvetor.mbat.docking.mbManagerDocking;

class WorkspaceViewerItemListener implements ActionListener
{
    final WorkspaceViewer viewer;

    WorkspaceViewerItemListener(WorkspaceViewer viewer)
    {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // The cast holds only while this listener is added to a JCheckBoxMenuItem; any other
        // source throws ClassCastException.
        JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem) e.getSource();

        if (menuItem.isSelected()) {
            mbManagerDocking.getInstance().showFrame(viewer.m_sLayerControlsTitle);
        }
        else {
            mbManagerDocking.getInstance().hideFrame(viewer.m_sLayerControlsTitle);
        }
    }
}

/*
 * Syncs the viewer's layer-controls check box with the docking manager each time the menu opens,
 * so the box reflects the frame's current state.
 */
package net.belvetor.mbat.plugins.workspace;

import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import net.belvetor.mbat.docking.mbManagerDocking;

class WorkspaceViewerMenuListener implements MenuListener
{
    final WorkspaceViewer viewer;

    WorkspaceViewerMenuListener(WorkspaceViewer viewer)
    {
        this.viewer = viewer;
    }

    @Override
    public void menuCanceled(MenuEvent e)
    {
    }

    @Override
    public void menuSelected(MenuEvent e)
    {
        // Ticked means shown, so the hidden flag is negated.
        viewer.m_checkboxLayerControls.setSelected(!mbManagerDocking.getInstance().isFrameHidden(viewer.m_sLayerControlsTitle));
    }

    @Override
    public void menuDeselected(MenuEvent e)
    {
    }
}

/*
 * Gives the tests a workspace whose main panel holds one label, named testWorkspaceLabel and
 * showing the extension ID passed to init, so a test can find it and tell when the workspace is
 * showing; every other hook does nothing.
 */
package net.belvetor.mbat.applicationNEW;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.belvetor.mbat.workspace.mbWorkspaceBase;
import net.belvetor.mbat.workspace.mbWorkspaceEvent;

/** A small workspace plug-in for the start tests: its main panel holds one label. */
public class TestWorkspace extends mbWorkspaceBase
{
    private JPanel m_panel;

    public void init(Object oExtensionID)
    {
        m_panel = new JPanel();
        JLabel label = new JLabel("workspace " + oExtensionID);
        label.setName("testWorkspaceLabel");
        m_panel.add(label);
    }

    public void initMenuBar()
    {
    }

    public void createConfigurationPath()
    {
    }

    public JPanel getMainPanel()
    {
        return m_panel;
    }

    public void hide()
    {
    }

    public void show()
    {
    }

    public void onEvent(mbWorkspaceEvent evt)
    {
    }
}

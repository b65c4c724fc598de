/*
 * Stand-in for the JIDE docking framework's dockable frame (served nowhere), in plain Swing: a
 * panel with a title bar (icon and key) over its content pane.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DockableFrame extends JPanel
{
    private final String m_key;
    private final JPanel m_contentPane = new JPanel(new BorderLayout());

    public DockableFrame(String key, Icon icon)
    {
        super(new BorderLayout());
        m_key = key;
        JLabel title = new JLabel(key, icon, JLabel.LEFT);
        title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(title, BorderLayout.NORTH);
        add(m_contentPane, BorderLayout.CENTER);
        setBorder(BorderFactory.createEtchedBorder());
    }

    public String getKey()
    {
        return m_key;
    }

    public Container getContentPane()
    {
        return m_contentPane;
    }
}

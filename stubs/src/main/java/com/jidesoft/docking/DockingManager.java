/*
 * Stand-in for the JIDE docking framework (com.jidesoft.docking, served nowhere), in plain Swing:
 * the host container holds the workspace area in its centre and the shown dockable frames stacked
 * on its right side; a frame is shown and hidden by its key. There is no dragging, floating or
 * layout persistence.
 */
package com.jidesoft.docking;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class DockingManager
{
    private final JFrame m_frame;
    private final JPanel m_workspace = new JPanel(new BorderLayout());
    private final JPanel m_side = new JPanel();
    private final Map<String, DockableFrame> m_frames = new LinkedHashMap<String, DockableFrame>();
    private Rectangle m_initBounds;

    public DockingManager(JFrame frame, Container container)
    {
        m_frame = frame;
        m_side.setLayout(new BoxLayout(m_side, BoxLayout.Y_AXIS));
        m_side.setVisible(false);
        container.setLayout(new BorderLayout());
        container.add(m_workspace, BorderLayout.CENTER);
        container.add(m_side, BorderLayout.EAST);
    }

    /** The central area that holds the workspace components. */
    public Container getWorkspace()
    {
        return m_workspace;
    }

    /** Adds the frame shown, replacing a frame with the same key. */
    public void addFrame(DockableFrame frame)
    {
        m_frames.put(frame.getKey(), frame);
        layoutSide();
    }

    public DockableFrame getFrame(String key)
    {
        return m_frames.get(key);
    }

    public void removeFrame(String key)
    {
        if (m_frames.remove(key) != null)
            layoutSide();
    }

    public void showFrame(String key)
    {
        setFrameVisible(key, true);
    }

    public void hideFrame(String key)
    {
        setFrameVisible(key, false);
    }

    private void setFrameVisible(String key, boolean bVisible)
    {
        DockableFrame frame = m_frames.get(key);
        if (frame != null)
        {
            frame.setVisible(bVisible);
            layoutSide();
        }
    }

    private void layoutSide()
    {
        m_side.removeAll();
        for (DockableFrame frame : m_frames.values())
        {
            if (frame.isVisible())
                m_side.add(frame);
        }
        m_side.setVisible(m_side.getComponentCount() > 0);
        m_side.revalidate();
        m_side.repaint();
    }

    /** Bounds the frame takes when showInitial shows it, if it has no size yet. */
    public void setInitBounds(Rectangle bounds)
    {
        m_initBounds = bounds;
    }

    /** Nothing to do: the stand-in shows nothing before showInitial() is called. */
    public void setShowInitial(boolean bShowInitial)
    {
    }

    /** Lays out the frames and shows the main frame. */
    public void showInitial()
    {
        if (m_initBounds != null && m_frame.getWidth() == 0)
            m_frame.setBounds(m_initBounds);
        layoutSide();
        m_frame.setVisible(true);
    }
}

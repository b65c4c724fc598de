package net.belvetor.mbat.workspace;

import java.util.Vector;

import javax.swing.JPanel;

import net.belvetor.io.mbProgressBarEvent;
import net.belvetor.io.mbProgressBarListener;

/**
 * This base class manages the code common to all sub-workspaces
 * e.g., event listeners
 */
public abstract class SearchSubworkspaceBase
{
    private Vector<mbProgressBarListener>   m_vProgressBarListeners;
    public SearchSubworkspaceBase()
    {
        m_vProgressBarListeners = new Vector<mbProgressBarListener>();
    }

    public abstract JPanel getMainPanel();

    /**
     * subclasses have the opportunity to do things when the workspace is exited
     */
    public void hide() {}

    /**
     * subclasses have the opportunity to do things when the workspace is enabled
     */
    public void show() {}

    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addProgressBarListener(mbProgressBarListener progressBarListener)
    {
        m_vProgressBarListeners.add(progressBarListener);
    }

    public void removeProgressBarListener(mbProgressBarListener progressBarListener)
    {
        // Removes only the first matching registration.
        m_vProgressBarListeners.remove(progressBarListener);
    }

    /**
     * Listeners are called in the order they were added, on the calling thread.
     */
    public void fireProgressBarEvent(mbProgressBarEvent progressBarEvent)
    {
        for ( mbProgressBarListener progressBarListener : m_vProgressBarListeners )
        {
            progressBarListener.stateChanged( progressBarEvent );
        }
    }
}

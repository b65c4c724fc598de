package net.belvetor.io;

import java.util.EventListener;

/** Listens to the progress of a long task: see mbProgressBarEvent. */
public interface mbProgressBarListener extends EventListener
{
    /**
     * Called for each fired event. The sender may reuse and change the event afterwards, so copy
     * any values that must be kept.
     */
    public void stateChanged(mbProgressBarEvent progressBarEvent);
}

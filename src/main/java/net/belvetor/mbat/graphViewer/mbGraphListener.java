package net.belvetor.mbat.graphViewer;

import java.util.EventListener;

/**
 * Receives the events of a graph (hierarchy) viewer or of the host about the viewer's selection.
 */
public interface mbGraphListener extends EventListener
{
	/**
	 * Called once per event, on the thread of whoever fires it.
	 */
	public void onEvent(mbGraphEvent event);
}

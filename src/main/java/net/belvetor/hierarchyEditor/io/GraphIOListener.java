package net.belvetor.hierarchyEditor.io;

import java.util.EventListener;

/**
 * mechanism for I/O threads to inform listeners of their status.
 */
public interface GraphIOListener extends EventListener {

	/**
	 * indicate that the thread has begun.
	 * 
	 * @param e info on the thread
	 */
	void IOStarted(GraphIOEvent e);
	
	/**
	 * indicate that the thread is finished.
	 * 
	 * @param e info on the thread
	 */
	void IOComplete(GraphIOEvent e);
}

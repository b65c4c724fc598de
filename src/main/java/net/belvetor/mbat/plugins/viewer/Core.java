/*
 * Extends org.java.plugin.Plugin with empty start and stop hooks, so starting or stopping the
 * plugin runs no code of its own.
 */
package net.belvetor.mbat.plugins.viewer;

import org.java.plugin.Plugin;

public class Core extends Plugin {
	public Core() {
	}

	/*
	 * @see
	 * org.java.plugin.Plugin#doStart()
	 */
	protected void doStart() throws Exception {
	}

	/*
	 * @see
	 * org.java.plugin.Plugin#doStop()
	 */
	protected void doStop() throws Exception {
	}
}

/*
 * Plugin class whose doStart and doStop lifecycle hooks are empty, so starting or stopping it runs
 * no code.
 */
package net.belvetor.mbat.plugins.workspace;

import org.java.plugin.Plugin;

public class Core extends Plugin {

	/**
	 * @see org.java.plugin.Plugin#doStart()
	 */
	@Override
	protected void doStart() throws Exception {

	}

	/**
	 * @see org.java.plugin.Plugin#doStop()
	 */
	@Override
	protected void doStop() throws Exception {

	}

}

/*
 * Plugin entry class whose start and stop hooks are empty, so activating or deactivating it sets
 * up or releases nothing.
 */
package net.belvetor.mbat.plugins.graph;

import org.java.plugin.Plugin;

public class CorePlugin extends Plugin {

    /**
     * Creates new CorePlugin.
     */
    public CorePlugin() {
    }

    //- Plugin

    protected void doStart() throws Exception {
    }    
    
    protected void doStop() throws Exception {
    }

}

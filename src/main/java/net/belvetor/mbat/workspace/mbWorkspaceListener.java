/*
 * Callback interface through which workspaces receive mbWorkspaceEvent instances.
 */
package net.belvetor.mbat.workspace;

import java.util.EventListener;

public interface mbWorkspaceListener extends EventListener
{
    public void onEvent( mbWorkspaceEvent evt );
}

/*
 * Discovers workspace extensions through the plugin manager, records them against entries in the
 * configuration, and swaps the chosen workspace's main panel into one shared Swing panel.
 * registerPlugins registers a plugin directory and then calls loadWorkspacePlugins. That method
 * rebuilds the map from config Workspace objects to extension unique IDs, asks the user about
 * newly found workspaces and tool plugins, and saves the config when anything was added.
 * switchWorkspace(String) resolves a config ID through that map to a cached or newly created
 * mbWorkspaceBase, and switchWorkspace(mbWorkspaceBase) swaps the panels. Switching by ID finds
 * nothing until loadWorkspacePlugins has filled the map. fireWorkspaceEvent and run both act on
 * TARGET_WORKSPACE_SINGLE events by switching and then marking the matching item in the workspaces
 * menu as selected.
 */
package net.belvetor.mbat.workspace;

import talraRix.util.dluCursor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.belvetor.mbat.pluginmanager.mbManagerPlugin;
import net.belvetor.mbat.preference.JManagerConfig;
import net.belvetor.mbat.preference.Plugin;
import net.belvetor.mbat.preference.Workspace;

import org.java.plugin.registry.Extension;
import org.java.plugin.registry.ExtensionPoint;
import org.java.plugin.registry.Identity;
import org.java.plugin.registry.PluginDescriptor;

/**
 * A single instance is reached through getInstance, and it holds the map and the active workspace
 * for the whole application. It is Runnable so that run() can handle the event held in
 * m_workspaceEvent.
 */
public class mbManagerWorkspace implements Runnable {
    /**
     * Created lazily by getInstance.
     */
    private static mbManagerWorkspace m_mbManagerWorkspace;

    /**
     * Stays null until the first successful switch. The next switch hides this workspace and
     * removes its main panel before the new one is added.
     */
    private mbWorkspaceBase m_workspaceActive;
    /**
     * No comparator is given, so the TreeMap orders and matches Workspace keys by their natural
     * ordering. A lookup in switchWorkspace finds an entry only when compareTo treats the config
     * object as equal to a stored key. Each value is an extension unique ID, not the short ID used
     * to find the workspace in the config.
     */
    private TreeMap<Workspace, String> m_hashmapWorkspacesPluginIDs;// keys: workspaces values: extension unique IDs

    /**
     * Receives the active workspace's main panel. BorderLayout.add with no constraint places it in
     * the center.
     */
    private JPanel m_panelWorkspace = new JPanel(new BorderLayout());

    /**
     * The event that run() handles; run() clears it afterwards.
     */
    private mbWorkspaceEvent m_workspaceEvent;

    /**
     * Protected so that instances come from getInstance. The map stays empty until
     * loadWorkspacePlugins runs.
     */
    protected mbManagerWorkspace() {

        m_hashmapWorkspacesPluginIDs = new TreeMap<Workspace, String>();

    }

    /**
     * Creates the instance on the first call and returns the stored one on later calls.
     */
    public static mbManagerWorkspace getInstance() {
        if (m_mbManagerWorkspace == null) {
            synchronized (mbManagerWorkspace.class) {
                m_mbManagerWorkspace = new mbManagerWorkspace();
            }
        }
        return m_mbManagerWorkspace;
    }

    /**
     * Disposes only workspaces whose plugin instance is already in the plugin cache. An extension
     * that was never switched to has no instance and is skipped. The map and the active workspace
     * are left as they are.
     */
    public void dispose() {
        Iterator<Workspace> it = m_hashmapWorkspacesPluginIDs.keySet().iterator();
        while (it.hasNext()) {
            Workspace workspace = it.next();
            String sExtensionID = m_hashmapWorkspacesPluginIDs.get(workspace);
            mbWorkspaceBase workspaceBase = (mbWorkspaceBase) mbManagerPlugin
                    .getInstance().getPluginFromCache(sExtensionID);
            if (workspaceBase != null) {
                workspaceBase.dispose();
            }
        }
    }

    public JPanel getPanelWorkspace() {
        return m_panelWorkspace;
    }

    /**
     * Returns the live map rather than a copy, so a caller that changes it changes what
     * switchWorkspace(String) can find.
     */
    public TreeMap<Workspace, String> getWorkspacesPluginID() {
        return m_hashmapWorkspacesPluginIDs;
    }

    public mbWorkspaceBase getActiveWorkspace() {
        return m_workspaceActive;
    }

    // WORKSPACE SWITCHING
    public boolean switchWorkspace(String sID) {
        // Returns true only when the config ID resolves to a mapped extension whose workspace has
        // a main panel and the panel swap succeeds. An IOException from the config lookup is
        // printed and then handled as an unknown ID.
        boolean bSuccess = false;
        Workspace workspace = null;
        try {
            workspace = JManagerConfig.getInstance().getWorkspaceByID(sID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (workspace == null) {
            return false; // could not find workspace by that ID
        }
        // Null when the workspace is disabled or was never loaded into the map, and then the
        // method returns false.
        String sExtensionID = m_hashmapWorkspacesPluginIDs.get(workspace);

        mbWorkspaceBase workspaceBase = null;

        if (sExtensionID != null) {
            workspaceBase = (mbWorkspaceBase) mbManagerPlugin.getInstance()
                    .getPluginFromCache(sExtensionID);

            // On first use the workspace class is created from the core plugin's "Workspace"
            // extension point, initialised with the extension's ID, and given its menu bar. Later
            // calls get the cached instance, so init and initMenuBar run once per extension.
            if (workspaceBase == null) { // plugin has not been cached yet
                workspaceBase = (mbWorkspaceBase) mbManagerPlugin.getInstance()
                        .getPluginAsClass("net.belvetor.mbat.plugins.workspace.core", "Workspace", sExtensionID);
                Extension extension = mbManagerPlugin.getInstance()
                        .getExtension("net.belvetor.mbat.plugins.workspace.core", "Workspace", sExtensionID);
                if (extension != null) {
                    workspaceBase.init(extension.getId());
                }
                workspaceBase.initMenuBar();
            }
        }
        if (workspaceBase != null) {
            // The config's display name is used only when the plugin did not set one itself.
            if (workspaceBase.getDisplayName() == null) {
                workspaceBase.setDisplayName(workspace.displayname);
            }
            // A workspace without a main panel is never made active, and the method returns false.
            if (workspaceBase.getMainPanel() != null) {
                bSuccess = switchWorkspace(workspaceBase);
            }
        }  
        return bSuccess;
    }

    /**
     * Order matters here: the old workspace is hidden and its panel removed before the new panel
     * is added, so the shared panel holds one workspace panel at a time. Passing the already
     * active workspace hides it, removes it, and shows and adds it again. Always returns true.
     */
    public boolean switchWorkspace(mbWorkspaceBase workspace) {
        if (m_workspaceActive != null) {
            m_workspaceActive.hide();
            m_panelWorkspace.remove(m_workspaceActive.getMainPanel());
        }
        m_workspaceActive = workspace;
        m_workspaceActive.show();
        m_panelWorkspace.add(m_workspaceActive.getMainPanel());
        m_panelWorkspace.setVisible(true);
        // The menu bar is static on mbWorkspaceBase and shared by all workspaces, so it is
        // repainted after every switch.
        mbWorkspaceBase.getMenuBar().repaint();
        // invalidate followed by validate forces a new layout after the child panel changed, and
        // repaint then draws the result.
        m_panelWorkspace.invalidate();
        m_panelWorkspace.validate();
        m_panelWorkspace.repaint();
        return true;
    }

    // PLUGIN REGISTRATION
    public void registerPlugins(String sPluginDirectory) {
        // Only registerPluginsByDirectory can throw out of this block, because
        // loadWorkspacePlugins catches every Exception itself. A RuntimeException shows an error
        // dialog; a missing directory shows a warning.
        try {
            mbManagerPlugin.getInstance().registerPluginsByDirectory(
                    new File(sPluginDirectory));
            loadWorkspacePlugins(sPluginDirectory);
        } catch (RuntimeException ex) {
            JOptionPane
                    .showMessageDialog(
                            mbWorkspaceBase.getParentFrame(),
                            "Runtime exception: Loading plugins. Please check log file.",
                            "Run time error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            JOptionPane.showMessageDialog(mbWorkspaceBase.getParentFrame(),
                    "Warning: Workspace plugin directory '" + sPluginDirectory
                            + "' not found.", "File not found",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Clearing first means entries from an earlier load do not survive a reload. Any exception
     * inside is printed and swallowed, so the map can end up only partly filled. The config is
     * saved at most once, after every extension has been examined.
     */
    public void loadWorkspacePlugins(String sPluginDirectory) {
        m_hashmapWorkspacesPluginIDs.clear();
        boolean bConfigIsDirty = false;
        // get workspace extension point
        try {
            ExtensionPoint point = mbManagerPlugin.getInstance()
                    .getExtensionPoint("net.belvetor.mbat.plugins.workspace.core",
                            "Workspace");
            if (point != null) {
                // get connected extensions
                Collection<Extension> extensions = point.getConnectedExtensions();
                Iterator<Extension> itWorkspaces = extensions.iterator();
                while (itWorkspaces.hasNext()) {
                    // load workspace
                    Extension ext = itWorkspaces.next();

                    // The optional "pluginDirectory" parameter names a directory of tool plugins
                    // that belong to this workspace. Its plugins are registered before the
                    // workspace is matched with the config.
                    Extension.Parameter parameter = ext.getParameter("pluginDirectory");
                    String sPluginDirectoryTool = (parameter != null ? parameter
                            .valueAsString() : null);
                    Map<String, Identity> mapPluginDescriptors = null;
                    if (sPluginDirectoryTool != null) {
                        try { // getplugins in this directory
                            mapPluginDescriptors = mbManagerPlugin
                                    .getInstance()
                                    .registerPluginsByDirectory(
                                            new File(sPluginDirectoryTool));
                        } catch (RuntimeException ex) {
                            JOptionPane.showMessageDialog(
                                    mbWorkspaceBase.getParentFrame(),
                                    "Runtime exception while loading '"
                                            + sPluginDirectoryTool + "'.",
                                    "Runtime exception",
                                    JOptionPane.WARNING_MESSAGE);
                            ex.printStackTrace();
                            // When the tool directory fails, the whole workspace is skipped: it is
                            // neither mapped nor added to the config on this load.
                            continue;
                        } catch (FileNotFoundException ex) {
                            JOptionPane.showMessageDialog(
                                    mbWorkspaceBase.getParentFrame(),
                                    "Warning: Workspace plugin directory '"
                                            + sPluginDirectoryTool
                                            + "' not found.", "File not found",
                                    JOptionPane.WARNING_MESSAGE);
                            ex.printStackTrace();
                            continue;
                        }
                    }
                    // see if we have the workspace in the config file yet
                    Workspace workspace = JManagerConfig.getInstance()
                            .getWorkspaceByID(ext.getId());
                    // The config is searched by the extension's short ID, while the map stores the
                    // extension's unique ID.
                    if (workspace != null) {
                        // A disabled workspace stays out of the map, so switching to it returns
                        // false, but its tool plugins are still checked below.
                        if (workspace.enabled) {
                            m_hashmapWorkspacesPluginIDs.put(workspace,
                                    ext.getUniqueId());
                        }
                        Vector<Plugin> vPlugins = new Vector<Plugin>();

                        // check plugins
                        if (sPluginDirectoryTool != null) {
                            // Walks each registered PluginDescriptor, then every extension point
                            // it declares, then every extension available there. Identities that
                            // are not PluginDescriptors are ignored.
                            if (mapPluginDescriptors != null
                                    && mapPluginDescriptors.size() != 0) {
                                Iterator<Identity> identityIter = mapPluginDescriptors
                                        .values().iterator();
                                while (identityIter.hasNext()) {
                                    Identity identity = identityIter.next();
                                    if (identity instanceof PluginDescriptor) {
                                        PluginDescriptor pluginDescriptor = (PluginDescriptor) identity;
                                        Iterator<ExtensionPoint> tmpIter = pluginDescriptor
                                                .getExtensionPoints()
                                                .iterator();
                                        while (tmpIter.hasNext()) {
                                            ExtensionPoint extensionPoint = tmpIter
                                                    .next();
                                            Collection<Extension> extensionColl = extensionPoint
                                                    .getAvailableExtensions();
                                            Iterator<Extension> extensionIter = extensionColl
                                                    .iterator();
                                            while (extensionIter.hasNext()) {
                                                Extension extension = extensionIter
                                                        .next();
                                                Plugin plugin = workspace
                                                        .getPluginByID(extension
                                                                .getId());
                                                // Only extensions that this workspace's config does
                                                // not list yet cause a prompt. Because the config is
                                                // saved afterwards, each new extension is asked
                                                // about once.
                                                if (plugin == null) { // we
                                                                      // haven't
                                                                      // seen
                                                                      // it yet
                                                    String sDisplayName = extension
                                                            .getParameter(
                                                                    "displayName")
                                                            .valueAsString();
                                                    // A new plugin starts disabled and is enabled only
                                                    // if the user answers Yes.
                                                    Plugin pluginNew = new Plugin();
                                                    pluginNew.id = extension
                                                            .getId();
                                                    pluginNew.uniqueID = extension
                                                            .getUniqueId();
                                                    pluginNew.displayname = sDisplayName;
                                                    pluginNew.enabled = false;
                                                    // get the location of the
                                                    // extension
                                                    pluginNew.filepath = getFilePathOfExtension(
                                                            extension,
                                                            sPluginDirectoryTool);

                                                    if (JOptionPane
                                                            .showConfirmDialog(
                                                                    mbWorkspaceBase
                                                                            .getParentFrame(),
                                                                    "Found new plugin '"
                                                                            + sDisplayName
                                                                            + "' for workspace '"
                                                                            + workspace.displayname
                                                                            + "'\nWould you like to enable this plugin?",
                                                                    "Found New Plugin",
                                                                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                                                        pluginNew.enabled = true;
                                                    }
                                                    workspace.addPlugin(pluginNew);
                                                    // Marks the config for saving even when the user
                                                    // declined, so the declined plugin is stored as
                                                    // disabled and not offered again.
                                                    bConfigIsDirty = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // unknown workspace
                        String sDisplayName = ext
                                .getParameter(
                                        "displayName").valueAsString();
                        // A workspace unknown to the config gets a new record. Its file path is
                        // taken relative to the main plugin directory, not the tool directory.
                        Workspace workspaceNew = new Workspace();
                        workspaceNew.id = ext.getId();
                        workspaceNew.displayname = sDisplayName;
                        workspaceNew.enabled = false;
                        workspaceNew.uniqueID = ext.getUniqueId();
                        // get the filepath
                        workspaceNew.filepath = getFilePathOfExtension(ext,
                                sPluginDirectory);

                        // get plugins from directory
                        Vector<Plugin> vPlugins = new Vector<Plugin>();

                        if (sPluginDirectoryTool != null) {
                            if (mapPluginDescriptors != null) { // there are tool plugins
                                if (mapPluginDescriptors != null
                                        && mapPluginDescriptors.size() != 0) {
                                    Iterator<Identity> identityIter = mapPluginDescriptors
                                            .values().iterator();
                                    while (identityIter.hasNext()) {
                                        Identity identity = identityIter.next();
                                        if (identity instanceof PluginDescriptor) {
                                            PluginDescriptor pluginDescriptor = (PluginDescriptor) identity;
                                            Iterator<ExtensionPoint> tmpIter = pluginDescriptor
                                                    .getExtensionPoints()
                                                    .iterator();
                                            while (tmpIter.hasNext()) {
                                                ExtensionPoint extensionPoint = tmpIter
                                                        .next();
                                                Collection<Extension> extensionColl = extensionPoint
                                                        .getAvailableExtensions();
                                                Iterator<Extension> extensionIter = extensionColl
                                                        .iterator();
                                                while (extensionIter.hasNext()) {
                                                    Extension extension = extensionIter
                                                            .next();
                                                    // Unlike plugins found for a known workspace, every
                                                    // tool plugin of a new workspace is enabled without
                                                    // asking.
                                                    Plugin plugin = new Plugin();
                                                    plugin.id = extension
                                                            .getId();
                                                    plugin.uniqueID = extension
                                                            .getUniqueId();
                                                    plugin.displayname = extension
                                                            .getParameter(
                                                                    "displayName")
                                                            .valueAsString();
                                                    plugin.enabled = true;
                                                    // get the location of the
                                                    // extension
                                                    plugin.filepath = getFilePathOfExtension(
                                                            extension,
                                                            sPluginDirectoryTool);
                                                    vPlugins.add(plugin);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The plugin list is set only when the tool directory returned a
                                // descriptor map. Otherwise the new record keeps whatever plugin
                                // list Workspace starts with.
                                workspaceNew.setPlugins(vPlugins);
                            }
                        }
                        // The new workspace starts disabled and is enabled only if the user
                        // answers Yes.
                        if (JOptionPane.showConfirmDialog(
                                mbWorkspaceBase.getParentFrame(),
                                "Found new workspace '" + sDisplayName
                                        + "'.\nWould you like to enable this workspace?",
                                "Found New Workspace",
                                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            workspaceNew.enabled = true;
                        }
                        // The record is appended to the config and put into the map whatever the
                        // user answered, so it can be switched to during this session.
                        JManagerConfig.getInstance().getWorkspaces()
                                .add(workspaceNew);
                        m_hashmapWorkspacesPluginIDs.put(workspaceNew,
                                ext.getUniqueId());
                        bConfigIsDirty = true;
                    }
                }

                // One save after the loop covers every workspace and plugin added during this
                // load.
                if (bConfigIsDirty) {
                    JManagerConfig.getInstance().saveConfig();
                }
            } else {
                // Without the core Workspace extension point nothing is loaded, and the map stays
                // empty after the earlier clear.
                System.out
                        .println("mbManagerWorkspace::loadWorkspacePlugins(): Warning: Extensions for net.belvetor.mbat.plugins.workspace.core could not be loaded.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cuts the descriptor's location URL from the first occurrence of the directory name up to the
     * "!/plugin.xml" suffix. For example, "jar:file:/opt/app/plugins/ws.jar!/plugin.xml" with
     * directory "plugins" gives "plugins/ws.jar". If either marker is missing, indexOf returns -1
     * and substring throws StringIndexOutOfBoundsException, which the catch in
     * loadWorkspacePlugins prints.
     */
    private String getFilePathOfExtension(Extension ext, String sPluginDirectory) {
        String sURL = ext.getDeclaringPluginDescriptor().getLocation()
                .toString();
        int nStart = sURL.indexOf(sPluginDirectory);
        int nEnd = sURL.indexOf("!/plugin.xml");
        return sURL.substring(nStart, nEnd);
    }

    // EVENT
    public void fireWorkspaceEvent(mbWorkspaceEvent workspaceEvent) {

        // Shows a wait cursor on the parent frame while switching. The popCursor at the end of the
        // method is its pair.
        dluCursor.getInstance().pushCursor(mbWorkspaceBase.getParentFrame(),
                Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // switch to target workspace

        if (workspaceEvent.getID() == mbWorkspaceEvent.TARGET_WORKSPACE_SINGLE) {

            System.err
                    .println("mbManagerWorkspace::fireWorkspaceEvent(): WORKSPACE_SINGLE");
            // The event's unique ID is passed as the config ID that switchWorkspace(String) looks
            // up.
            if (switchWorkspace(workspaceEvent.getTargetWorkspaceUniqueID())) {

                // Only a workspace that is now active receives the event.
                m_workspaceActive.onEvent(workspaceEvent);

                // Set active workspace menu item
                JMenu menuWorkspace = mbWorkspaceBase.getMenuWorkspaces();
                // Selects exactly the menu items whose text equals the target display name and
                // clears every other item. String compareTo returning 0 means the two strings are
                // equal.
                for (int i = 0; i < menuWorkspace.getItemCount(); i++) {
                    JMenuItem menuItem = menuWorkspace.getItem(i);
                    menuItem.setSelected(menuItem.getText().compareTo(
                            workspaceEvent.getTargetWorkspaceDisplayName()) == 0);
                }
            }

        }

        dluCursor.getInstance().popCursor(mbWorkspaceBase.getParentFrame());

    }

    // THREAD
    @Override
    public void run() {
        // Reads the field into a local first and returns at once when no event is pending.
        mbWorkspaceEvent workspaceEvent = m_workspaceEvent;
        if (workspaceEvent == null) {
            return;
        }
        // Runs the same switch and menu selection as fireWorkspaceEvent, without pushing a cursor.
        if (workspaceEvent.getID() == mbWorkspaceEvent.TARGET_WORKSPACE_SINGLE) {

            System.err
                    .println("mbManagerWorkspace::fireWorkspaceEvent(): WORKSPACE_SINGLE");
            if (switchWorkspace(workspaceEvent.getTargetWorkspaceDisplayName())) {

                m_workspaceActive.onEvent(workspaceEvent);

                // Set active workspace menu item
                JMenu menuWorkspace = mbWorkspaceBase.getMenuWorkspaces();
                for (int i = 0; i < menuWorkspace.getItemCount(); i++) {
                    JMenuItem menuItem = menuWorkspace.getItem(i);
                    menuItem.setSelected(menuItem.getText().compareTo(
                            workspaceEvent.getTargetWorkspaceDisplayName()) == 0);
                }
            }

        }

        // Clearing the field makes a later run() with no new event return immediately.
        m_workspaceEvent = null;

        dluCursor.getInstance().popCursor(mbWorkspaceBase.getParentFrame());
    }
}

/*
 * Holds a workspace's descriptive fields and its list of plugins. Workspaces sort by display name,
 * and plugins are looked up by id ignoring case.
 */
package net.belvetor.mbat.preference;

import java.util.Iterator;
import java.util.Vector;

public class Workspace implements Comparable {
	public String id;
	public String uniqueID;
	public String displayname;
	public boolean enabled;
	public String filepath;

	private Vector<Plugin> plugins = new Vector<Plugin>();

	public Vector<Plugin> getPlugins() {
		return plugins;
	}

	public void setPlugins(Vector<Plugin> plugins) {
		this.plugins = plugins;
	}

	public void addPlugin(Plugin plugin) {
		if (plugin == null)
			return;

		plugins.add(plugin);
	}

	@Override
	public int compareTo(Object o) {
		if (!(o instanceof Workspace))
			throw new ClassCastException("Workspace object expected");
		// Ordering is case-sensitive, and a null displayname on either side throws
		// NullPointerException.
		return displayname.compareTo(((Workspace) o).displayname);
	}

	public Plugin getPluginByID(String sID) {
		Iterator iterator = plugins.iterator();

		Plugin element;
		// Returns the first plugin whose id equals sID ignoring case. Returns null when none match
		// or the list is empty.
		do {
			if (!iterator.hasNext())
				return null;

			element = (Plugin) iterator.next();
		} while (element.id.compareToIgnoreCase(sID) != 0);
		return element;
	}
}

/*
 * Public-field record describing one plugin: ids, display name, file path, enabled flag and
 * workspace.
 */
package net.belvetor.mbat.preference;

public class Plugin {
	public String id;
	public String uniqueID;
	public String displayname;
	public String filepath;
	public boolean enabled;
	public String workspace;
}

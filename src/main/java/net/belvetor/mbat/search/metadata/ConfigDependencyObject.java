package net.belvetor.mbat.search.metadata;

/**
 * A dependency rule of the search configuration: the parameter or group (by code) it names, the
 * action applied to it when it is a target ("hide", "show" or "disable"), and, when it is the
 * dependant, the parameters and groups its choice acts on.
 */
public class ConfigDependencyObject {
	private String name;
	private String action;
	private ConfigDependencyObject[] paramDependencies;
	private ConfigDependencyObject[] groupDependencies;

	/**
	 * The arrays are kept as passed in; Config always passes arrays, empty when a rule has no
	 * targets.
	 */
	public ConfigDependencyObject(String name, String action, ConfigDependencyObject[] paramDependencies,
			ConfigDependencyObject[] groupDependencies) {
		this.name = name;
		this.action = action;
		this.paramDependencies = paramDependencies;
		this.groupDependencies = groupDependencies;
	}

	public String getName() {
		return name;
	}

	/** One of UMDDependency's ACTION values; -1 for no or an unknown action. */
	public int getActionInt() {
		if ("hide".equalsIgnoreCase(action)) {
			return UMDDependency.ACTION_HIDE;
		} else if ("show".equalsIgnoreCase(action)) {
			return UMDDependency.ACTION_SHOW;
		} else if ("disable".equalsIgnoreCase(action)) {
			return UMDDependency.ACTION_DISABLE;
		}
		return -1;
	}

	/** Never null. */
	public ConfigDependencyObject[] getParamDependencyArray() {
		return paramDependencies;
	}

	/** Never null. */
	public ConfigDependencyObject[] getGroupDependencyArray() {
		return groupDependencies;
	}

	@Override
	public String toString() {
		return name;
	}
}

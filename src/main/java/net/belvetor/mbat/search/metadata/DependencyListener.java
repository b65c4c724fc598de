package net.belvetor.mbat.search.metadata;

/**
 * Told of the dependencies that choosing a parameter applies.
 */
public interface DependencyListener {
	/**
	 * Each dependency pairs a target param or group with an action code.
	 */
	void applyDependencies(UMDDependency[] dependencies);
}

package net.belvetor.mbat.search.metadata;

import java.util.Vector;

/**
 * A group of search parameters from the metadata server. A group is displayed (has a panel in
 * the search view) only once it is chosen or a dependency shows it.
 */
public class SearchParamGroup extends UMDObjectAdapter {
	private Vector<SearchParam> params = new Vector<SearchParam>();
	private Vector<UMDDependency> dependencies = new Vector<UMDDependency>();

	public SearchParamGroup(int id, String code, String desc) {
		umdID = id;
		this.code = code;
		this.desc = desc;
		// isEnabled is not set here; UMD enables each group right after building it.
		isDisplayed = false;
	}

	/** Params keep the order they are added in. */
	public void addSearchParam(SearchParam param) {
		params.add(param);
	}

	/** The displayed params, in order; empty when there are none. */
	public SearchParam[] getDisplayedParamArray() {
		Vector<SearchParam> displayed = new Vector<SearchParam>();
		for (SearchParam param : params) {
			// Read at each call, so the result follows dependencies that show or hide params.
			if (param.isDisplayed()) {
				displayed.add(param);
			}
		}
		return displayed.toArray(new SearchParam[displayed.size()]);
	}

	public void addDependency(UMDDependency dependency) {
		dependencies.add(dependency);
	}

	@Override
	public UMDDependency[] getDependencyArray() {
		if (dependencies.isEmpty()) {
			// Null rather than an empty array, and with no fallback to any parent, unlike
			// SearchParam.
			return null;
		}
		return dependencies.toArray(new UMDDependency[dependencies.size()]);
	}
}

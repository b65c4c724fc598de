package net.belvetor.mbat.search.metadata;

import net.belvetor.mbat.search.dataengine.mbDataSourceBase;

/**
 * A data source as the search panels list it: described by its display name, coded by its code,
 * with its access type, and always enabled.
 */
public class DataSourceRef extends UMDObjectAdapter {
	private mbDataSourceBase dataSource;

	/**
	 * Code, description and access type are copied once here; the data source itself is kept for
	 * getDataSource.
	 */
	public DataSourceRef(mbDataSourceBase dataSource) {
		this.dataSource = dataSource;
		code = dataSource.getCode();
		desc = dataSource.getDisplayName();
		accessType = dataSource.getDBAccessType();
		isEnabled = true;
	}

	public mbDataSourceBase getDataSource() {
		return dataSource;
	}
}

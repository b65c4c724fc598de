package net.belvetor.mbat.search.dataengine;

import java.util.Vector;

import net.belvetor.mbat.search.metadata.SearchParam;

/**
 * A literature source (search type "LiteratureSource"): a search opens the source's own result
 * page in the browser instead of returning results.
 */
public abstract class mbLitSourceBase extends mbDataSourceHTTP {

	/**
	 * This opens the source's page and returns nothing, so there is no result vector to check.
	 */
	public abstract void postSearchByKeyword(Vector<SearchParam> vSearchParams) throws mbDataSourceException;

	public abstract void postSearchByQueryTerms(Vector<SearchParam> vSearchParams) throws mbDataSourceException;
}

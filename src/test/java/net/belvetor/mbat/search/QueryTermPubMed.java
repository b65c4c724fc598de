package net.belvetor.mbat.search;

import net.belvetor.mbat.plugins.search.pubmed.LitSourcePubMed;
import net.belvetor.mbat.search.dataengine.mbDataSourceException;

/** A literature source for the tests that also offers query-term search: PubMed by its terms. */
public class QueryTermPubMed extends LitSourcePubMed {
	/**
	 * Declares the checked exception the PubMed source constructor may throw.
	 */
	public QueryTermPubMed() throws mbDataSourceException {
	}

	@Override
	public boolean hasQueryTermSearch() {
		// Always true, so tests with this source take the query-term search path.
		return true;
	}
}

package net.belvetor.mbat.search.metadata;

/**
 * Builds a search parameter, with its children, from option records.
 */
public interface SearchParamBuilder {
	/**
	 * A null result is skipped by UMD; an exception stops the whole load.
	 */
	SearchParam build() throws Exception;
}

package net.belvetor.mbat.plugins.prefusecommon.search;

import prefuse.data.search.PrefixSearchTupleSet;

/**
 * The viewers' search set: the tuples with a word that starts with the query, case-insensitive
 * (prefuse's PrefixSearchTupleSet).
 */
public class mbPrefixSearchTupleSet extends PrefixSearchTupleSet
{
	public mbPrefixSearchTupleSet()
	{
		// Adds nothing to the parent's default construction.
		super();
	}
}

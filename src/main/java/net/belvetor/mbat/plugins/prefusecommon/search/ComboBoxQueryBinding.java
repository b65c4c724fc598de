package net.belvetor.mbat.plugins.prefusecommon.search;

import prefuse.data.query.SearchQueryBinding;
import prefuse.data.search.SearchTupleSet;
import prefuse.data.tuple.TupleSet;
import prefuse.visual.VisualTupleSet;

/**
 * Binds a search set to a field of a tuple set (prefuse's SearchQueryBinding) and makes the
 * search box with a drop-down of the matches.
 */
public class ComboBoxQueryBinding extends SearchQueryBinding
{
	public ComboBoxQueryBinding(TupleSet tupleSet, String field, SearchTupleSet searchSet)
	{
		super(tupleSet, field, searchSet);
	}

	public JSearchComboBox createSearchComboBox()
	{
		// The lock is the Visualization when the tuples are visual items, otherwise the tuple set
		// itself, so the search box synchronizes on the same object that owns the searched data.
		Object lock = (m_tuples instanceof VisualTupleSet) ? ((VisualTupleSet) m_tuples).getVisualization() : m_tuples;
		return new JSearchComboBox(getSearchSet(), lock);
	}
}

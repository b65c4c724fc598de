package net.belvetor.hierarchyEditor.ontology;

import java.util.EventListener;

/**
 * Notified of search progress from the thread running OntologySearch.
 */
public interface SearchListener extends EventListener 
{
	/**
	 * The status of the search has changed.
	 * @param event
	 * 		      The current progress of the search
	 */
	void searchStatusChanged(SearchEvent event);
}

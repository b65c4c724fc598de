/*
 * Receives search status changes and search errors, each as a SearchEvent.
 */
package net.belvetor.mbat.search.gui.search;

import java.util.EventListener;

public interface SearchListener
extends EventListener {

    public void
    searchStatusChanged(SearchEvent event);

    public void
    searchError(SearchEvent event);

}

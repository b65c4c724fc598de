package net.belvetor.mbat.search.gui.result;

import java.util.EventListener;

// interface for managing ThumbnailRetrieveEvents

public interface ThumbnailRetrieveListener extends EventListener {
	/**
	 * Each callback takes the event whose ID matches it.
	 */
	public void thumbnailError(ThumbnailRetrieveEvent event);                       // Fired on exception or retrieve error
	public void thumbnailReceived(ThumbnailRetrieveEvent event);                    // Fired when receive thumbnail during processing
	public void retrieveComplete(ThumbnailRetrieveEvent event);                     // Fired when entire retrieve is done
}

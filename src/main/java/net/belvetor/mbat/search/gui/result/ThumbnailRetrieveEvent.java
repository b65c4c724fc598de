/*
 * Carries a thumbnail retrieval update from a ThumbnailRetriever, with an event ID of received,
 * complete or error, the index of the affected result, and an optional message.
 */
package net.belvetor.mbat.search.gui.result;

import java.awt.AWTEvent;

public class ThumbnailRetrieveEvent extends AWTEvent {
	private int resultIndex;
	private String msg;
	
	// event types
	public final static int THUMBNAIL_RECEIVED = 1;
	public final static int THUMBNAIL_COMPLETE = 2;
	public final static int THUMBNAIL_ERROR = 3;
	
	public ThumbnailRetrieveEvent(ThumbnailRetriever source, int resultIndex, int ID) {
		super(source, ID);
		this.resultIndex = resultIndex;
		this.source = source;
		// The message stays null unless setMessage is called after construction.
		this.msg = null;
	}
	
	public int getResultIndex() { return resultIndex; }
	
	public void setMessage(String msg) { this.msg = msg; }
	public String getMessage() { return msg; }

}

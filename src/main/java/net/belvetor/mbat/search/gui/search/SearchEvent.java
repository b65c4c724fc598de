package net.belvetor.mbat.search.gui.search;

/**
 * Defines an event that can be handled by an SearchListener.
 * This event can indicate a status of a search in progress,
 * include a SourceResult, or an exception.
 *
 */
public class SearchEvent
{
	/**
	 * Query fires SEARCH_RESULT and SEARCH_ERROR, Search fires SEARCH_ERROR and SEARCH_CANCELLED,
	 * and SearchActionBar fires SEARCH_REQUESTED.
	 */
	public enum EVENT_TYPE
	{
		SEARCH_CONFIGURED,
		SEARCH_ENABLED,
		SEARCH_DISABLED,
		SEARCH_REQUESTED,
		SEARCH_CANCELLED,
		SEARCH_ERROR,
		SEARCH_RESULT,
		SEARCH_COMPLETE
	};

	private EVENT_TYPE				m_EventType;

	private SourceResult			m_SourceResult;

	/* message is intended as a description for the event */
	private String					m_sMsg;

	private Exception				m_ex;

	/**
	 * The shorter constructors chain to the full one and pass null for the omitted fields. Any
	 * getter may therefore return null unless its setter was called.
	 */
	public SearchEvent(EVENT_TYPE eventType) {
		this(eventType, null);
	}

	public SearchEvent(EVENT_TYPE eventType, SourceResult sourceResult) {
		this(eventType, sourceResult, null);
	}

	public SearchEvent(EVENT_TYPE eventType, SourceResult sourceResult, String sMsg) {
		this(eventType, sourceResult, sMsg, null);
	}

	public SearchEvent(EVENT_TYPE eventType, SourceResult sourceResult, String sMsg, Exception ex) {
		m_EventType = eventType;
		m_SourceResult = sourceResult;
		m_sMsg = sMsg;
		m_ex = ex;
	}

	public void setEventType(EVENT_TYPE eventType) {
		m_EventType = eventType;
	}

	public EVENT_TYPE getEventType() {
		return m_EventType;
	}

	public void setSourceResult(SourceResult sourceResult) {
		m_SourceResult = sourceResult;
	}

	public SourceResult getSourceResult() {
		return m_SourceResult;
	}

	public void setException(Exception ex) {
		m_ex = ex;
	}

	public Exception getException() {
		return m_ex;
	}

	public void setMessage(String sMsg) {
		m_sMsg = sMsg;
	}

	public String getMessage() {
		return m_sMsg;
	}
}

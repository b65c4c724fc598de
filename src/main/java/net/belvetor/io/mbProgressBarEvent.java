package net.belvetor.io;

import java.util.EventObject;

/**
 * Tells a progress display what to do. One event is usually reused: the sender sets the type and
 * the value that goes with it (bounds, value or text) and fires it again.
 */
public class mbProgressBarEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Only SETBOUNDS, SETVALUE, SETTEXT and SETTITLE use the values below. The other types carry
     * no data.
     */
    public enum EVENT_TYPE
    {
        SETBOUNDS,			// bounds: {min, max}
        SETVALUE,			// value
        SETTEXT,			// text: the message
        SETTITLE,			// text: the title
        SETINDETERMINANT,
        SETDETERMINANT,
        HIDE,
        SHOW
    }

    private EVENT_TYPE m_eventType;
    /**
     * Bounds default to {0, 100} until setBounds is called.
     */
    private int[] m_pBounds = new int[] {0, 100};
    private int m_nValue;
    private String m_sText;

    public mbProgressBarEvent(Object source, EVENT_TYPE eventType)
    {
        super(source);
        m_eventType = eventType;
    }

    public EVENT_TYPE getEventType()
    {
        return m_eventType;
    }

    public void setEventType(EVENT_TYPE eventType)
    {
        m_eventType = eventType;
    }

    /** @return {min, max} */
    public int[] getBounds()
    {
        // setBounds replaces this array rather than changing it, so an array fetched earlier keeps
        // the old bounds.
        return m_pBounds;
    }

    public void setBounds(int nMin, int nMax)
    {
        m_pBounds = new int[] {nMin, nMax};
    }

    public int getValue()
    {
        return m_nValue;
    }

    public void setValue(int nValue)
    {
        m_nValue = nValue;
    }

    public String getText()
    {
        return m_sText;
    }

    public void setText(String sText)
    {
        m_sText = sText;
    }
}

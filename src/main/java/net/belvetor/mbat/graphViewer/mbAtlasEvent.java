package net.belvetor.mbat.graphViewer;

import java.util.EventObject;

/**
 * An event of an atlas descriptor (mbAtlas): its source is the editor that changed it, and it
 * tells whether the atlas now differs from its file.
 */
public class mbAtlasEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * False unless set, so an unset event tells listeners the atlas matches its file.
	 */
	private boolean m_bIsModified = false;

	public mbAtlasEvent(Object source)
	{
		super(source);
	}

	public boolean getIsModified()
	{
		return m_bIsModified;
	}

	public void setIsModified(boolean bIsModified)
	{
		m_bIsModified = bIsModified;
	}
}

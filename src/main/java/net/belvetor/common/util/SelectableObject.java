package net.belvetor.common.util;

/**
 * An object whis is selectable (with check box for example)
 */
public class SelectableObject
{
    /** Whether the object is selected.  Default: <code>false</code> */
    private Boolean m_bIsSelected = false;
    
    public SelectableObject()
	{
	}
	
	/**
	 * Boxed, so a null passed to setIsSelected comes back as null here.
	 */
	public Boolean getIsSelected() 
	{
		return m_bIsSelected;
	}

	public void setIsSelected(Boolean bVal) 
	{
		m_bIsSelected = bVal;
	}	
}

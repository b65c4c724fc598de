/*
 * Wraps one mbObject as a SelectableObject; the constructor stores it through the same setter
 * callers can use to replace it later.
 */
package net.belvetor.mbat.workspace;

import net.belvetor.common.util.SelectableObject;
import net.belvetor.mbat.core.datatypes.mbObject;

public class SelectableMBObject extends SelectableObject
{
	private mbObject m_mbObject;
	
	public SelectableMBObject(mbObject mbObj)
	{
		setMBObject(mbObj);
	}
	
	public mbObject getMBObject()
	{
		return m_mbObject;
	}
	
	public void setMBObject(mbObject mbObj)
	{
		m_mbObject = mbObj;
	}
}

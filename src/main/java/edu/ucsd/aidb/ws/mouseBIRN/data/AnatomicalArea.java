package edu.ucsd.aidb.ws.mouseBIRN.data;

import java.io.Serializable;

/**
 * toString comes from AIDBBasicType and prints getAnatomicalArea alongside getClass.
 */
public class AnatomicalArea extends AIDBBasicType implements Serializable
{
	private String anatomicalArea = null;

	/**
	 * @return the anatomicalArea
	 */
	public String getAnatomicalArea()
	{
		return anatomicalArea;
	}

	/**
	 * @param anatomicalArea the anatomicalArea to set
	 */
	public void setAnatomicalArea(String anatomicalArea)
	{
		this.anatomicalArea = anatomicalArea;
	}
}

package org.taltenor.mbat.plugins.viewer;

import java.awt.Color;
import java.io.Serializable;

/**
 * Serializable settings for one display channel.
 */
public class ChannelBean implements Serializable {
	/** Name of the channel. */
	public String name;
	/** Whether to show or not. */
	public boolean show;
	/** Color to render. */
	public Color color;
	/** Integer number reference for retrieving data. */
	public int refNum;

	public ChannelBean() {
		setName("");
		setShow(true);
		setColor(Color.RED);
		// -1 marks a channel with no data reference yet; defaults are an empty name, shown, red.
		refNum = -1;
	}
	
	public ChannelBean(int itsRefNum, String itsName, boolean shown, Color itsColor) {
		setName(itsName);
		setShow(shown);
		setColor(itsColor);
		refNum = itsRefNum;
	}
	
	public void setName(String itsName) {
		name = itsName;
	}	
	public void setShow(boolean shown) {
		show = shown;
	}
	public void setColor(Color itsColor) {
		color = itsColor;
	}
	
	public String getName() {
		return name;
	}	
	public boolean getShow() {
		return show;
	}
	public Color getColor() {
		return color;
	}
}

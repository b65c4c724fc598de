/*
 * Holds the display settings for one label as public fields, with getters and setters for all of
 * them except refNum, which only the constructors or direct field access set.
 */
package org.taltenor.mbat.plugins.viewer;

import java.awt.Color;
import java.io.Serializable;

@SuppressWarnings("serial")
public class LabelBean implements Serializable {
	public String name;
	public String abbr;
	public boolean show;
	public boolean dim;
	public Color color;
	public int refNum;

	/**
	 * Defaults are an empty name and abbreviation, shown, not dimmed, red, and refNum -1.
	 */
	public LabelBean() {
		this.setName("");
		this.setAbbr("");
		this.setShow(true);
		this.setDim(false);
		this.setColor(Color.RED);
		this.refNum=-1;
	}

	public LabelBean(int itsRefNum, String itsName, String itsAbbr, boolean shown, boolean dimmed, Color itsColor) {
		this.setName(itsName);
		this.setAbbr(itsAbbr);
		this.setShow(shown);
		this.setDim(dimmed);
		this.setColor(itsColor);
		this.refNum=itsRefNum;
	}

	public void setName(String itsName) {
		name=itsName;
	}

	public void setAbbr(String itsAbbr) {
		abbr=itsAbbr;
	}

	public void setShow(boolean shown) {
		show=shown;
	}

	public void setDim(boolean dimmed) {
		this.dim=dimmed;
	}

	public void setColor(Color itsColor) {
		color=itsColor;
	}

	public String getName() {
		return name;
	}

	public String getAbbr() {
		return abbr;
	}

	public boolean isShow() {
		return show;
	}

	public boolean isDim() {
		return dim;
	}
	public Color getColor() {
		return color;
	}

}

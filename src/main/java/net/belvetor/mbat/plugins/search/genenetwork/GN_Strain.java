package net.belvetor.mbat.plugins.search.genenetwork;

import net.belvetor.mbat.core.datatypes.mbAnnotatedObject;

/**
 * One strain's value of a GeneNetwork probe set, with its standard error.
 */
public class GN_Strain extends mbAnnotatedObject {
	private String name;
	/**
	 * Value and standard error stay 0.0 until their setters are called.
	 */
	private double value;
	private double se;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getTypeDescription() {
		return "Strain";
	}

	public void setValue(double value) {
		this.value = value;
	}

	public void setSE(double se) {
		this.se = se;
	}
}

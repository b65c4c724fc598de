/*
 * Describes one registration choice by a display name and a model code: 0 with no function type, 1
 * with a linear estimator type, 2 with a non-linear basis function type; each constructor sets the
 * code and leaves the other type field null.
 */
package net.belvetor.mbat.plugins.registration;

import edu.ucla.loni.ccb.functions.basis.BasisFunctionType;
import edu.ucla.loni.ccb.functions.estimation.LinearFunctionEstimatorType;

/**
 * Represents one of the available registration
 * types, both linear and non-linear
 */
public class RegistrationType {

	private String name;
	private int reg_model; // 0 = no function type, 1 = linear, 2 = non-linear
	private BasisFunctionType non_linear_reg_type;
	private LinearFunctionEstimatorType linear_reg_type;
	
	RegistrationType(String name) {
		this.name = name;
		this.reg_model = 0;
		this.non_linear_reg_type = null;
		this.linear_reg_type = null;
	}

	RegistrationType(String name, LinearFunctionEstimatorType linear_reg_type) {
		this.name = name;
		this.reg_model = 1; // Linear
		this.non_linear_reg_type = null;
		this.linear_reg_type = linear_reg_type;
	}

	RegistrationType(String name, BasisFunctionType non_linear_reg_type) {
		this.name = name;
		this.reg_model = 2; // Non-Linear
		this.non_linear_reg_type = non_linear_reg_type;
		this.linear_reg_type = null;
	}

	/**
	 * Check this code to know which type getter holds the value given at construction; with 0 both
	 * getters return null.
	 */
	public int getRegModel() {
		return reg_model;
	}
	
	public BasisFunctionType getNonLinearRegType() {
		return non_linear_reg_type;
	}

	public LinearFunctionEstimatorType getLinearRegType() {
		return linear_reg_type;
	}

	/**
	 * The text form is the name alone.
	 */
	public String toString() {
		return name;
	}
}

package net.belvetor.mbat.plugins.search.gensat;

import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Structure;

public class GensatStructure extends Structure {

	//additional field for Image gene expression
	private GeneExpression geneExpresion;
	
	/**
	 * Constructor
	 */
	public GensatStructure(String name) {
		super(name);
	}

	/**
	 * Get the expression level for this structure
	 * @return geneExpresion
	 */
	public GeneExpression getGeneExpresion() {
		return geneExpresion;
	}

	/**
	 * Set the expression level for this structure
	 * @param geneExpresion
	 */
	public void setGeneExpresion(GeneExpression geneExpresion) {
		// Null until set, and the object is held by reference, so later changes by the caller are
		// visible here.
		this.geneExpresion = geneExpresion;
	}
}

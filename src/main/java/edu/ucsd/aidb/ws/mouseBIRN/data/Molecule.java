package edu.ucsd.aidb.ws.mouseBIRN.data;

import java.io.Serializable;

/**
 * Query-term type for the molecule a scan is about: gene symbol, gene name, protein and a gene
 * function keyword; null means the field is not set.
 */
public class Molecule extends AIDBBasicType implements Serializable
{
	/**
	 * All four fields start null, the setters accept null, and nothing here checks the values.
	 */
	private String geneSymbol = null;
	private String geneName = null;
	private String protein = null;
	private String geneKeyword = null;

	public String getGeneSymbol()
	{
		return geneSymbol;
	}

	public void setGeneSymbol(String geneSymbol)
	{
		this.geneSymbol = geneSymbol;
	}

	public String getGeneName()
	{
		return geneName;
	}

	public void setGeneName(String geneName)
	{
		this.geneName = geneName;
	}

	public String getProtein()
	{
		return protein;
	}

	public void setProtein(String protein)
	{
		this.protein = protein;
	}

	public String getGeneKeyword()
	{
		return geneKeyword;
	}

	public void setGeneKeyword(String geneKeyword)
	{
		this.geneKeyword = geneKeyword;
	}
}

package edu.ucsd.aidb.ws.mouseBIRN.data;

import java.io.Serializable;

/**
 * toString prints each getter, so a getter added here appears in the output automatically.
 */
public class Subject extends AIDBBasicType implements Serializable
{
	private String species = null;
	private String strains = null;
	/**
	 * The field and accessor spelling must match the classes on the servlet side, because
	 * instances travel by Java serialization.
	 */
	private String developementStage = null;
	private String gender = null;
	
	/**
	 * @return the species
	 */
	public String getSpecies()
	{
		return species;
	}
	/**
	 * @param species the species to set
	 */
	public void setSpecies(String species)
	{
		this.species = species;
	}
	/**
	 * @return the strains
	 */
	public String getStrains() 
	{
		return strains;
	}
	/**
	 * @param strains the strains to set
	 */
	public void setStrains(String strains)
	{
		this.strains = strains;
	}
	/**
	 * @return the developementStage
	 */
	public String getDevelopementStage() 
	{
		return developementStage;
	}
	/**
	 * @param developementStage the developementStage to set
	 */
	public void setDevelopementStage(String developementStage) 
	{
		this.developementStage = developementStage;
	}
	/**
	 * @return the gender
	 */
	public String getGender() 
	{
		return gender;
	}
	/**
	 * @param gender the gender to set
	 */
	public void setGender(String gender) 
	{
		this.gender = gender;
	}
}

/*
 * One dataset choice, filled by DataSourceGN from the dataset list XML. ConThread1 posts species,
 * cross, tissue and database as form fields and uses databaseL as the Dataset annotation. The
 * plain constructor leaves every field null.
 */
package net.belvetor.mbat.plugins.search.genenetwork;

public class GNMenuItem {
	private String species;
	private String cross;
	private String tissue;
	private String database;
	private String databaseL;

	public GNMenuItem() {

	}

	/**
	 * The four-argument forms copy database into databaseL, so both hold the same value.
	 */
	public GNMenuItem(String species, String cross, String tissue, String database) {
		set(species, cross, tissue, database, database);
	}

	public GNMenuItem(String species, String cross, String tissue, String database, String databaseL) {
		set(species, cross, tissue, database, databaseL);
	}

	public void set(String species, String cross, String tissue, String database) {
		set(species, cross, tissue, database, database);
	}

	public void set(String species, String cross, String tissue, String database, String databaseL) {
		setSpecies(species);
		setCross(cross);
		setTissue(tissue);
		setDatabase(database);
		setDatabaseL(databaseL);
	}

	public String getSpecies() {
		return species;
	}

	public void setSpecies(String species) {
		this.species = species;
	}

	public String getCross() {
		return cross;
	}

	public void setCross(String cross) {
		this.cross = cross;
	}

	public String getTissue() {
		return tissue;
	}

	public void setTissue(String tissue) {
		this.tissue = tissue;
	}

	public String getDatabase() {
		return database;
	}

	public void setDatabase(String database) {
		this.database = database;
	}

	public String getDatabaseL() {
		return databaseL;
	}

	public void setDatabaseL(String databaseL) {
		this.databaseL = databaseL;
	}
}

package net.belvetor.mbat.plugins.search.gensat;

import net.belvetor.mbat.core.datatypes.Image2D;

/**
 * Class extends base Image Class used by application
 * Adds to the image a String URL that points to the
 * image on the atlas server
 *
 */
public class GensatImage extends Image2D {
	
	/**
	 * String for the URL
	 */
	private String atlasURLString = null;
	
	/**
	 * Constructor 
	 */
	public GensatImage(String name) {
		
		super(name);
	}
	
	/**
	 * Method used to set the atlas URL String
	 */
	public void setAtlasURL(String urlString) {
		// Stored as given without validation. Null is allowed, and it is what getAtlasURLString
		// returns until this is set.
		this.atlasURLString = urlString;
	}
	
	/**
	 * Returns the atlas URL String
	 */
	public String getAtlasURLString() {
		return this.atlasURLString;
	}
}

package net.belvetor.mbat.plugins.search.gensat;

import java.util.HashMap;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.Gene;
import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.Probe;
import net.belvetor.mbat.core.datatypes.Structure;

/**
 * GensatImageSeries
 * 
 * extends the application class ImageSeries
 */
public class GensatImageSeries extends Image2DSeries{
	
	private Gene geneInfo;
	/**
	 * Vector of Hashmaps with key = structure
	 * and value = GeneExpression of that structure
	 */
	private Vector<HashMap<Structure, GeneExpression>> structureExpression;
	/**
	 * Stored by reference without copying, so changes to the caller's array show through
	 * getProbes.
	 */
	private Probe[] probes;
	
	/**
	 * Constructor used
	 */
	public GensatImageSeries(String id) {
		super(id);
	}
	
		
	/**
	 * Return the vector of Hashmaps of all structure entries
	 * Entries indexed with HashMap key = structure
	 * @return
	 */
	public Vector<HashMap<Structure, GeneExpression>> getStructureExpression() {
		// Null until setStructureExpression is called. The caller's vector is shared, not copied.
		return structureExpression;
	}
	/**
	 * Set the hash table for the structures
	 * @param structureExpression
	 */
	public void setStructureExpression(
			Vector<HashMap<Structure, GeneExpression>> structureExpression) {
		this.structureExpression = structureExpression;
	}
	/**
	 * @return Returns the probes.
	 */
	public Probe[] getProbes() {
		return probes;
	}
	/**
	 * @param p The probes to set.
	 */
	public void setProbes(Probe[] p) {
		this.probes = p;
	}
			
	/**
	 * @return Returns the geneInfo.
	 */
	public Gene getGeneInfo() {
		return geneInfo;
	}
	/**
	 * @param geneInfo The geneInfo to set.
	 */
	public void setGeneInfo(Gene geneInfo) {
		this.geneInfo = geneInfo;
	}

	/**
	 * Returns all source files pointer from all images in the series
	 * @return vector with all image paths
	 */
	public Vector<String> getSourceFiles() {
		
		// Slices are walked in order, and within each slice the types follow IMAGE_TYPE
		// declaration order. Missing types and images without a URL are skipped, and duplicates
		// are kept, so two slices with two URL-bearing images each give four entries.
		Vector<String> imageFiles = new Vector<String>();
		
		Vector<HashMap<IMAGE_TYPE, Image2D>> imageSlices = getImg2DTypeMap();
		for (HashMap<IMAGE_TYPE, Image2D> imageSlice : imageSlices) {
			
			//get the image types
			for (IMAGE_TYPE imageType : IMAGE_TYPE.values()) {
				
				Image2D image = imageSlice.get(imageType);
				if(image != null) {
					String imageUrl = image.getDefaultURLString();
					if(imageUrl != null) {
						imageFiles.add(imageUrl);
					}
				}
			}
		}
		
		//return the vector of image paths
		return imageFiles;
	}
	
}

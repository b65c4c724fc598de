/*
 * Carries the gene, probes and per-structure expression values of an image series on top of the
 * inherited image data, through setters and getters that store and return the given references.
 * getSourceFiles reads the inherited per-section image type maps and flattens them into one list
 * of default image URLs.
 */
package net.belvetor.mbat.plugins.search.aba;

import java.util.HashMap;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.Gene;
import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Image2D;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.Probe;
import net.belvetor.mbat.core.datatypes.Structure;

public class ABAImageSeries extends Image2DSeries {
    private Gene geneInfo;
    /**
     * Stays null until setStructureExpression is called; each element maps a structure to its gene
     * expression.
     */
    private Vector<HashMap<Structure, GeneExpression>> structureExpression = null;
    private Probe[] probes;
    
    public ABAImageSeries(String id) {
        super(id);
    }
    public Vector<HashMap<Structure, GeneExpression>> getStructureExpression() {
        return structureExpression;
    }

    public void setStructureExpression(
            Vector<HashMap<Structure, GeneExpression>> structureExpression) {
        this.structureExpression = structureExpression;
    }

    public Probe[] getProbes() {
        return probes;
    }
    
    public void setProbes(Probe[] probes) {
        this.probes = probes;
    }

    public Gene getGeneInfo() {
        return geneInfo;
    }

    public void setGeneInfo(Gene geneInfo) {
        this.geneInfo = geneInfo;
    }
    
    public Vector<String> getSourceFiles() {
        Vector<String> imageFiles = new Vector<String>();
        Vector<HashMap<IMAGE_TYPE, Image2D>> images = getImg2DTypeMap();
        // Sections come in getImg2DTypeMap order, and within each section the IMAGE_TYPE constants
        // come in declaration order, so the result does not depend on HashMap ordering; for two
        // sections where one of four images has no default URL, three strings come back.
        for (HashMap<IMAGE_TYPE, Image2D> imageTypes: images) {
            for (IMAGE_TYPE imageType: IMAGE_TYPE.values()) {
                Image2D image = imageTypes.get(imageType);
                // not every image type has to be present for a section
                if (image == null) {
                    continue;
                }
                String imageURL = image.getDefaultURLString();
                if (imageURL != null) {
                    imageFiles.add(imageURL);
                } 
            }
        }
        return imageFiles;
        
    }

}

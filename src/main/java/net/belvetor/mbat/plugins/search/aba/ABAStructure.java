/*
 * A data holder that adds atlas-specific values to a named Structure: density and level averages,
 * gene, project and structure identifiers, a label, a name and a colour string. Every field starts
 * at zero or empty, except the colour, which starts at "#000000" and changes only through setRGB.
 */
package net.belvetor.mbat.plugins.search.aba;

import net.belvetor.mbat.core.datatypes.Structure;

public class ABAStructure extends Structure {

    private double avgDensity = 0.0;
    private double avgLevel = 0.0;
    private int geneID = 0;
    private int projectCode = 0;
    /**
     * Colour text, black by default; setRGB stores any string unchecked.
     */
    private String rgb = "#000000";
    private int structureID = 0;
    private String structureLabel = "";
    private String structureName = "";


    public ABAStructure(String name) {
        super(name);
    }

    /**
     * Runs the name-only constructor first, so the superclass is set up before the colour is
     * stored.
     */
    public ABAStructure(String name, String rgb){
        this(name);
        setRGB(rgb);
    }

    public void setAvgDensity(double avgDensity) {
        this.avgDensity = avgDensity;
    }

    public double getAvgDensity() {
        return avgDensity;
    }

    /**
     * Stored independently of avgDensity; no value range is checked.
     */
    public void setAvgLevel(double avgLevel) {
        this.avgLevel = avgLevel;
    }

    public double getAvgLevel() {
        return avgLevel;
    }


    public void setGeneID(int geneID) {
        this.geneID = geneID;
    }

    public int getGeneID() {
        return geneID;
    }

    public void setProjectCode(int projectCode) {
        this.projectCode = projectCode;
    }

    public int getProjectCode() {
        return projectCode;
    }

    public void setRGB(String rgb) {
        this.rgb = rgb;
    }

    public String getRGB() {
        return rgb;
    }

    public void setStructureID(int structureID) {
        this.structureID = structureID;
    }

    public int getStructureID() {
        return structureID;
    }

    public void setStructureLabel(String structureLabel) {
        this.structureLabel = structureLabel;
    }

    public String getStructureLabel() {
        return structureLabel;
    }

    public void setStructureName(String structureName) {
        this.structureName = structureName;
    }

    public String getStructureName() {
        return structureName;
    }
}

/*
 * Extends Image2DSeries with gene information, a vector of structure-to-expression maps and an
 * array of probes. Each setter stores the reference it is given and the matching getter returns
 * that same reference, so callers share the objects. All three fields are null until set, and the
 * id passes unchanged to Image2DSeries.
 */
package net.belvetor.mbat.plugins.search.gensatentrez;

import java.util.HashMap;
import java.util.Vector;

import net.belvetor.mbat.core.datatypes.Gene;
import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Image2DSeries;
import net.belvetor.mbat.core.datatypes.Probe;
import net.belvetor.mbat.core.datatypes.Structure;

/**
 *  Representation of a series of Gensat images
 */
public class GensatImageSeries extends Image2DSeries 
{
    private Gene geneInfo;
    private Vector<HashMap<Structure,GeneExpression>> structureExpression; //<strucure_name,expression_level>
    private Probe[] probes;

    public GensatImageSeries(String id)
    {
        super(id);
    }

    public Vector<HashMap<Structure, GeneExpression>> getStructureExpression() 
	{
		return structureExpression;
	}

	public void setStructureExpression(Vector<HashMap<Structure, GeneExpression>> structureExpression) 
	{
		this.structureExpression = structureExpression;
	}

	public Probe[] getProbes()
    {
        return probes;
    }
    
    public void setProbes(Probe[] probes)
    {
        this.probes = probes;
    }
    public Gene getGeneInfo()
    {
        return geneInfo;
    }
    
    public void setGeneInfo(Gene geneInfo)
    {
        this.geneInfo = geneInfo;
    }
}

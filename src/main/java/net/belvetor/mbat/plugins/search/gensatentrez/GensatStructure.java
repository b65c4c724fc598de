/*
 * Extends Structure with one gene expression value. It stays null until setGeneExpresion stores
 * it, getGeneExpresion returns that same reference, and the name goes to the Structure
 * constructor.
 */
package net.belvetor.mbat.plugins.search.gensatentrez;

import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Structure;

/**
 *  Representation of the structure
 */
public class GensatStructure extends Structure 
{
    private GeneExpression geneExpresion; 
    
    public GensatStructure(String name)
    {
        super(name);
    }
    public GeneExpression getGeneExpresion()
    {
        return geneExpresion;
    }
    
    public void setGeneExpresion(GeneExpression geneExpresion)
    {
        this.geneExpresion = geneExpresion;
    }
}

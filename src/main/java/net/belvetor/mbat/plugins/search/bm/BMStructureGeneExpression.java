/*
 * A Structure that also carries a single GeneExpression, which BMProbe fills from a column's
 * data_value element.
 */
package net.belvetor.mbat.plugins.search.bm;

import net.belvetor.mbat.core.datatypes.GeneExpression;
import net.belvetor.mbat.core.datatypes.Structure;

public class BMStructureGeneExpression extends Structure
{
    private GeneExpression geneExpresion;

    public BMStructureGeneExpression()
    {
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

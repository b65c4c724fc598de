package net.belvetor.mbat.core.datatypes;

/** A gene found by a search, known by its symbol (e.g. "Calb1"). */
public class Gene extends mbAnnotatedObject
{
    private String geneSymbol;
    /**
     * getName() gives the symbol, not this. It stays null until setGeneName() is called.
     */
    private String geneName;

    public String getName()
    {
        return geneSymbol;
    }

    public String getTypeDescription()
    {
        return "Gene";
    }

    public Gene(String geneSymbol)
    {
        this.geneSymbol = geneSymbol;
    }

    public void setGeneSymbol(String geneSymbol)
    {
        this.geneSymbol = geneSymbol;
    }

    public void setGeneName(String geneName)
    {
        this.geneName = geneName;
    }
}

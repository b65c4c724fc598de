/*
 * Pairs a gene alias with an optional gene ID, and getName reports the alias.
 */
package net.belvetor.mbat.core.datatypes;

public class GeneAlias extends mbAnnotatedObject
{
  /** Data members **/

	public String geneid;
    public String geneAlias;
    
    public String getName() { return geneAlias; }
    public String getTypeDescription() { return "Gene Alias"; }
    

    /**
     * Leaves geneid null when only the alias is known.
     */
    public GeneAlias(String geneAlias)
    {
        this.geneAlias=geneAlias;
    }
    
    public GeneAlias(String geneID,String geneAlias)
    {
        this.geneAlias=geneAlias;
        this.geneid = geneID; 
    }

}

/*
 * Holds one key-term match as public fields, which the UMD lookups fill row by row from the
 * service; a placeholder has termID -1.
 */
package net.belvetor.mbat.search.metadata;

public class UMDKeyTerm {

    public int termID;
    public String key;
    /**
     * Set only when the service term has the form "name:value"; when the value has the form
     * "low-high", min and max are set instead and val stays null.
     */
    public String val;
    public String term;
    public String min;
    public String max;
    public int dataSourceID;
    public String ontology;
    public String ontologyRefID;
    public int searchOptionID;
    /**
     * Set only by the ten-argument constructor; the UMD lookups leave it, mdaOntology and
     * mdaOntologyRefID null.
     */
    public String dataSource;
    public String mdaOntology;
    public String mdaOntologyRefID;

    public UMDKeyTerm() {
    }

    public UMDKeyTerm(int termID, String key, String term, int dataSourceID, String ontology, String ontologyRefID, int searchOptionID) {
        this.termID = termID;
        this.key = key;
        this.term = term;
        this.dataSourceID = dataSourceID;
        this.ontology = ontology;
        this.ontologyRefID = ontologyRefID;
        this.searchOptionID = searchOptionID;
    }

    public UMDKeyTerm(int termID, String key, String term, int dataSourceID, String ontology, String ontologyRefID, int searchOptionID, String dataSource, String mdaOntology, String mdaOntoRefID) {
        this.termID = termID;
        this.key = key;
        this.term = term;
        this.dataSourceID = dataSourceID;
        this.ontology = ontology;
        this.ontologyRefID = ontologyRefID;
        this.searchOptionID = searchOptionID;
        this.mdaOntology = mdaOntology;
        this.mdaOntologyRefID = mdaOntoRefID;
        this.dataSource = dataSource;
    }

    public String getTerm() {
        return term;
    }
}

package net.belvetor.hierarchyEditor.ontology;

/**
 * Exception type for problems with the OBO ontology.
 */
public class OBOModelException extends Exception {

    /**
     * Package-private, so only ontology classes create it.
     */
    OBOModelException(String msg) {
        super(msg);
    }

}

/*
 * JAX-RPC service that reports the ontology endpoint address and returns Ontology proxies for it
 * or a given URL.
 */
package net.belvetor.mbat.search.metadata.ontology_jws;

public interface OntologyService extends javax.xml.rpc.Service {
    public java.lang.String getOntologyAddress();

    public Ontology getOntology() throws javax.xml.rpc.ServiceException;

    public Ontology getOntology(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}

/*
 * Declares the lookups for terms, synonyms, concepts and their relations; each lookup returns its
 * result as a String except getSynonymsForNIFSTDList, and any call may throw RemoteException.
 */
package net.belvetor.mbat.search.metadata.ontology_jws;

import java.rmi.RemoteException;

/**
 * Remote interface of the ontology web service.
 */
public interface Ontology extends java.rmi.Remote {
	/**
	 * This is a remote instance method, not a static program entry point.
	 */
	void main(String[] args) throws RemoteException;
	String getNearestCorrespondingTerm(String term, String term2,
			String nifStd2) throws RemoteException;
	String getSynonymsForNIFSTD(String term, String syn)
			throws RemoteException;
	/**
	 * The only lookup here that returns an Object array rather than a single String.
	 */
	Object[] getSynonymsForNIFSTDList(String term, String nifStd)
			throws RemoteException;
	
	String getTerm(String term, boolean synonym, String NIFSTD)
			throws RemoteException;
	String getConceptsByTerm(String term, boolean synonym, String nifstd)
			throws RemoteException;
	String getSourcesByTerm(String term) throws RemoteException;
	String findShortestPath(String conceptID1, String conceptID2)
			throws RemoteException;
	String findConcept(String concept) throws RemoteException;
	String findNeighbor(String concept) throws RemoteException;
	String findDescendents(String term, String relationID, int level)
			throws RemoteException;
	/**
	 * Unlike findDescendents, this takes its relations as relationIDs plus an ontologyID, with
	 * depth limiting the traversal.
	 */
	String findDescendentsFromList(String concept, String relationIDs,
			String ontologyID, int depth) throws RemoteException;
	
	String showConceptProperties(String conceptID) throws RemoteException;


}

/*
 * Sends ontology queries as SOAP calls by reusing MetadataSourceSoapBindingStub.invoke with this
 * stub's own endpoint and service, so each typed method only names the operation and the XSD types
 * of its arguments. Most answers come back as strings through call. getSynonymsForNIFSTDList
 * instead asks for a SOAP array and returns it as Object[], and main sends its argument array and
 * expects no result.
 */
package net.belvetor.mbat.search.metadata.ontology_jws;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import net.belvetor.mbat.search.metadata.metaDataServices_jws.MetadataSourceSoapBindingStub;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.XMLType;

/**
 * Client of the ontology service, an Axis JWS service called like the metadata service.
 */
public class OntologySoapBindingStub extends Stub implements Ontology {
    private static final QName INT = XMLType.XSD_INT;
    private static final QName STRING = XMLType.XSD_STRING;
    /**
     * Declares the synonym flag that getTerm and getConceptsByTerm send.
     */
    private static final QName BOOLEAN = XMLType.XSD_BOOLEAN;

    public OntologySoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // Falls back to a default Axis client Service, so _createCall always has one to create
        // calls from.
        super.service = (service != null) ? service : new org.apache.axis.client.Service();
        super.cachedEndpoint = endpointURL;
    }

    private String call(String sOperation, QName[] paramTypes, Object... args) throws RemoteException {
        // Passing this makes the Call come from this stub's service and go to this stub's
        // endpoint, not the metadata stub's.
        return (String) MetadataSourceSoapBindingStub.invoke(this, cachedEndpoint, sOperation, paramTypes, STRING, args);
    }

    public void main(String[] args) throws RemoteException {
        // The cast to Object sends args as a single SOAP array argument rather than as separate
        // varargs.
        MetadataSourceSoapBindingStub.invoke(this, cachedEndpoint, "main", new QName[] { XMLType.SOAP_ARRAY }, XMLType.AXIS_VOID, (Object) args);
    }

    public String getNearestCorrespondingTerm(String term, String term2, String nifStd2) throws RemoteException {
        return call("getNearestCorrespondingTerm", new QName[] { STRING, STRING, STRING }, term, term2, nifStd2);
    }

    public String getSynonymsForNIFSTD(String term, String syn) throws RemoteException {
        return call("getSynonymsForNIFSTD", new QName[] { STRING, STRING }, term, syn);
    }

    public Object[] getSynonymsForNIFSTDList(String term, String nifStd) throws RemoteException {
        // The return type is SOAP_ARRAY rather than STRING, so the deserialized answer is cast to
        // Object[] instead of String.
        return (Object[]) MetadataSourceSoapBindingStub.invoke(this, cachedEndpoint, "getSynonymsForNIFSTDList",
                new QName[] { STRING, STRING }, XMLType.SOAP_ARRAY, term, nifStd);
    }

    public String getTerm(String term, boolean synonym, String nifstd) throws RemoteException {
        // The boolean is boxed to Boolean and declared as xsd:boolean for in1.
        return call("getTerm", new QName[] { STRING, BOOLEAN, STRING }, term, synonym, nifstd);
    }

    public String getConceptsByTerm(String term, boolean synonym, String nifstd) throws RemoteException {
        return call("getConceptsByTerm", new QName[] { STRING, BOOLEAN, STRING }, term, synonym, nifstd);
    }

    public String getSourcesByTerm(String term) throws RemoteException {
        return call("getSourcesByTerm", new QName[] { STRING }, term);
    }

    public String findShortestPath(String conceptID1, String conceptID2) throws RemoteException {
        return call("findShortestPath", new QName[] { STRING, STRING }, conceptID1, conceptID2);
    }

    public String findConcept(String concept) throws RemoteException {
        return call("findConcept", new QName[] { STRING }, concept);
    }

    public String findNeighbor(String concept) throws RemoteException {
        return call("findNeighbor", new QName[] { STRING }, concept);
    }

    public String findDescendents(String term, String relationID, int level) throws RemoteException {
        // The int level goes last, as in2, typed INT.
        return call("findDescendents", new QName[] { STRING, STRING, INT }, term, relationID, level);
    }

    public String findDescendentsFromList(String concept, String relationIDs, String ontologyID, int depth) throws RemoteException {
        // The four arguments go in order as in0 to in3, and depth is the only one typed INT.
        return call("findDescendentsFromList", new QName[] { STRING, STRING, STRING, INT }, concept, relationIDs, ontologyID, depth);
    }

    public String showConceptProperties(String conceptID) throws RemoteException {
        return call("showConceptProperties", new QName[] { STRING }, conceptID);
    }
}

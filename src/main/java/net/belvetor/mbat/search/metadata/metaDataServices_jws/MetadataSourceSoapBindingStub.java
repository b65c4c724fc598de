/*
 * Sends each metadata query as a SOAP call through the shared static invoke, which builds a fresh
 * Axis Call for every request from a stub, an endpoint and the parameter types. The typed public
 * methods only choose the operation name and the XSD types that match their Java arguments. The
 * endpoint and service given to the constructor are the only state; they sit in the Stub's fields
 * and every call reuses them. invoke is public and static so that another stub can send its calls
 * the same way.
 */
package net.belvetor.mbat.search.metadata.metaDataServices_jws;

import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.client.Stub;
import org.apache.axis.encoding.XMLType;

/**
 * Client of the metadata (UMD) service, an Axis JWS service: every operation is an rpc/encoded
 * SOAP 1.1 call whose arguments go in order as in0, in1, ... and whose answer is a string.
 */
public class MetadataSourceSoapBindingStub extends Stub implements MetadataSource {
    /**
     * Shorthands for the XSD types that declare parameter and return types on the wire.
     */
    private static final QName INT = XMLType.XSD_INT;
    private static final QName STRING = XMLType.XSD_STRING;

    public MetadataSourceSoapBindingStub(URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // Without a given service, a default Axis client Service is made, so _createCall always
        // has one to create calls from.
        super.service = (service != null) ? service : new org.apache.axis.client.Service();
        // cachedEndpoint is read by call and main on every request.
        super.cachedEndpoint = endpointURL;
    }

    /**
     * Calls the operation of the JWS service at the endpoint, named in the endpoint's namespace
     * as JWS services name them, with the arguments of the given types.
     */
    public static Object invoke(Stub stub, URL endpoint, String sOperation, QName[] paramTypes, QName returnType,
            Object... args) throws RemoteException {
        try {
            // A new Call per request, so the parameters added below never pile up across requests.
            Call call = stub._createCall();
            call.setTargetEndpointAddress(endpoint);
            // The operation's namespace URI is the endpoint URL string itself.
            call.setOperationName(new QName(endpoint.toString(), sOperation));
            call.setEncodingStyle(org.apache.axis.Constants.URI_SOAP11_ENC);
            call.setUseSOAPAction(true);
            call.setSOAPActionURI("");
            // Parameters are named by position, in0, in1, and so on, so paramTypes must have one
            // entry per argument; getSearchOptions, for example, declares three INTs that go out
            // as in0 = groupID, in1 = permission, in2 = distribution.
            for (int i = 0; i < paramTypes.length; i++) {
                call.addParameter("in" + i, paramTypes[i], ParameterMode.IN);
            }
            call.setReturnType(returnType);
            // int and boolean arguments reach here boxed by the varargs; the deserialized answer
            // is returned as Object for the caller to cast.
            return call.invoke(args);
        } catch (ServiceException ex) {
            // AxisFault is a RemoteException, so callers only have to handle RemoteException.
            throw new AxisFault("Cannot create the call to " + sOperation, ex);
        }
    }

    private String call(String sOperation, QName[] paramTypes, Object... args) throws RemoteException {
        // Every string-returning operation goes through here, with STRING as the declared return
        // type.
        return (String) invoke(this, cachedEndpoint, sOperation, paramTypes, STRING, args);
    }

    public String getDataSource(String permissions) throws RemoteException {
        return call("getDataSource", new QName[] { STRING }, permissions);
    }

    public String getSearchOptionGroups() throws RemoteException {
        // An empty type array sends the operation with no parameters.
        return call("getSearchOptionGroups", new QName[0]);
    }

    public String getSearchOptions(int groupID, int permission, int distribution) throws RemoteException {
        return call("getSearchOptions", new QName[] { INT, INT, INT }, groupID, permission, distribution);
    }

    public String getAnatomicalTerms(int searchOptionId, String anatomyType, String anatomyIDs, String permission) throws RemoteException {
        return call("getAnatomicalTerms", new QName[] { INT, STRING, STRING, STRING }, searchOptionId, anatomyType, anatomyIDs, permission);
    }

    public String getKeyTerms(int searchOptionId, String species, int permission) throws RemoteException {
        return call("getKeyTerms", new QName[] { INT, STRING, INT }, searchOptionId, species, permission);
    }

    /**
     * Same operation name as the overload above; only the declared type of in2 (STRING instead of
     * INT) differs.
     */
    public String getKeyTerms(int searchOptionId, String species, String term) throws RemoteException {
        return call("getKeyTerms", new QName[] { INT, STRING, STRING }, searchOptionId, species, term);
    }

    public String getDataSourceBySearchOption(int regionID) throws RemoteException {
        return call("getDataSourceBySearchOption", new QName[] { INT }, regionID);
    }

    public String getDataTypes(int distributed) throws RemoteException {
        return call("getDataTypes", new QName[] { INT }, distributed);
    }

    public void main(String[] args) throws RemoteException {
        // The cast to Object sends the whole array as one SOAP array argument instead of spreading
        // it over the varargs; the return type is void and the result is dropped.
        invoke(this, cachedEndpoint, "main", new QName[] { XMLType.SOAP_ARRAY }, XMLType.AXIS_VOID, (Object) args);
    }
}

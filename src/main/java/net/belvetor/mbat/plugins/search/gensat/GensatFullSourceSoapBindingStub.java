/*
 * Sends one rpc/encoded SOAP 1.1 request with thirteen string arguments and returns the single
 * string the service answers with. The static block fills the shared operation description from
 * PARAMETERS once. getImage2D then configures a new Call against the endpoint stored by the
 * constructor and invokes it with the arguments in the same order. It rethrows a RemoteException
 * returned as the result and converts any other result to String.
 */
package net.belvetor.mbat.plugins.search.gensat;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Axis 1.4 client stub of the GENSAT JWS service (rpc/encoded): getImage2D sends its thirteen
 * arguments as string parameters named as in the interface and reads the XML reply from the
 * getImage2DReturn string.
 */
public class GensatFullSourceSoapBindingStub extends org.apache.axis.client.Stub implements GensatFullSource {
    /**
     * Element names of the thirteen parameters. Their order must match both the interface's
     * parameter order and the argument array built in getImage2D, since position decides which
     * value goes under which name.
     */
    private static final String[] PARAMETERS = {"searchBySpecies", "searchByAnatomicalDetail", "searchByGender",
        "searchByAge", "searchByOrientation", "searchByStrain", "searchByCellType", "searchBySubType",
        "searchByGeneSymbol", "searchByGeneName", "searchByExpressionLevel", "searchByExpressionPattern",
        "searchByTechnique"};
    private static final OperationDesc GET_IMAGE2D = new OperationDesc();

    static {
        GET_IMAGE2D.setName("getImage2D");
        for (String name : PARAMETERS) {
            // Each parameter is an input string carried in the body, not in a SOAP header.
            GET_IMAGE2D.addParameter(new ParameterDesc(new QName("", name), ParameterDesc.IN,
                    Constants.XSD_STRING, String.class, false, false));
        }
        GET_IMAGE2D.setReturnType(Constants.XSD_STRING);
        GET_IMAGE2D.setReturnClass(String.class);
        GET_IMAGE2D.setReturnQName(new QName("", "getImage2DReturn"));
        GET_IMAGE2D.setStyle(Style.RPC);
        GET_IMAGE2D.setUse(Use.ENCODED);
    }

    public GensatFullSourceSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        this.service = service != null ? service : new org.apache.axis.client.Service();
        ((org.apache.axis.client.Service) this.service).setTypeMappingVersion("1.2");
        cachedEndpoint = endpointURL;
    }

    public String getImage2D(String searchBySpecies, String searchByAnatomicalDetail, String searchByGender,
            String searchByAge, String searchByOrientation, String searchByStrain, String searchByCellType,
            String searchBySubType, String searchByGeneSymbol, String searchByGeneName, String searchByExpressionLevel,
            String searchByExpressionPattern, String searchByTechnique) throws RemoteException {
        Call _call;
        try {
            // Only creating the Call is wrapped into an AxisFault; the configuration steps below
            // sit outside the try.
            _call = super._createCall();
        } catch (Throwable _t) {
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
        _call.setTargetEndpointAddress(super.cachedEndpoint);
        _call.setOperation(GET_IMAGE2D);
        // Encoded use needs the SOAP 1.1 encoding style, unlike the literal operations of the
        // image search stub.
        _call.setEncodingStyle(Constants.URI_SOAP11_ENC);
        _call.setUseSOAPAction(true);
        _call.setSOAPActionURI("");
        _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
        // The request's operation element is qualified with this namespace, and the rpc style puts
        // the parameters inside it.
        _call.setOperationName(new QName("http://DefaultNamespace", "getImage2D"));
        setRequestHeaders(_call);
        setAttachments(_call);
        Object _resp = _call.invoke(new Object[] {searchBySpecies, searchByAnatomicalDetail, searchByGender,
                searchByAge, searchByOrientation, searchByStrain, searchByCellType, searchBySubType,
                searchByGeneSymbol, searchByGeneName, searchByExpressionLevel, searchByExpressionPattern,
                searchByTechnique});
        // A fault can come back as the result object instead of being thrown.
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        extractAttachments(_call);
        return (String) JavaUtils.convert(_resp, String.class);
    }
}

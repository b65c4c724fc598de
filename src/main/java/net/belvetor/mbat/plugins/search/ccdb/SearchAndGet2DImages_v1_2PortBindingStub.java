/*
 * Calls two operations of a remote image search service over SOAP 1.1 and returns their replies as
 * arrays of CcdbMicroscopyProduct. Both operation descriptions are built once by the static helper
 * operation. Each public method passes its description and boxed arguments to invoke. invoke gets
 * a freshly configured Call from createCall and sends the request to the endpoint kept by the
 * constructor. It rethrows a RemoteException that comes back as the response object and converts
 * any other result to the array type.
 */
package net.belvetor.mbat.plugins.search.ccdb;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.axis.AxisEngine;
import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.description.OperationDesc;
import org.apache.axis.description.ParameterDesc;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.soap.SOAPConstants;
import org.apache.axis.utils.JavaUtils;

/**
 * Axis 1.4 client stub of the CCDB 2D image service (document/literal, wrapped): a request is an
 * element named after the operation in the service's namespace holding the arguments as arg0,
 * arg1, ...; the reply holds one return element per product.
 */
public class SearchAndGet2DImages_v1_2PortBindingStub extends org.apache.axis.client.Stub implements SearchAndGet2DImages_v1_2 {
    /**
     * Package-visible so that CcdbMicroscopyProduct can name its XML type in the same namespace.
     */
    static final String NS = "http://mouseBIRN.ws.ccdb.ucsd.edu/";
    private static final QName PRODUCT_TYPE = new QName(NS, "ccdbMicroscopyProduct");
    private static final QName STRING = new QName("http://www.w3.org/2001/XMLSchema", "string");

    /**
     * Declared after PRODUCT_TYPE and STRING, which operation reads: static fields initialize in
     * text order, so moving this line above them would pass nulls. The eleven types become arg0 to
     * arg10 (eight strings, then an int and two booleans) in the order searchAndGetCCDB2DImages
     * fills its array.
     */
    private static final OperationDesc SEARCH = operation("searchAndGetCCDB2DImages", STRING, STRING, STRING, STRING,
            STRING, STRING, STRING, STRING, new QName("http://www.w3.org/2001/XMLSchema", "int"),
            new QName("http://www.w3.org/2001/XMLSchema", "boolean"), new QName("http://www.w3.org/2001/XMLSchema", "boolean"));
    private static final OperationDesc KEYWORD_SEARCH = operation("keywordSearch", STRING);

    private static OperationDesc operation(String name, QName... argTypes) {
        OperationDesc oper = new OperationDesc();
        oper.setName(name);
        for (int i = 0; i < argTypes.length; i++) {
            // Parameters are named by position only, e.g. keywordSearch's single string goes out
            // as element arg0 in no namespace.
            ParameterDesc param = new ParameterDesc(new QName("", "arg" + i), ParameterDesc.IN, argTypes[i]);
            param.setOmittable(true);
            oper.addParameter(param);
        }
        oper.setReturnType(PRODUCT_TYPE);
        // Each product in the reply is a return element, and the return class collects them into
        // one array.
        oper.setReturnClass(CcdbMicroscopyProduct[].class);
        oper.setReturnQName(new QName("", "return"));
        oper.setStyle(Style.WRAPPED);
        oper.setUse(Use.LITERAL);
        return oper;
    }

    public SearchAndGet2DImages_v1_2PortBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        this.service = service != null ? service : new org.apache.axis.client.Service();
        ((org.apache.axis.client.Service) this.service).setTypeMappingVersion("1.2");
        cachedEndpoint = endpointURL;
    }

    /**
     * Builds a new Call per invocation. Any failure while configuring it, not only in _createCall,
     * is rethrown as an AxisFault carrying the cause.
     */
    private Call createCall(OperationDesc oper) throws RemoteException {
        try {
            Call _call = super._createCall();
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            // No encoding style, since both operations use literal.
            _call.setEncodingStyle(null);
            _call.registerTypeMapping(CcdbMicroscopyProduct.class, PRODUCT_TYPE,
                    BeanSerializerFactory.class, BeanDeserializerFactory.class, false);
            _call.setOperation(oper);
            _call.setUseSOAPAction(true);
            _call.setSOAPActionURI("");
            // Sends no xsi:type attributes and no multi-reference elements, so arguments go out as
            // plain literal elements.
            _call.setProperty(Call.SEND_TYPE_ATTR, Boolean.FALSE);
            _call.setProperty(AxisEngine.PROP_DOMULTIREFS, Boolean.FALSE);
            _call.setSOAPVersion(SOAPConstants.SOAP11_CONSTANTS);
            // The request's wrapper element is named after the operation, in the service
            // namespace.
            _call.setOperationName(new QName(NS, oper.getName()));
            setRequestHeaders(_call);
            setAttachments(_call);
            return _call;
        } catch (Throwable _t) {
            throw new AxisFault("Failure trying to get the Call object", _t);
        }
    }

    /**
     * Call.invoke can hand back a fault as its result rather than throw it, hence the instanceof
     * check before conversion.
     */
    private CcdbMicroscopyProduct[] invoke(OperationDesc oper, Object[] args) throws RemoteException {
        Call _call = createCall(oper);
        Object _resp = _call.invoke(args);
        if (_resp instanceof RemoteException) {
            throw (RemoteException) _resp;
        }
        extractAttachments(_call);
        return (CcdbMicroscopyProduct[]) JavaUtils.convert(_resp, CcdbMicroscopyProduct[].class);
    }

    public CcdbMicroscopyProduct[] searchAndGetCCDB2DImages(String searchBySpecies, String searchByAnatomicalDetail,
            String searchByGender, String searchByMicroscopyType, String searchByProteinName, String searchByStrain,
            String searchByTreatment, String searchByProjectName, int searchByExperimentType, boolean isCellularLevel,
            boolean isSubCellularLevel) throws RemoteException, Exception_v1_2 {
        // Primitives are boxed, and the array order must match the argument types of SEARCH.
        return invoke(SEARCH, new Object[] {searchBySpecies, searchByAnatomicalDetail, searchByGender,
                searchByMicroscopyType, searchByProteinName, searchByStrain, searchByTreatment, searchByProjectName,
                Integer.valueOf(searchByExperimentType), Boolean.valueOf(isCellularLevel),
                Boolean.valueOf(isSubCellularLevel)});
    }

    public CcdbMicroscopyProduct[] keywordSearch(String keywords) throws RemoteException, Exception_v1_2 {
        return invoke(KEYWORD_SEARCH, new Object[] {keywords});
    }
}

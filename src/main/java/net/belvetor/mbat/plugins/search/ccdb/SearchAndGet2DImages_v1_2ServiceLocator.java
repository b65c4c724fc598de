/*
 * Axis client service that builds SearchAndGet2DImages_v1_2PortBindingStub objects for the single
 * port it knows. It keeps the port address string, which starts at a built-in default and is
 * replaced by the URL constructor or the endpoint setters. It also keeps the WSDD port name given
 * to each stub. Every getPort variant constructs a new stub from the address current at call time,
 * so changing the address affects only stubs made later. DataSourceCCDB uses the no-argument or
 * URL constructor and the no-argument port getter.
 */
package net.belvetor.mbat.plugins.search.ccdb;

public class SearchAndGet2DImages_v1_2ServiceLocator extends org.apache.axis.client.Service implements net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2Service {

    
    public SearchAndGet2DImages_v1_2ServiceLocator() {
    }


    /**
     * Replaces only the address; the Axis Service superclass is built with its no-argument
     * constructor.
     */
    public SearchAndGet2DImages_v1_2ServiceLocator(String url) {
        SearchAndGet2DImages_v1_2Port_address = url;
    }


    public SearchAndGet2DImages_v1_2ServiceLocator(org.apache.axis.EngineConfiguration config) {
        super(config);
    }

    public SearchAndGet2DImages_v1_2ServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
        super(wsdlLoc, sName);
    }

    // Use to get a proxy class for SearchAndGet2DImages_v1_2Port
    private String SearchAndGet2DImages_v1_2Port_address = "http://portal.example:8081/CCDB2DWS/SearchAndGet2DImages_v1_2Service";
    /**
     * Returns the address currently stored, not one read back from any created stub.
     */
    public java.lang.String getSearchAndGet2DImages_v1_2PortAddress() {
        return SearchAndGet2DImages_v1_2Port_address;
    }

    // The WSDD service name defaults to the port name.
    private String SearchAndGet2DImages_v1_2PortWSDDServiceName = "SearchAndGet2DImages_v1_2Port";

    public java.lang.String getSearchAndGet2DImages_v1_2PortWSDDServiceName() {
        return SearchAndGet2DImages_v1_2PortWSDDServiceName;
    }

    public void setSearchAndGet2DImages_v1_2PortWSDDServiceName(java.lang.String name) {
        SearchAndGet2DImages_v1_2PortWSDDServiceName = name;
    }

    /**
     * An address that is not a valid URL becomes a ServiceException before any stub is built.
     */
    public net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2 getSearchAndGet2DImages_v1_2Port() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(SearchAndGet2DImages_v1_2Port_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getSearchAndGet2DImages_v1_2Port(endpoint);
    }

    /**
     * Binds a new stub to the given URL and this service and names its port from the WSDD name. An
     * AxisFault while building returns null rather than throwing, so callers must handle a null
     * port; in DataSourceCCDB that null ends in its generic failure message.
     */
    public net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2 getSearchAndGet2DImages_v1_2Port(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2PortBindingStub _stub = new net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2PortBindingStub(portAddress, this);
            _stub.setPortName(getSearchAndGet2DImages_v1_2PortWSDDServiceName());
            return _stub;
        }
        catch (org.apache.axis.AxisFault e) {
            return null;
        }
    }

    public void setSearchAndGet2DImages_v1_2PortEndpointAddress(java.lang.String address) {
        SearchAndGet2DImages_v1_2Port_address = address;
    }


    // Use to get a proxy class for SearchAndGet2DImages_v1_2Port
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Only an interface assignable to SearchAndGet2DImages_v1_2 gets a stub. A bad address
            // or any other Throwable during construction, including the NullPointerException from
            // a null class, is wrapped in ServiceException.
            if (net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2.class.isAssignableFrom(serviceEndpointInterface)) {
                net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2PortBindingStub _stub = new net.belvetor.mbat.plugins.search.ccdb.SearchAndGet2DImages_v1_2PortBindingStub(new java.net.URL(SearchAndGet2DImages_v1_2Port_address), this);
                _stub.setPortName(getSearchAndGet2DImages_v1_2PortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // With no port name, the class decides. The known local name yields a stub from the
        // no-argument getter, and any other name gets a class-based stub whose port name is then
        // set to the given QName.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        if ("SearchAndGet2DImages_v1_2Port".equals(inputPortName)) {
            return getSearchAndGet2DImages_v1_2Port();
        }
        else  {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // A new QName is built on each call from a fixed namespace and the service's local name.
        return new javax.xml.namespace.QName("http://mouseBIRN.ws.ccdb.ucsd.edu/", "SearchAndGet2DImages_v1_2Service");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The one-element port set is created on the first call and reused afterwards.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://mouseBIRN.ws.ccdb.ucsd.edu/", "SearchAndGet2DImages_v1_2Port"));
        }
        return ports.iterator();
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only the exact local name of the single port is accepted, and the new address affects only stubs
// created afterwards.
if ("SearchAndGet2DImages_v1_2Port".equals(portName)) {
            setSearchAndGet2DImages_v1_2PortEndpointAddress(address);
        }
        else 
{ // Unknown Port Name
            throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
    * Set the endpoint address for the specified port name.
    */
    public void setEndpointAddress(javax.xml.namespace.QName portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        // Uses just the local part of the QName, so its namespace is ignored.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}

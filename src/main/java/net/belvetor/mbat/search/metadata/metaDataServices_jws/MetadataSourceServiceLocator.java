package net.belvetor.mbat.search.metadata.metaDataServices_jws;

public class MetadataSourceServiceLocator extends org.apache.axis.client.Service implements MetadataSourceService {

    /**
     * Endpoint address of the metadata service, built from the host passed to the constructor.
     */
    private String MetadataSource_address;	

    /**
     * The host is expected to include the scheme and port, because the service path is appended
     * directly to it.
     */
    public MetadataSourceServiceLocator(String umdSourceHost) {
    	MetadataSource_address =umdSourceHost+"/axis/MetadataSource.jws";
    }

    public java.lang.String getMetadataSourceAddress() {
        return MetadataSource_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String MetadataSourceWSDDServiceName = "MetadataSource";

    public java.lang.String getMetadataSourceWSDDServiceName() {
        return MetadataSourceWSDDServiceName;
    }

    public void setMetadataSourceWSDDServiceName(java.lang.String name) {
        MetadataSourceWSDDServiceName = name;
    }

    /**
     * A malformed address becomes a ServiceException here, but a failure to build the stub returns
     * null instead.
     */
    public MetadataSource getMetadataSource() throws javax.xml.rpc.ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(MetadataSource_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getMetadataSource(endpoint);
    }

    public MetadataSource getMetadataSource(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // Any exception while building the stub is swallowed and null is returned, so callers
            // must check for null.
            MetadataSourceSoapBindingStub _stub = new MetadataSourceSoapBindingStub(portAddress, this);
            _stub.setPortName(getMetadataSourceWSDDServiceName());
            return _stub;
        }
        catch (java.lang.Exception e) {
            return null;
        }
    }

    /**
     * This replaces the whole endpoint URL, and only later stub requests see the new value.
     */
    public void setMetadataSourceEndpointAddress(java.lang.String address) {
        MetadataSource_address = address;
    }


    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Any interface assignable from MetadataSource gets the SOAP stub. Other interfaces
            // fall through to the exception below.
            if (MetadataSource.class.isAssignableFrom(serviceEndpointInterface)) {
                MetadataSourceSoapBindingStub _stub = new MetadataSourceSoapBindingStub(new java.net.URL(MetadataSource_address), this);
                _stub.setPortName(getMetadataSourceWSDDServiceName());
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
        // With no port name, the port is chosen by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // The known port name goes through getMetadataSource, which may return null rather than
        // throw.
        if ("MetadataSource".equals(inputPortName)) {
            return getMetadataSource();
        }
        else  {
            // Throws a ServiceException before the cast when the interface is not supported.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // The service namespace is the current endpoint address, so it changes with
        // setMetadataSourceEndpointAddress.
        return new javax.xml.namespace.QName(MetadataSource_address, "MetadataSourceService");
    }

    // Set the required port names
    private java.util.HashSet<javax.xml.namespace.QName> ports = null;

    public java.util.Iterator getPorts() {
        // Built once, so later address changes do not update this port's namespace.
        if (ports == null) {
            ports = new java.util.HashSet<javax.xml.namespace.QName>();
            ports.add(new javax.xml.namespace.QName(MetadataSource_address, "MetadataSource"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    public void setEndpointAddress(java.lang.String portName, java.lang.String address) throws javax.xml.rpc.ServiceException {
        
// Only the port named MetadataSource is accepted, and the match is case-sensitive.
if ("MetadataSource".equals(portName)) {
            setMetadataSourceEndpointAddress(address);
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
        // A null port name throws NullPointerException here.
        setEndpointAddress(portName.getLocalPart(), address);
    }

}

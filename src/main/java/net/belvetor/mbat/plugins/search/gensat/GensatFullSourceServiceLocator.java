/*
 * Builds GensatFullSourceSoapBindingStub clients for one port, named GensatFullSource, on top of
 * the Axis client Service. The port address is a single mutable string. It starts at a default,
 * and the String constructor or the setEndpointAddress methods can replace it. It is read only
 * when a stub is built, so a change affects later stubs only. The typed getters and the generic
 * getPort methods build a new stub on each call and give it a port name.
 */
package net.belvetor.mbat.plugins.search.gensat;

public class GensatFullSourceServiceLocator extends org.apache.axis.client.Service implements net.belvetor.mbat.plugins.search.gensat.GensatFullSourceService {
  
  public GensatFullSourceServiceLocator() {
  }
  
  
  public GensatFullSourceServiceLocator(String urlGensat) {
    this.GensatFullSource_address = urlGensat;
  }
  
  
  public GensatFullSourceServiceLocator(org.apache.axis.EngineConfiguration config) {
    super(config);
  }
  
  public GensatFullSourceServiceLocator(String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
    super(wsdlLoc, sName);
  }
  
  /**
   * Field initializers run before constructor bodies, so the String constructor's assignment
   * overrides this default, while the other constructors keep it.
   */
  private String GensatFullSource_address = "http://search-host.example:8080/axis/GensatFullSource.jws";
  
  public String getGensatFullSourceAddress() {
    return GensatFullSource_address;
  }
  
  /**
   * This name is set as the port name on each stub built here, so renaming it affects only stubs
   * built afterwards.
   */
  private String GensatFullSourceWSDDServiceName = "GensatFullSource";
  
  public String getGensatFullSourceWSDDServiceName() {
    return GensatFullSourceWSDDServiceName;
  }
  
  public void setGensatFullSourceWSDDServiceName(String name) {
    GensatFullSourceWSDDServiceName = name;
  }
  
  public net.belvetor.mbat.plugins.search.gensat.GensatFullSource getGensatFullSource() throws javax.xml.rpc.ServiceException {
    java.net.URL endpoint;
    try {
      // A malformed address is reported as a ServiceException wrapping the MalformedURLException,
      // before any stub is built.
      endpoint = new java.net.URL(GensatFullSource_address);
    }
    catch (java.net.MalformedURLException e) {
      throw new javax.xml.rpc.ServiceException(e);
    }
    return getGensatFullSource(endpoint);
  }
  
  public net.belvetor.mbat.plugins.search.gensat.GensatFullSource getGensatFullSource(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
    try {
      net.belvetor.mbat.plugins.search.gensat.GensatFullSourceSoapBindingStub _stub = new net.belvetor.mbat.plugins.search.gensat.GensatFullSourceSoapBindingStub(portAddress, this);
      _stub.setPortName(getGensatFullSourceWSDDServiceName());
      return _stub;
    }
    catch (org.apache.axis.AxisFault e) {
      // An AxisFault during stub creation yields null instead of an exception, so callers check
      // the result, as GensatFullSourceProxy does.
      return null;
    }
  }
  
  public void setGensatFullSourceEndpointAddress(String address) {
    GensatFullSource_address = address;
  }
  
  /**
    * For the given interface, get the stub implementation.
    * If this service has no port for the given interface,
    * then ServiceException is thrown.
    */
  public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
    try {
      // This is true for GensatFullSource or any subtype of it; any other interface falls through
      // to the ServiceException below.
      if (net.belvetor.mbat.plugins.search.gensat.GensatFullSource.class.isAssignableFrom(serviceEndpointInterface)) {
        net.belvetor.mbat.plugins.search.gensat.GensatFullSourceSoapBindingStub _stub = new net.belvetor.mbat.plugins.search.gensat.GensatFullSourceSoapBindingStub(new java.net.URL(GensatFullSource_address), this);
        _stub.setPortName(getGensatFullSourceWSDDServiceName());
        return _stub;
      }
    }
    catch (Throwable t) {
      // Any failure here, including a malformed address, is rethrown as a ServiceException
      // wrapping the cause.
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
    if (portName == null) {
      return getPort(serviceEndpointInterface);
    }
    String inputPortName = portName.getLocalPart();
    // Only the local part is compared, so the namespace is ignored. This branch does not check
    // serviceEndpointInterface.
    if ("GensatFullSource".equals(inputPortName)) {
      return getGensatFullSource();
    }
    else  {
      // Other names still get a GensatFullSource stub if the interface fits, relabelled with the
      // requested QName.
      java.rmi.Remote _stub = getPort(serviceEndpointInterface);
      ((org.apache.axis.client.Stub) _stub).setPortName(portName);
      return _stub;
    }
  }
  
  public javax.xml.namespace.QName getServiceName() {
    // The empty namespace matches the QName placed in ports.
    return new javax.xml.namespace.QName("", "GensatFullSourceService");
  }
  
  private java.util.HashSet ports = null;
  
  public java.util.Iterator getPorts() {
    
    // The set is built once, on first use, and holds exactly one port name.
    if (ports == null) {
      ports = new java.util.HashSet();
      ports.add(new javax.xml.namespace.QName("", "GensatFullSource"));
    }
    return ports.iterator();
  }
  
  /**
    * Set the endpoint address for the specified port name.
    */
  public void setEndpointAddress(String portName, String address) throws javax.xml.rpc.ServiceException {
    
    // The match is exact and case-sensitive. Only the stored address changes, so stubs built
    // earlier keep their old address.
    if ("GensatFullSource".equals(portName)) {
      setGensatFullSourceEndpointAddress(address);
    }
    else
      {
        // Unknown Port Name
        throw new javax.xml.rpc.ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
      }
  }
  
  /**
    * Set the endpoint address for the specified port name.
    */
  public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws javax.xml.rpc.ServiceException {
    // The namespace is dropped, so only the local part decides the match.
    setEndpointAddress(portName.getLocalPart(), address);
  }
  
}

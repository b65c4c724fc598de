package net.belvetor.mbat.search.metadata.ontology_jws;

public class OntologyServiceLocator extends org.apache.axis.client.Service implements OntologyService {

	public OntologyServiceLocator() {
	}
	
	public OntologyServiceLocator(org.apache.axis.EngineConfiguration config) {
		super(config);
	}

	public OntologyServiceLocator(java.lang.String wsdlLoc, javax.xml.namespace.QName sName) throws javax.xml.rpc.ServiceException {
		super(wsdlLoc, sName);
	}

	// Use to get a proxy class for Ontology
	private java.lang.String Ontology_address = "http://ontology-host.example:8080/axis/Ontology.jws";

	public java.lang.String getOntologyAddress() {
		return Ontology_address;
	}

	// The WSDD service name defaults to the port name.
	private java.lang.String OntologyWSDDServiceName = "Ontology";

	public java.lang.String getOntologyWSDDServiceName() {
		return OntologyWSDDServiceName;
	}

	public void setOntologyWSDDServiceName(java.lang.String name) {
		OntologyWSDDServiceName = name;
	}

	/**
	 * A malformed address becomes a ServiceException, while a stub failure returns null.
	 */
	public Ontology getOntology() throws javax.xml.rpc.ServiceException {
		java.net.URL endpoint;
		try {
			endpoint = new java.net.URL(Ontology_address);
		} catch (java.net.MalformedURLException e) {
			throw new javax.xml.rpc.ServiceException(e);
		}
		return getOntology(endpoint);
	}

	public Ontology getOntology(java.net.URL portAddress)
			throws javax.xml.rpc.ServiceException {
		try {
			OntologySoapBindingStub _stub = new OntologySoapBindingStub(
					portAddress, this);
			_stub.setPortName(getOntologyWSDDServiceName());
			return _stub;
		} catch (org.apache.axis.AxisFault e) {
			return null;
		}
	}

	public void setOntologyEndpointAddress(java.lang.String address) {
		Ontology_address = address;
	}

	/**
	 * For the given interface, get the stub implementation. If this service has
	 * no port for the given interface, then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(Class serviceEndpointInterface)
			throws javax.xml.rpc.ServiceException {
		try {
			// Any interface assignable from Ontology gets the SOAP stub, and every other interface
			// is rejected below.
			if (Ontology.class.isAssignableFrom(serviceEndpointInterface)) {
				OntologySoapBindingStub _stub = new OntologySoapBindingStub(
						new java.net.URL(Ontology_address), this);
				_stub.setPortName(getOntologyWSDDServiceName());
				return _stub;
			}
		} catch (java.lang.Throwable t) {
			throw new javax.xml.rpc.ServiceException(t);
		}
		throw new javax.xml.rpc.ServiceException(
				"There is no stub implementation for the interface:  "
						+ (serviceEndpointInterface == null ? "null"
								: serviceEndpointInterface.getName()));
	}

	/**
	 * For the given interface, get the stub implementation. If this service has
	 * no port for the given interface, then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName,
			Class serviceEndpointInterface)
			throws javax.xml.rpc.ServiceException {
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		java.lang.String inputPortName = portName.getLocalPart();
		// The known port name goes through getOntology, which may return null rather than throw.
		if ("Ontology".equals(inputPortName)) {
			return getOntology();
		} else {
			java.rmi.Remote _stub = getPort(serviceEndpointInterface);
			((org.apache.axis.client.Stub) _stub).setPortName(portName);
			return _stub;
		}
	}

	/**
	 * The namespace is fixed and does not follow endpoint address changes.
	 */
	public javax.xml.namespace.QName getServiceName() {
		return new javax.xml.namespace.QName(
				"http://ontology-host.example:8080/axis/Ontology.jws", "OntologyService");
	}

	// Set the required port names
	private java.util.HashSet<javax.xml.namespace.QName> ports = null;

	public java.util.Iterator getPorts() {
		// Created lazily on the first call and reused afterwards.
		if (ports == null) {
			ports = new java.util.HashSet<javax.xml.namespace.QName>();
			ports.add(new javax.xml.namespace.QName(
				"http://ontology-host.example:8080/axis/Ontology.jws", "Ontology"));
		}
		return ports.iterator();
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(java.lang.String portName,
			java.lang.String address) throws javax.xml.rpc.ServiceException {

		// Only the port named Ontology is accepted, and the match is case-sensitive.
		if ("Ontology".equals(portName)) {
			setOntologyEndpointAddress(address);
		} else { // Unknown Port Name
			throw new javax.xml.rpc.ServiceException(
					" Cannot set Endpoint Address for Unknown Port"
							+ portName);
		}
	}

	/**
	 * Set the endpoint address for the specified port name.
	 */
	public void setEndpointAddress(javax.xml.namespace.QName portName,
			java.lang.String address) throws javax.xml.rpc.ServiceException {
		// A null port name throws NullPointerException here.
		setEndpointAddress(portName.getLocalPart(), address);
	}
}

/*
 * Identifies a server by its host name, a binary port and an XML port. Omitted constructor
 * arguments default to localhost, 4444 and 8080. toString joins the three values as
 * name:binary:xml. equals resolves both names and compares only the host addresses, ignoring both
 * ports. It returns false when either name cannot be resolved.
 */
package org.taltenor.mbat.plugins.viewer;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class TaltenorServerID implements Serializable { 

	public String serverName;
	public int binaryPort;
	public int xmlPort;
	
	public TaltenorServerID() { 
		setServerName("localhost");
		setBinaryPort(4444);
		setXmlPort(8080);
	}
	
	public TaltenorServerID(String itsName) { 
		setServerName(itsName);
		setBinaryPort(4444);
		setXmlPort(8080);
	}

	public TaltenorServerID(String itsName, int binPort) { 
		setServerName(itsName);
		setBinaryPort(binPort);
		setXmlPort(8080);
	}
	
	public TaltenorServerID(String itsName, int binPort, int port) { 
		setServerName(itsName);
		setBinaryPort(binPort);
		setXmlPort(port);
	}
	
	public void setServerName(String itsName) { serverName = itsName; }
	public void setBinaryPort(int binPort) { binaryPort = binPort; }
	public void setXmlPort(int port) { xmlPort = port; }
	
	public String getServerName() { return serverName; }
	public int getBinaryPort() { return binaryPort; }
	public int getXmlPort() { return xmlPort; }
	
	public String toString() { 
		return serverName + ":" + Integer.toString(binaryPort) + ":" + Integer.toString(xmlPort);
	}
	/**
	 * This takes a TaltenorServerID rather than an Object, so it overloads equals; any call
	 * through equals(Object) still compares by identity.
	 */
	public boolean equals(TaltenorServerID n) { 
		boolean result = false;
		try { 
			InetAddress me = InetAddress.getByName(serverName);
			InetAddress them = InetAddress.getByName(n.serverName);
			result = me.equals(them);
		} catch(UnknownHostException e) { 
		}
		return result;
	}
}

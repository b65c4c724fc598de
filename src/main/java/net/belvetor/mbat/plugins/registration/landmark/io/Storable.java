/*
 * Contract for objects that render themselves as an XML text fragment.
 */
package net.belvetor.mbat.plugins.registration.landmark.io;

public interface Storable {
	
	public String toXML();
	
}

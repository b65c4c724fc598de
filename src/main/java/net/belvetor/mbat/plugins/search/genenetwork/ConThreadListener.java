/*
 * Callback that receives a job's response map when its run ends, on success or failure.
 */
package net.belvetor.mbat.plugins.search.genenetwork;

import java.util.Hashtable;

public interface ConThreadListener {
	public void respond(Hashtable<String, Object> response);
}

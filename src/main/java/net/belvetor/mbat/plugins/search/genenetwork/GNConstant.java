/*
 * Shared settings: the search form URL, the dataset list URL, the flag that turns on prt output,
 * and the Fetch_strains flag.
 */
package net.belvetor.mbat.plugins.search.genenetwork;

public interface GNConstant {
	public static final String GN_url = "http://lily.uthsc.edu/webqtl/WebQTL.py";
	public static final String GN_getDataset = "http://lily.uthsc.edu:8080/20090306_UTHSC_mbat/getDataset";
	public static final boolean GN_debug = false;
	public static final boolean Fetch_strains = false;
}

/*
 * Builds the version string from fixed parts. A code other than "f" appends the code and release,
 * so these values give "1.0.0d1".
 */
package edu.ucla.loni.ccb.dx;

/**
 * Version of the OpenDX (DXJava) library.
 */
public class About {
	private static int _major = 1;
	private static int _minor = 0;
	private static int _patchlevel = 0;
	private static String _code = "d";
	private static int _release = 1;

	public static String version(){
		String versionString;
		if(_code == "f")
			versionString = _major + "." + _minor + "." + _patchlevel;
		else
			versionString = _major + "." + _minor + "." +_patchlevel + _code + _release;
		return versionString;
	}
}

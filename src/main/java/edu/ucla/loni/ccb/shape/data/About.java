/*
 * Holds the library's fixed version numbers and credit text in static fields, and main prints the
 * version string that version() builds from them.
 */
package edu.ucla.loni.ccb.shape.data;

public class About {
	private static int _major = 1; 
	private static int _minor = 0; 
	private static int _patchlevel = 0; 
	private static String _code = "d";
	private static int _release = 1;

	public static void main(String[] args){
		System.out.println("ShapeTools DataReaderWriter library version " + About.version());
	}
	public static String version(){
		String versionString;
		// With the fields as set, the else branch yields "1.0.0d1"; the "f" branch drops code and
		// release, giving "1.0.0".
		if(_code == "f")
			versionString = _major + "." + _minor + "." + _patchlevel;
		else
			versionString = _major + "." + _minor + "." +_patchlevel + _code + _release;
		return versionString;
	}
	public static int getMajorVersionNumber(){
		return _major;
	}
	public static int getMinorVersionNumber(){
		return _minor;
	}
	public static String authors(){
		StringBuffer auth = new StringBuffer();
		auth.append("Alex Example");
		return auth.toString();
	}
	public static String copyrights(){
		// The platform line separator makes the returned text end with a line break.
		String newline = System.getProperty("line.separator");
		StringBuffer copyrightText = new StringBuffer();
		copyrightText.append("ShapeTools: Copyright \u00a92007 by Alex Example, Sam Sample. All Rights Reserved.");
		copyrightText.append(newline);
		return copyrightText.toString();
	}
}

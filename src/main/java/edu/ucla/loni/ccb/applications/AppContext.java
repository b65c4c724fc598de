package edu.ucla.loni.ccb.applications;

/**
 * Facts about the platform the applications run on.
 */
public class AppContext {
	public static boolean isMacintosh() {
		// The empty default keeps a missing os.name property from yielding null.
		return System.getProperty("os.name", "").startsWith("Mac");
	}
}

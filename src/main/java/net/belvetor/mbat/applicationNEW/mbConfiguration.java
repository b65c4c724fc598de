package net.belvetor.mbat.applicationNEW;

import java.io.File;

/**
 * Configuration properties that are used by the whole application
 *
 */
public class mbConfiguration {

	public enum PATH_TYPES {MBAT_HOME, PLUGINS_HOME}
	
	
	/**
	 * create the path if it does not exist
	 * @param sPath to create
	 */
	public static boolean createPath(String sPath) {
		File file = new File(sPath);
		if (!file.exists()) {
			if (!file.mkdirs()) {
				System.err.println("mbConfiguration::createPath: could not create dir= " + file.getAbsolutePath());
				return false;
			}
		}
		return true;
	}

	


	/**
	 * returns application's home path. if the directory does not exist one is created.
	 * @return a path represending the application's home path
	 */
	public static String getApplicationPath(PATH_TYPES pathtype) {
		// Both paths lie under the user's home in .mbat. PLUGINS_HOME creates .mbat as well.
		// Returns null on failure or for a null pathtype.
		String rootPath = System.getProperty("user.home");
		String sep = File.separatorChar + "";
		
		if (pathtype == PATH_TYPES.MBAT_HOME) {
			String sPath = rootPath + sep + ".mbat";
			if (!createPath(sPath))
				return null;
			return sPath;
		} else if (pathtype == PATH_TYPES.PLUGINS_HOME) {
			String sPath = rootPath + sep + ".mbat" + sep + "plugins";
			if (!createPath(sPath))
				return null;
			return sPath;
		}  
		return null;
	}

	
}

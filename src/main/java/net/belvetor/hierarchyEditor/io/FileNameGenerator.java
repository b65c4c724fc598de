package net.belvetor.hierarchyEditor.io;

import java.io.File;

/**
 * attempts to create a previously unused file name.
 * Looks like:  "label_1.ilf"
 */
public class FileNameGenerator {

	/**
	 * Creates a file name that doesn't exist yet in the given directory.
	 * The file name created looks like:
	 *   "<baseFileName>_<i>.ilf"
	 *   
	 * where i is incremented by 1 until the file does not exist. 
	 * 
	 * @param dir location to find file.
	 * @param baseFileName start of the file name.
	 * 
	 * @return a new, supposedly unused file name.
	 */
	public static String getFileName(File dir, String baseFileName) {

		File resultFile;
		String resultName;
		int count;

		// Numbering starts at 1: base "label" gives "label_1.ilf", or "label_3.ilf" when label_1
		// and label_2 already exist.
		count = 1;
		do {
			resultName = baseFileName + "_" + Integer.toString(count++) +
					"." + "ilf";
			resultFile = new File(dir, resultName);
		} while (resultFile.exists());
		// Only the bare name is returned, not the path; callers must resolve it against dir
		// themselves.
		return resultName;
	}

	/**
	 * Creates a file name like "label_<i>.ilf" that doesn't exist yet in
	 * the directory of the given name inside the user's home directory.
	 * 
	 * @param origFileName directory name inside the home directory.
	 * 
	 * @return a new, supposedly unused file name.
	 */
	public static String getFileName(String origFileName) {
		// origFileName names a subdirectory of the home directory, not a file.
		return getFileName(new File(System.getProperty("user.home"), origFileName));
	}

	/**
	 * Attempts to create a new file name in the given directory.
	 * The file name created looks like:
	 *   "label_<i>.ilf"
	 *   
	 * where i is incremented by 1 until the file does not exist. 
	 * 
	 * @param parentDir location to find file.
	 * 
	 * @return a new, supposedly unused file name.
	 */
	public static String getFileName(File parentDir) {
		return getFileName(parentDir, "label");
	}

	/**
	 * @return a new, supposedly unused file name in the user's home directory.
	 */
	public static String getFileName() {
		return getFileName(new File(System.getProperty("user.home")));
	}
}

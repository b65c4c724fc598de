package edu.ucla.loni.ccb.applications;

import java.io.File;
import java.io.FilenameFilter;

/**
 * ShapeToolsFilenameFilter filters out extraneous files.
 */

public class ShapeToolsFilenameFilter
implements FilenameFilter
{
	/**
	 * Accepts a file if
	 * <ul>
	 * 	<li>the file is not the working directory - '.'</li>
	 *  <li>If on a Mac, the file is not an Apple invisible spacing file - '.DS&#95;Store'</li>
	 * </ul>
	 *
	 * @see java.io.FilenameFilter#accept(File, String)
	 */
	public boolean accept (File dir, String name)
	{
		// Names other than "." and ".DS_Store", such as ".." and other hidden files, are accepted.
		boolean acceptable = true;
		if (name.equals(".")) {
			acceptable = false;
		} else if (AppContext.isMacintosh() && name.equals(".DS_Store")) {
			acceptable = false;
		}
		return acceptable;
	}

}

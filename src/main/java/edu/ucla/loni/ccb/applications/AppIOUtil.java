package edu.ucla.loni.ccb.applications;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * AppIOUtil is a utility that provides routines for dealing with file and textual input
 * which occur in applications.
 */

public class AppIOUtil
{
	/**
	 * <p>
	 * The string, COMMENT, marks the beginning of comments.
	 * </p>
	 */
	public static final String COMMENT = "#";

	/**
	 * Reads in the files that are contained within a list of files.
	 *
	 * @param list
	 * 		Filename for the file list.
	 * @return
	 * 		The files that are contained within the list.
	 * @exception IOException
	 * 		If there are problems with the file list.
	 */
	public static File[] readFileList (String list)
	throws IOException
	{
		return readFileList(new File (list));
	}

	/**
	 * Reads in the files that are contained within a list of files.
	 *
	 * @param list
	 * 		The file list.
	 * @return
	 * 		The files that are contained within the list.
	 * @exception IOException
	 * 		If there was a parsing problem with the file list.
	 */
	public static File[] readFileList (File list)
	throws IOException
	{
		// One path per line, trimmed. A blank line becomes a File with an empty path.
		String input = null;
		Vector<File> tempStorage = new Vector<File>();
		try {
			BufferedReader in = new BufferedReader (new FileReader (list));
			while ((input = in.readLine()) != null) {
				input = input.trim();
				// Only lines that begin with # after trimming are skipped; a # later in a line
				// stays part of the path.
				if (input.startsWith(COMMENT))
				{
					continue;
				}
				tempStorage.add(new File(input));
			}
		}
		catch (FileNotFoundException    e) { throw e; }
		catch (IOException              ex) { throw ex; }
		File[] files = new File[0];
		// Passing a zero-length File[] makes toArray return a new array typed File[].
		files = tempStorage.toArray(files);
		return files;
	}
	
	/**
	 * Reads in the files that are contained within a directory.
	 *
	 * @param directory
	 * 		Filename for a directory.
	 * @param doFilter
	 * 		If this flag is set, then the directory is filtered for extraneous files.
	 * @return
	 * 		The files that are contained within the list (after the filter has
	 * 		been applied).
	 * @exception IOException
	 * 		If there was a parsing problem with the file list.
	 */
	public static File[] readFileList (File directory, boolean doFilter)
	throws IOException
	{
		if (directory.isDirectory() == false) {
			throw new IOException ("Not a directory: " + directory);
		}
		File[] files = null;
		// The filter drops "." and, on a Macintosh, ".DS_Store". listFiles can return null on an
		// I/O error.
		if (doFilter) {
			ShapeToolsFilenameFilter filter = new ShapeToolsFilenameFilter();
			files = directory.listFiles(filter);
		} else {
			files = directory.listFiles();
		}
		return files;
	}
	
	/**
	 * Reads in the files that are contained within a directory.
	 *
	 * @param directory
	 * 		Filename for a directory.
	 * @param filter
	 * 		If this filter is set, then the directory is filtered for extraneous files.
	 * @return
	 * 		The files that are contained within the list (after the filter has
	 * 		been applied).
	 * @exception IOException
	 * 		If there was a parsing problem with the file list.
	 */
	public static File[] readFileList (File directory, FilenameFilter filter)
	throws IOException
	{
		if (directory.isDirectory() == false) {
			throw new IOException ("Not a directory: " + directory);
		}
		return directory.listFiles(filter);
	}


	/**
	 * Randomly picks a filename from an array of filenames.
	 *
	 * @param list
	 * 		The array of files to choose from.
	 * @return
	 * 		An element picked at random from the array.
	 */
	public static File pickRandomFile (File[] list)
	{
		// An empty array makes nextInt(0) throw IllegalArgumentException.
		Random random = new Random();
		int numFiles = list.length;
		int which = random.nextInt(numFiles);
		return list[which];
	}

	/**
	 * Check that an output file may be written.
	 *
	 * @param filename
	 * 		The name of the output file.
	 * @param overwrite
	 * 		Whether an existing file may be overwritten.
	 * @exception IOException
	 * 		If the file cannot be written.
	 */
	public static void validateOutputFile (
			String filename,
			boolean overwrite)
	throws IOException
	{
		if ((filename == null) || (filename.length() == 0)) {
			throw new IOException ("Output file not set.");
		}
		File file = new File (filename);
		if (file.exists() && (overwrite == false)) {
			throw new IOException ("File " + filename
					+ " exists but the program is not set to overwrite.");
		}
            // A bare file name has no parent, so the working directory is the one checked.
            File parent = file.getParentFile();
            if (parent == null) {
                parent = new File(System.getProperty("user.dir"));
            }
		// Only the directory's existence and write permission are checked, not the file itself.
		if (parent.exists() == false) {
			throw new IOException ("Output directory not found: " + parent);
		}
		if (parent.canWrite() == false) {
			throw new IOException ("Cannot write into output directory: " + parent);
		}
	}

	/**
	 * Check if a filename exists and if it is readable.
	 *
	 * @param filename
	 * 		The name of the file to check.
	 * @exception IOException
	 * 		If there was a problem with the file.
	 */
	public static void validateInputFile (String filename)
	throws IOException
	{
		validateInputFile(new File (filename));
	}

	/**
	 * Check if a filename exists and if it is readable.
	 *
	 * @param file
	 * 		The file to check.
	 * @exception IOException
	 * 		If there was a problem with the file.
	 */
	public static void validateInputFile (File file)
	throws IOException
	{
		// An empty path counts as not set.
		if ((file.toString() == null) || (file.toString().equals("") == true)) {
			throw new IOException ("Input file not set.");
		}
		if (file.exists() == false) {
			throw new IOException ("Nonexistent file " + file);
		}
		if (file.canRead() == false) {
			throw new IOException ("Cannot read file " + file);
		}
	}

	/**
	 * If a directory (passed in as a filename) doesn't exist throw an IOException.
	 *
	 * @param directory
	 * 		The name of the directory to check.
	 * @exception IOException
	 * 		If there was a problem with the directory.
	 */
	public static void validateOutputDirectory  (String directory)
	throws IOException
	{
		validateOutputDirectory(new File (directory));
	}

	/**
	 * If a directory (passed in as a filename) doesn't exist throw an IOException.
	 *
	 * @param file
	 * 		The directory to check.
	 * @exception IOException
	 * 		If there was a problem with the directory.
	 */
	public static void validateOutputDirectory  (File file)
	throws IOException
	{
		// An existing path that is writable passes; whether it is a directory is not tested.
		if ((file.toString() == null) || (file.toString().equals("") == true)) {
			throw new IOException ("Output file not set.");
		}
		if (file.exists() == false) {
			throw new IOException ("Output directory not found: " + file);
		}
		if (file.canWrite() == false) {
			throw new IOException ("Cannot write into output directory: " + file);
		}
	}

	/**
	 * Does a String array have a match for the desired string.
	 *
	 * @param args
	 * 		The command-line arguments.
	 * @param pattern
	 * 		The String to match.
	 * @return
	 * 		True, if there was a match.  Otherwise, false.
	 */
	public static boolean contains (String[] args, String pattern)
	{
		if ((args == null) || (pattern == null)) {
			throw new IllegalArgumentException ("The arguments must not be null.");
		}
		for (int i = 0; i < args.length; i++) {
			// Exact, case-sensitive match; a null element in args throws NullPointerException.
			if (args[i].equals(pattern)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Word wrap a string so it is compatable with your console window.
	 *
	 * @param string
	 * 		The string to wrap.
	 * @param linewidth
	 * 		The number of character in a console line (the console width).
	 * @return
	 * 		The wrapped string.
	 */
	public static String wrap (String string, int linewidth)
	{
		if (string == null) {
			throw new IllegalArgumentException ("The argument cannot be null.");
		}
		if (linewidth <= 0) {
			throw new IllegalArgumentException ("The line width must be positive.");
		}
		StringBuffer in = new StringBuffer (string);
		StringBuffer out = new StringBuffer();
		String newline = System.getProperty ("line.separator");
		// prevents newline string from prematurely splitting line
		int index;
		// Each separator is replaced by a space; with "\n" as separator
		// "end\nstart" becomes "end start".
		while ((index = in.indexOf(newline)) != -1) {
			in.replace(index, index + newline.length(), " ");
		}
		int currentWidth = 0;
		// Consecutive spaces yield empty tokens, each of which still adds one column of width.
		String[] split = in.toString().split(" ");
		for (int i = 0; i < split.length; i++)
		{
			// Width counts the trailing spaces. With linewidth 10, "hello world" gives "hello "
			// (6), then 6 + 5 > 10 starts a new line. A word longer than the width is never
			// broken.
			if (currentWidth + split[i].length() > linewidth) {
				currentWidth = 0;
				out.append(newline);
			}
			out.append(split[i]);
			// A word ending in a period is followed by two spaces.
			if (split[i].endsWith(".")) {
				out.append("  ");
				currentWidth += split[i].length() + 2;
			} else {
				out.append(" ");
				currentWidth += split[i].length() + 1;
			}
		}
		// The result always ends with a separator, and each line keeps its trailing space.
		out.append(newline);
		return out.toString();
	}
	

	/**
	 * Splits a string into an array of strings so string is compatable with
	 * your console window.
	 *
	 * @param string
	 * 		The string to split.
	 * @param linewidth
	 * 		The number of character in a console line (the console width).
	 * @return
	 * 		An array of strings.
	 */
	public static String[] splitWidth (String string, int linewidth)
	{
		String newline = System.getProperty("line.separator");
		String splitByNewline = wrap(string, linewidth);
		// Every character of the separator acts as a delimiter and empty tokens are dropped, so
		// blank lines never appear in the result.
		StringTokenizer sTok = new StringTokenizer(splitByNewline, newline);
		int numLines = sTok.countTokens();
		String[] outputTable = new String[numLines];
		for (int i = 0; i < numLines; i++)
		{
			outputTable[i] = sTok.nextToken();
		}
		return outputTable;
	}


}

/*
 * Picks a graph reader by file-name extension (.bgx, .ilf or .obo) and returns the resulting
 * prefuse Graph. Every failure, including an unsupported extension, is printed and rethrown as an
 * IOException carrying only the message.
 */
package net.belvetor.mbat.plugins.prefusecommon.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Vector;

import prefuse.data.Graph;

public class PrefuseReader 
{
	public PrefuseReader()
	{	
	}
	
	public Graph openGraph(File f) throws IOException
	{
		String sFileName = null;
		Graph g = null;
		
		try {
			sFileName = f.getCanonicalPath();
			FileInputStream fis = new FileInputStream(f);
			// Extension matching is case-sensitive on the canonical path. For .ilf only the first
			// graph in the list is used, and g stays null when the list is empty.
			if (sFileName.endsWith(".bgx")) {
				BGXReader r = new BGXReader();
				g = r.readGraph(fis);
			} else if (sFileName.endsWith(".ilf")) {
				ILFReader r = new ILFReader();
				Vector<Graph> graphs = r.readGraphList(fis);
				if (graphs.size() > 0)
					g = graphs.get(0);
			} else if (sFileName.endsWith(".obo")) {
				OBOReader r = new OBOReader();
				g = r.readGraph(fis);
			} else {
				String msg = sFileName + " (Unsupported graph file format)";
				throw new IOException(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
		return g;
	}

	/**
	 * The URL must convert to a file URI, since it is opened through FileInputStream. Here .ilf
	 * uses readGraph rather than the first element of readGraphList.
	 */
	public Graph openGraph(URL sourceUrl) throws IOException
	{
		Graph g = null;
		try {
			@SuppressWarnings("unused")
			URI uri;
			uri = new URI(sourceUrl.getFile());
			FileInputStream fis = new FileInputStream(new File(sourceUrl.toURI()));
			String path = sourceUrl.getFile();
			if (path.endsWith(".bgx")) {
				BGXReader r = new BGXReader();
				g = r.readGraph(fis);
			} else if (path.endsWith(".ilf")) {
				ILFReader r = new ILFReader();
				g = r.readGraph(fis);
			} else if (path.endsWith(".obo")) {
				OBOReader r = new OBOReader();
				g = r.readGraph(fis);
			} else {
				String msg = " (Unsupported graph file format)" + path;
				throw new IOException(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage());
		}
		
		return g;
	}
	
	/**
	 * A nonexistent path surfaces from the File overload as an IOException wrapping
	 * FileInputStream's message.
	 */
	public Graph openGraph (String sPath) throws IOException
	{
		File f = new File(sPath);
		if (f == null) {
			throw new FileNotFoundException(sPath + "(No such file or directory)");
		}
		
		return openGraph(f);
	}
}

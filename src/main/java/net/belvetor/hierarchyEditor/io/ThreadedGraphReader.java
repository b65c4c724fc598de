package net.belvetor.hierarchyEditor.io;

import edu.ucla.loni.map.graph_io.Annotation;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import net.belvetor.hierarchyEditor.GraphNode;

import org.xml.sax.SAXException;

/**
 * reads hierarchy files asynchronously.
 */
public class ThreadedGraphReader implements Runnable {

	private File file;
	/**
	 * Listeners are called on whatever thread runs run(), not necessarily the UI thread.
	 */
	private Vector<GraphIOListener> IOListeners;
	private GraphReader reader;
	private boolean copyAbbrevToName;
	private boolean copyNameToAbbrev;
	
	/**
	 * true means copy names to abbreviations if abbreviations are absent.
	 * 
	 * @param copy desired state of copying names to abbreviations
	 */
	public void setCopyNameToAbbrev(boolean copy) {
		copyNameToAbbrev = copy;
	}
	
	/**
	 * true means copy abbreviations to names if names are absent.
	 * 
	 * @param copy desired state of copying abbreviations to names
	 */
	public void setCopyAbbrevToName(boolean copy) {
		copyAbbrevToName = copy;
	}
	
	/**
	 * Constructor.
	 * 
	 * @param f data source
	 */
	public ThreadedGraphReader(File f) {
		file = f;
		IOListeners = new Vector<GraphIOListener>();
		reader = new GraphReader();
		copyNameToAbbrev = false;
		copyAbbrevToName = false;
	}
	
	/**
	 * add to list of objects to notify.
	 * 
	 * @param l listener
	 */
	public void addGraphIOListener(GraphIOListener l) {
		IOListeners.add(l);
	}
	
	/**
	 * main routine that runs asynchronously.
	 */
	public void run() {
		
		boolean DEBUG = (System.getProperty("DEBUG_MBAT") != null);
		
		// let listeners know that the process starts now
		GraphIOEvent e = new GraphIOEvent(file, true, "Read started");
		for (GraphIOListener l:IOListeners) {
			l.IOStarted(e);
		}
		try {
			// Nodes are read first; metadata and ontology URLs then reuse the reader GraphReader
			// cached for the same file.
			Collection<GraphNode> nodeList = reader.read(file);
			if (DEBUG) {
				System.out.println("oldGraphIO.  Reading node list from file.  Size: " + nodeList.size());
			}
			if (copyNameToAbbrev || copyAbbrevToName) {
				// Blanks are filled before the event is built, so listeners already see the copied
				// names.
				fillInBlankFields(nodeList);
			}
			Collection<Annotation> annotList = reader.readMetadata(file);
			Collection<String> ontologyURLList = reader.readOntologyURLs(file);
			e = new GraphIOEvent(file, true, "Read complete");
			e.setNodeList(nodeList);
			e.setAnnotationList(annotList);
			e.setOntologyFileNames(ontologyURLList);
			fireIOCompleteEvent(e);
		} catch (IOException ioe) {
			if (DEBUG) {
				System.err.println("IO error: " + " " + ioe.getMessage());
			}
			fireIOCompleteEvent(new GraphIOEvent(file, false, "IO read error.  " + ioe.getMessage()));
		} catch (SAXException se) {
			if (DEBUG) {
				System.err.println("SAX error: " + " " + se.getMessage());
			}
			fireIOCompleteEvent(new GraphIOEvent(file, false, "SAX read error.  " + se.getMessage()));
		}
	}
	
	private void fillInBlankFields(Collection<GraphNode> nodeList) {
		for (GraphNode node:nodeList) {
			// The abbreviation is filled first. A node missing both fields keeps both null even
			// with both flags set.
			if (node.getAbbreviation() == null) {
				if (copyNameToAbbrev) {
					node.setAbbreviation(node.getName());
				}
			}
			if (node.getName() == null) {
				if (copyAbbrevToName) {
					node.setName(node.getAbbreviation());
				}
			}
		}
	}
	
	private void fireIOCompleteEvent(GraphIOEvent e) {
		for (GraphIOListener l:IOListeners) {
			l.IOComplete(e);
		}
	}
}

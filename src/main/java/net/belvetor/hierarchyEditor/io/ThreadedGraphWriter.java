package net.belvetor.hierarchyEditor.io;

import edu.ucla.loni.map.graph_io.Annotation;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import net.belvetor.hierarchyEditor.GraphNode;

/**
 * writes graph files asynchronously.
 */
public class ThreadedGraphWriter implements Runnable {
	
	private Collection<GraphNode> nodeList;
	private Collection<Annotation> annotList;
	private Collection<String> ontFileNames;
	private File file;
	private Vector<GraphIOListener> IOListeners;

	/**
	 * @param nodeList hierarchy nodes
	 * @param annotList metadata
	 * @param ontFileNames Ontology file info
	 * @param file destination hierarchy file
	 * 
	 * @throws IOException hierarchy file can't be created
	 */
	public ThreadedGraphWriter(Collection<GraphNode> nodeList, Collection<Annotation> annotList,
			Collection<String> ontFileNames, File file) throws IOException {
		// The collections are stored by reference, so callers should not change them until
		// IOComplete arrives.
		this.nodeList = nodeList;
		this.annotList = annotList;
		this.ontFileNames = ontFileNames;
		this.file = file;
		IOListeners = new Vector<GraphIOListener>();
	}

	/**
	 * @param l listener to notify on IO events
	 */
	public void addGraphIOListener(GraphIOListener l) {
		IOListeners.add(l);
	}
	
	/**
	 * run in the background to write hierarchy file
	 */
	public void run() {
		
		String msg;
		boolean DEBUG = (System.getProperty("DEBUG_MBAT") != null);
		try {
			if (DEBUG) {
				System.out.println("ThreadedGraphWriter writing " + nodeList.size() +
						" nodes to \"" + file.getName() + "\"");
			}
		    GraphWriter.write(file, nodeList, annotList, ontFileNames);
		} catch (Exception e) {
			msg = e.getClass().getName() + " exception: " + e.getMessage();
			// Failures are printed whether or not DEBUG_MBAT is set.
			System.err.println("Write error: " + msg);
			fireIOEvent(msg, false);
			return;
		}
		if (DEBUG) {
			System.out.println(" write complete");
		}
		// The success message holds only the file name, not its full path.
		fireIOEvent(file.getName() + " write complete", true);
	}
	
	private void fireIOEvent(String msg, boolean success) {		
		GraphIOEvent e = new GraphIOEvent (file, success, msg);
		for (GraphIOListener l:IOListeners) {
			l.IOComplete(e);
		}
	}
}

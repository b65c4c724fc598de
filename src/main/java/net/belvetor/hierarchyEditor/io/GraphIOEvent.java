package net.belvetor.hierarchyEditor.io;

import edu.ucla.loni.map.graph_io.Annotation;

import java.io.File;
import java.util.Collection;

import net.belvetor.hierarchyEditor.GraphNode;

/**
 * data bus with graph info to communicate on I/O success.
 */
public class GraphIOEvent {

	/**
	 * The three collections stay null unless set. Only a successful read fills them; failed reads
	 * and all write events leave them null, so listeners must check for null.
	 */
	private boolean success;
	private String msg;
	private File file;
	private Collection<String> ontologyFileNames;
	private Collection<GraphNode> nodeList;
	private Collection<Annotation> annotationList;
	
	/**
	 * Main constructor
	 * 
	 * @param f File involved in I/O action.
	 * @param s Status of I/O action -- true means success 
	 * @param m Description of I/O action
	 */
	public GraphIOEvent(File f, boolean s, String m) {
		file = f;
		success = s;
		msg    = m;
		ontologyFileNames = null;
		nodeList = null;
		annotationList = null;
	}

	/**
	 * 
	 * @return true if I/O succeeded
	 */
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * Description of I/O action.
	 * 
	 * @return Description of I/O action.
	 */
	public String getMsg() {
		return msg;
	}

	/**
	 * applicable to the file just read/written
	 * 
	 * @return applicable file
	 */
	public File getFile() {
		return file;
	}

	/**
	 * applicable to the file just read/written
	 * 
	 * @return ontology file info collection
	 */
	public Collection<String> getOntologyFileNames() {
		return ontologyFileNames;
	}

	/**
	 * @param ontologyFileNames applicable to the file just read/written
	 */
	public void setOntologyFileNames(Collection<String> ontologyFileNames) {
		// The collection is stored as given, not copied; later changes by the caller show through
		// this event.
		this.ontologyFileNames = ontologyFileNames;
	}

	/**
	 * applicable to the file just read/written
	 * 
	 * @return metadata collection
	 */
	public Collection<Annotation> getAnnotationList() {
		return annotationList;
	}

	/**
	 * applicable to the file just read/written
	 * 
	 * @param annotationList metadata collection
	 */
	public void setAnnotationList(Collection<Annotation> annotationList) {
		this.annotationList = annotationList;
	}

	/**
	 * applicable to the file just read/written
	 * 
	 * @return hierarchy nodes
	 */
	public Collection<GraphNode> getNodeList() {
		return nodeList;
	}

	/**
	 * applicable to the file just read/written
	 * 
	 * @param nodeList hierarchy nodes
	 */
	public void setNodeList(Collection<GraphNode> nodeList) {
		this.nodeList = nodeList;
	}
}

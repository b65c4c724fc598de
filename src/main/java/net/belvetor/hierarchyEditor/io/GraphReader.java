package net.belvetor.hierarchyEditor.io;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOReader;
import edu.ucla.loni.map.graph_io.IOWriter;
import edu.ucla.loni.map.graph_io.hierarchy.AmiraReader;
import edu.ucla.loni.map.graph_io.hierarchy.AmiraXMLReader;
import edu.ucla.loni.map.graph_io.hierarchy.BgxReader;
import edu.ucla.loni.map.graph_io.hierarchy.BgxWriter;
import edu.ucla.loni.map.graph_io.hierarchy.IlfReader;
import edu.ucla.loni.map.graph_io.hierarchy.IlfWriter;
import edu.ucla.loni.map.graph_io.hierarchy.LblReader;
import edu.ucla.loni.map.graph_io.hierarchy.LblWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.NodeException;
import net.belvetor.hierarchyEditor.util.IlfUtil;

import org.xml.sax.SAXException;

/**
 * Interface for reading from and writing to various hierarchy formats.
 */
public class GraphReader {

	// cache the reader in case metadata and node data come from same file.
    private File currentFile;
	/**
	 * Cached by File.equals, which compares paths. Reading the same path again reuses the reader
	 * opened first rather than building a new one.
	 */
	private IOReader currentReader;

	/**
	 * creates graph reader instance with no starting file.
	 */
	public GraphReader() {
		currentFile = null;
		currentReader = null;
	}

	/**
	 * @param f file in question
	 * @return list of nodes from file
	 * @throws IOException
	 * @throws SAXException
	 */
	public Collection<GraphNode> read(File f) throws IOException, SAXException {
		
		// f must not be null. currentFile may be null, since equals(null) simply returns false.
		if (!f.equals(currentFile)) {
			/* cache ensures reader won't be reinstantiated 
			 * for the same file
			 */
			currentReader = openReader(f);
			currentFile = f;
		}
		Vector<GraphNode> nodeList = new Vector<GraphNode>();
		Collection<IONode> ioNodes = currentReader.getGraphNodes();
		// A single bad node aborts the whole read. NodeException is rewrapped as IOException so
		// callers handle just one exception type.
		try {
			for (IONode n:ioNodes) {
				GraphNode node = new GraphNode(n);
				nodeList.add(node);
			}
		} catch (NodeException e) {
			String msg = "Error reading node: " + e.getMessage();
			throw new IOException (msg);
		}
		return nodeList;
	}

	/**
	 * @param f file of interest.
	 * 
	 * @return referenced OBO ontology files
	 * 
	 * @throws IOException prevents reading.
	 * @throws SAXException if resultant metadata is incomplete or inconsistent
	 */
	public Collection<String> readOntologyURLs(File f) throws IOException, SAXException {

		if (!f.equals(currentFile)) {
			/* cache ensures reader won't be reinstantiated 
			 * for the same file
			 */
			currentReader = openReader(f);
			currentFile = f;
		}
	
		Vector<String> urlList = new Vector<String>();
		// A file with no "ontology" annotation yields an empty list, not null.
		Collection<Annotation> annotList = currentReader.getFileAnnotation("ontology");
		if (annotList != null) {
			for (Annotation annot:annotList) {
				urlList.add(annot.getText());
			}
		}
		return urlList;
	}

	/**
	 * @param f file of interest.
	 * 
	 * @return metadata
	 * 
	 * @throws IOException prevents reading.
	 * @throws SAXException if resultant metadata is incomplete or inconsistent
	 */
	public Collection<Annotation> readMetadata(File f) throws IOException, SAXException {

		if (!f.equals(currentFile)) {
			/* cache ensures reader won't be reinstantiated 
			 * for the same file
			 */
			currentReader = openReader(f);
			currentFile = f;
		}

		Vector<Annotation> fullAnnotList = new Vector<Annotation>();
		for (String type:currentReader.getFileAnnotationTypeList()) {
			// Each type the reader lists is expected to return a non-null collection here.
			for (Annotation ann:currentReader.getFileAnnotation(type)) {
				fullAnnotList.add(ann);
			}
		}
		return fullAnnotList;

	}

	/**
	 * @param f destination hierarchy file
	 * @param nodeList nodes
	 * @param annotList metadata
	 * @param ontologyList collection of ontology file info
	 * @throws IOException writing failed 
	 * @throws SAXException annotations have duplicate types.
	 */
	public void write (File f, Collection<GraphNode> nodeList, Collection<Annotation> annotList,
			Collection<String> ontologyList) throws IOException, SAXException {

		IOWriter writer;
		String ext = IlfUtil.getFilenameExtension(f);
		// Only ilf, lbl and bgx can be written, matched case-insensitively. The Amira formats
		// accepted by openReader are read-only.
		if (ext.equalsIgnoreCase("ilf")) {
			writer = new IlfWriter();
		} else if (ext.equalsIgnoreCase("lbl")) {
			writer = new LblWriter();
		} else if (ext.equalsIgnoreCase("bgx")) {
			writer = new BgxWriter();
		} else {
			throw new IOException("Unrecognized file extension for writing: \"" + ext + "\"");
		}
		Vector<IONode> ioNodeList = new Vector<IONode>();
		for (GraphNode node:nodeList) {
			// The adapter holds the live node, so node state is read while the writer runs.
			ioNodeList.add(new IOAdapterNode(node));
		}
		// the referenced ontology files go to the writer as "ontology" annotations
		Vector<Annotation> fileAnnotList = new Vector<Annotation>(annotList);
		if (ontologyList != null) {
			for (String ontologyFile : ontologyList) {
				fileAnnotList.add(new Annotation("ontology", ontologyFile));
			}
		}
		writer.write(f, ioNodeList, fileAnnotList);
	}

	private IOReader openReader(File f) throws IOException, SAXException {

		String ext = IlfUtil.getFilenameExtension(f);
		if (ext == null) {
			ext = "";
		}
		if (ext.equalsIgnoreCase("ilf")) {
			return new IlfReader(f);
		} else if (ext.equalsIgnoreCase("lbl")) {
			return new LblReader(f);
		} else if (ext.equalsIgnoreCase("bgx")) {
			return new BgxReader(f);
		} else if (ext.equalsIgnoreCase("atlas.xml")) {
			return new AmiraXMLReader(f);
		} else if (ext.equalsIgnoreCase("am")) {
			return new AmiraReader(f);
		} 
		// Any other extension, including an empty one, is rejected before a reader is created.
		throw new IOException("Unrecognized file extension for reading: \"" + ext + "\"");
	}
}

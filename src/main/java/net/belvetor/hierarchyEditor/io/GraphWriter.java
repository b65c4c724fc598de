package net.belvetor.hierarchyEditor.io;

import edu.ucla.loni.map.graph_io.Annotation;
import edu.ucla.loni.map.graph_io.IONode;
import edu.ucla.loni.map.graph_io.IOWriter;
import edu.ucla.loni.map.graph_io.hierarchy.BgxWriter;
import edu.ucla.loni.map.graph_io.hierarchy.IlfWriter;
import edu.ucla.loni.map.graph_io.hierarchy.LblWriter;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Vector;

import net.belvetor.hierarchyEditor.GraphNode;
import net.belvetor.hierarchyEditor.util.IlfUtil;

import org.xml.sax.SAXException;

/**
 * Interface for writing graphs to various formats. 
 */
public class GraphWriter {

	/**
	 * writes a graph to disk.
	 */
	public static void write(File file, Collection<GraphNode> nodeList, Collection<Annotation> annotList,
			Collection<String> ontologyList) throws IOException, SAXException {

		IOWriter writer;
		String ext = IlfUtil.getFilenameExtension(file);
		// decide which writer to use
		if (ext.equalsIgnoreCase("ilf")) {
			writer = new IlfWriter();
		} else if (ext.equalsIgnoreCase("lbl")) {
			writer = new LblWriter();
		} else if (ext.equalsIgnoreCase("bgx")) {
			writer = new BgxWriter();
		} else {
			throw new IOException("Unrecognized file extension for writing: \"" + ext + "\"");
		}
		
		// translate list of hierarchy nodes to format acceptable to writer
		Vector<IONode> ioNodeList = new Vector<IONode>();
		// Each adapter wraps the live GraphNode rather than a copy, so nodes should not be edited
		// until the write finishes.
		for (GraphNode node:nodeList) {
			ioNodeList.add(new IOAdapterNode(node));
		}
		// the referenced ontology files go to the writer as "ontology" annotations
		Vector<Annotation> fileAnnotList = new Vector<Annotation>(annotList);
		if (ontologyList != null) {
			for (String ontologyFile : ontologyList) {
				fileAnnotList.add(new Annotation("ontology", ontologyFile));
			}
		}
		writer.write(file, ioNodeList, fileAnnotList);
	}
	
}

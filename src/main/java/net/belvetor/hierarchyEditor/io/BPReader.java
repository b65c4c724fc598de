package net.belvetor.hierarchyEditor.io;

import edu.ucla.loni.map.graph_io.Annotation;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collection;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.belvetor.hierarchyEditor.ontology.OBOFileInfo;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the list of OBO ontology files available from BioPortal.
 */
public class BPReader {

	/**
	 * The tag names the reader matches against the BioPortal ontology list XML; matching is exact
	 * and case-sensitive.
	 */
	public static final String ELEMENT_SUCCESS = "success";
	public static final String ELEMENT_LIST = "list";
	public static final String ELEMENT_ONT_FILE = "ontologyBean";
	public static final String ELEMENT_ONT_ID = "ontologyId";
	public static final String ELEMENT_FORMAT = "format";

	/**
	 * Only these child elements of an ontology bean become annotations on the resulting file info;
	 * any other child is dropped.
	 */
	private static final String annotTypes[] = { // subset of annotations of interest
			"displayLabel",
			"abbreviation",
			"description",
			"versionNumber",
			"date"
			};

	private Vector<OBOFileInfo> fileInfoList;

	/**
	 * Gleans ontology info from BioPortal XML
	 * 
	 * @param url XML URL
	 * 
	 * @throws IOException Reading or parsing failed.
	 * @throws SAXException Parsing failed.
	 * @throws ParserConfigurationException Parsing failed.
	 * @throws URISyntaxException Can't open bioportal ontology file.
	 */
	public BPReader(URL url) throws IOException, SAXException, ParserConfigurationException, URISyntaxException {
		fileInfoList = new Vector<OBOFileInfo>();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// don't resolve external entities from the remote document
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The parser fetches and reads the document from the URL itself, so network failures
		// surface here as IOException.
		Document document = builder.parse(url.toURI().toString());
		NodeList nodeList = document.getElementsByTagName(
				ELEMENT_SUCCESS);
		// getElementsByTagName searches the whole document in document order, so this is the first
		// "success" element at any depth, or null when there is none.
		Node node = nodeList.item(0); // ensure success.
		if (node == null || !node.getNodeName().equals(ELEMENT_SUCCESS)) {
			throw new IOException("Unsuccessful call to Bioportal--no success node");
		}
		/* Get the list of available ontologies.
		 */
		node = getNode(node, ELEMENT_LIST);
		// A response with a success node but no list is treated as having no ontologies: the list
		// stays empty and no exception is thrown.
		if (node == null) {
			return;
		}
		nodeList = node.getChildNodes();
		// Every child of the list is treated as a bean; text and whitespace children have no ID or
		// format, so processOntBean drops them.
		for (int i=0; i<nodeList.getLength(); i++) {
			processOntBean(nodeList.item(i));
		}
	}

	/**
	 * Searches direct children before descending, so a shallow match wins over a deeper one.
	 * rootNode itself is never tested. Returns null when nothing matches.
	 */
	private Node getNode(Node rootNode, String nodeName) {

		NodeList nodeList = rootNode.getChildNodes();
		int i;

		for (i=0; i<nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeName().equals(nodeName)) {
				break;
			}
		}
		if (i < nodeList.getLength()) {
			return nodeList.item(i); // success
		}
		for (i=0; i<nodeList.getLength(); i++) {
			Node result = getNode(nodeList.item(i), nodeName);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	private void processOntBean(Node ontBeanNode) {

		String format, bpID;
		Vector<Annotation> annotList;
		Node node;
		String name;
		NodeList nodeList;
		int i;
		Annotation annot;
		OBOFileInfo fileInfo;

		bpID = null;
		format = null;
		annotList = new Vector<Annotation>();
		nodeList = ontBeanNode.getChildNodes();
		// If the ID or format element repeats, the last one wins; repeated annotation elements are
		// all kept.
		for (i=0; i<nodeList.getLength(); i++) {
			node = nodeList.item(i);
			name = node.getNodeName();
			if (name.equals(ELEMENT_ONT_ID)) {
				bpID = node.getTextContent();
				continue;
			}
			if (name.equals(ELEMENT_FORMAT)) {
				format = node.getTextContent();
				continue;
			}
			for (String type : annotTypes) {
				if (name.equals(type)) {
					annot = new Annotation(name, node.getTextContent());
					annotList.add(annot);
					break;
				}
			}
		}
		// The format must be exactly "OBO" (case-sensitive), and a bean with no ID is skipped even
		// if it is OBO.
		if ((format == null) || (!format.equals("OBO")) || (bpID == null)) {
			return; // ignore non OBO files or files with no ID
		}
		fileInfo = new OBOFileInfo(null, bpID);
		for (Annotation at : annotList) {
			fileInfo.addAnnotation(at);
		}
		fileInfoList.add(fileInfo);
	}

	/**
	 * returns info on ontology files that BioPortal redistributes.
	 * 
	 * @return ontology info.
	 */
	public Collection<OBOFileInfo> getOBOFileInfoList() {
		// Returns the internal vector itself, so callers that change it change this reader's list.
		return fileInfoList;
	}
}
